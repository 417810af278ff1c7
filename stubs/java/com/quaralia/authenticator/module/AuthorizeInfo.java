// Stand-in for the SSO server's AuthorizeInfo: an issued authorization code.
package com.quaralia.authenticator.module;

import java.io.Serializable;
import java.util.Set;

public class AuthorizeInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String code;

    private long exIn;

    private String principal;

    private Set<String> scope;

    private long createTimeStamp;

    private Serializable serverSid;

    public String getCode() {
        return code;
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

    public long getCreateTimeStamp() {
        return createTimeStamp;
    }

    public Serializable getServerSid() {
        return serverSid;
    }

    public static class AuthorizeInfoBuilder
    {
        private final AuthorizeInfo info = new AuthorizeInfo();

        public static AuthorizeInfoBuilder AuthorizeInfo() {
            return new AuthorizeInfoBuilder();
        }

        public AuthorizeInfoBuilder setCode(String code) {
            info.code = code;
            return this;
        }

        public AuthorizeInfoBuilder setExpireIn(long exIn) {
            info.exIn = exIn;
            return this;
        }

        public AuthorizeInfoBuilder setPrincipal(String principal) {
            info.principal = principal;
            return this;
        }

        public AuthorizeInfoBuilder setScope(Set<String> scope) {
            info.scope = scope;
            return this;
        }

        public AuthorizeInfoBuilder setCreateTimeStamp(long createTimeStamp) {
            info.createTimeStamp = createTimeStamp;
            return this;
        }

        public AuthorizeInfoBuilder setServerSid(Serializable serverSid) {
            info.serverSid = serverSid;
            return this;
        }

        public AuthorizeInfo build() {
            return info;
        }
    }
}
