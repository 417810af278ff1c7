// Stand-in for the SSO server's IAppParamManager.
package com.quaralia.authenticator.datamgt;

public interface IAppParamManager
{
    String getPrivateKey(String appGuid);
}
