// Stand-in for the SSO server's OAuthRpcResponse: the answer of the server's token check.
package com.quaralia.authenticator.api.domain.response;

public class OAuthRpcResponse
{
    private final int code;

    private final String error;

    private final String errorDescription;

    private final String loginId;

    private final String clientId;

    private OAuthRpcResponse(int code, String error, String errorDescription, String loginId, String clientId) {
        this.code = code;
        this.error = error;
        this.errorDescription = errorDescription;
        this.loginId = loginId;
        this.clientId = clientId;
    }

    public static OAuthRpcResponse success(String loginId, String clientId) {
        return new OAuthRpcResponse(200, null, null, loginId, clientId);
    }

    public static OAuthRpcResponse error(int code, String error, String errorDescription) {
        return new OAuthRpcResponse(code, error, errorDescription, null, null);
    }

    public boolean success() {
        return error == null;
    }

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public String getLoginId() {
        return loginId;
    }

    public String getClientId() {
        return clientId;
    }
}
