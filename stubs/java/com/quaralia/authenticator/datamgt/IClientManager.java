// Stand-in for the SSO server's IClientManager: the client apps.
package com.quaralia.authenticator.datamgt;

import java.util.Map;

public interface IClientManager
{
    boolean checkClientId(String id);

    boolean checkClientSecret(String id, String secret);

    String getDefaultCallBackUrl(String id);

    boolean isAllowedCallBackUrl(String callBackUrl, String clientid);

    String exchangeClientName(String id);

    Map<String, String> getOpenPlatformConfig(String platform);
}
