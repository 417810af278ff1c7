// Stand-in for the SSO server's RefreshTokenInfo: an issued refresh token.
package com.quaralia.authenticator.module;

import java.io.Serializable;
import java.util.Set;

public class RefreshTokenInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String refreshToken;

    private long exIn;

    private String principal;

    private Set<String> scope;

    private String identity;

    private long createTimeStamp;

    private String platform;

    private Serializable serverSid;

    private String clientId;

    private String lesseeSysName;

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

    public String getPlatform() {
        return platform;
    }

    public Serializable getServerSid() {
        return serverSid;
    }

    public String getClientId() {
        return clientId;
    }

    public String getLesseeSysName() {
        return lesseeSysName;
    }

    public static class RefreshTokenInfoBuilder
    {
        private final RefreshTokenInfo info = new RefreshTokenInfo();

        public static RefreshTokenInfoBuilder refreshTokenInfo() {
            return new RefreshTokenInfoBuilder();
        }

        public RefreshTokenInfoBuilder setRefreshToken(String refreshToken) {
            info.refreshToken = refreshToken;
            return this;
        }

        public RefreshTokenInfoBuilder setExIn(long exIn) {
            info.exIn = exIn;
            return this;
        }

        public RefreshTokenInfoBuilder setPrincipal(String principal) {
            info.principal = principal;
            return this;
        }

        public RefreshTokenInfoBuilder setScope(Set<String> scope) {
            info.scope = scope;
            return this;
        }

        public RefreshTokenInfoBuilder setIdentity(String identity) {
            info.identity = identity;
            return this;
        }

        public RefreshTokenInfoBuilder setCreateTimeStamp(long createTimeStamp) {
            info.createTimeStamp = createTimeStamp;
            return this;
        }

        public RefreshTokenInfoBuilder setPlatform(String platform) {
            info.platform = platform;
            return this;
        }

        public RefreshTokenInfoBuilder setServerSid(Serializable serverSid) {
            info.serverSid = serverSid;
            return this;
        }

        public RefreshTokenInfoBuilder setClientId(String clientId) {
            info.clientId = clientId;
            return this;
        }

        public RefreshTokenInfoBuilder setLesseeSysName(String lesseeSysName) {
            info.lesseeSysName = lesseeSysName;
            return this;
        }

        public RefreshTokenInfo build() {
            return info;
        }
    }
}
