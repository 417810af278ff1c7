// Stand-in for the SSO server's IClientManagerExtend.
package com.quaralia.authenticator.datamgt;

public interface IClientManagerExtend
{
    String getLogoutUrl(String id);
}
