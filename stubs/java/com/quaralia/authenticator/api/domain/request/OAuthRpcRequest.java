// Stand-in for the SSO server's OAuthRpcRequest: a request to the server's token check.
package com.quaralia.authenticator.api.domain.request;

import com.quaralia.authenticator.handler.checktoken.CheckTokenType;

public class OAuthRpcRequest
{
    private String token;

    private CheckTokenType checkType;

    public static CheckTokenRequestBuilder checkTokenRequest() {
        return new CheckTokenRequestBuilder();
    }

    public String getToken() {
        return token;
    }

    public static class CheckTokenRequestBuilder
    {
        private final OAuthRpcRequest request = new OAuthRpcRequest();

        public CheckTokenRequestBuilder token(String token) {
            request.token = token;
            return this;
        }

        public CheckTokenRequestBuilder checkType(CheckTokenType checkType) {
            request.checkType = checkType;
            return this;
        }

        public OAuthRpcRequest buildRequest() {
            return request;
        }
    }
}
