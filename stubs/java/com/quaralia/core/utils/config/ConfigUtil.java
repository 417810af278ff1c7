// Stand-in for the platform framework's ConfigUtil: reads the setting frame.tenantmode.
package com.quaralia.core.utils.config;

public class ConfigUtil
{
    public static boolean isOpenTenantMode() {
        return Boolean.getBoolean("frame.tenantmode");
    }
}
