// Stand-in for the SSO server's TokenInfo: an issued access token.
package com.quaralia.authenticator.module;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

public class TokenInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String token;

    private String refreshToken;

    private long exIn;

    private String principal;

    private Set<String> scope;

    private String identity;

    private long createTimeStamp;

    private Serializable serverSid;

    private String clientId;

    private String platform;

    private Map<String, Object> apis;

    private boolean mobileKickout;

    private String lesseeSysName;

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExIn() {
        return exIn;
    }

    public String getPrincipal() {
        return principal;
    }

    public Set<String> getScope() {
        return scope;
    }

    public String getIdentity() {
        return identity;
    }

    public long getCreateTimeStamp() {
        return createTimeStamp;
    }

    public Serializable getServerSid() {
        return serverSid;
    }

    public String getClientId() {
        return clientId;
    }

    public String getPlatform() {
        return platform;
    }

    public Map<String, Object> getApis() {
        return apis;
    }

    public boolean getMobileKickout() {
        return mobileKickout;
    }

    public String getLesseeSysName() {
        return lesseeSysName;
    }

    public static class TokenInfoBuilder
    {
        private final TokenInfo info = new TokenInfo();

        public static TokenInfoBuilder TokenInfo() {
            return new TokenInfoBuilder();
        }

        public TokenInfoBuilder setToken(String token) {
            info.token = token;
            return this;
        }

        public TokenInfoBuilder setRefreshToken(String refreshToken) {
            info.refreshToken = refreshToken;
            return this;
        }

        public TokenInfoBuilder setExIn(long exIn) {
            info.exIn = exIn;
            return this;
        }

        public TokenInfoBuilder setPrincipal(String principal) {
            info.principal = principal;
            return this;
        }

        public TokenInfoBuilder setScope(Set<String> scope) {
            info.scope = scope;
            return this;
        }

        public TokenInfoBuilder setIdentity(String identity) {
            info.identity = identity;
            return this;
        }

        public TokenInfoBuilder setCreateTimeStamp(long createTimeStamp) {
            info.createTimeStamp = createTimeStamp;
            return this;
        }

        public TokenInfoBuilder setServerSid(Serializable serverSid) {
            info.serverSid = serverSid;
            return this;
        }

        public TokenInfoBuilder setClientId(String clientId) {
            info.clientId = clientId;
            return this;
        }

        public TokenInfoBuilder setPlatform(String platform) {
            info.platform = platform;
            return this;
        }

        public TokenInfoBuilder setApis(Map<String, Object> apis) {
            info.apis = apis;
            return this;
        }

        public TokenInfoBuilder setMobileKickout(boolean mobileKickout) {
            info.mobileKickout = mobileKickout;
            return this;
        }

        public TokenInfoBuilder setLesseeName(String lesseeSysName) {
            info.lesseeSysName = lesseeSysName;
            return this;
        }

        public TokenInfo build() {
            return info;
        }
    }
}
