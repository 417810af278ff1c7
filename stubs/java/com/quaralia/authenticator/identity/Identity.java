// Stand-in for the SSO server's Identity: who is logging in, and how to look them up.
package com.quaralia.authenticator.identity;

import java.util.HashMap;
import java.util.Map;

public class Identity
{
    private final String name;

    private Object principal;

    private final String loadType;

    private Map<String, String> extvalue = new HashMap<>();

    /**
     * name is the realm's name; loadType picks how the user is looked up.
     */
    public Identity(String name, Object principal, String loadType) {
        this.name = name;
        this.principal = principal;
        this.loadType = loadType;
    }

    public String getName() {
        return name;
    }

    public Object getPrincipal() {
        return principal;
    }

    public void setPrincipal(Object principal) {
        this.principal = principal;
    }

    public String getLoadType() {
        return loadType;
    }

    public Map<String, String> getExtvalue() {
        return extvalue;
    }

    public void setExtvalue(Map<String, String> extvalue) {
        this.extvalue = extvalue;
    }
}
