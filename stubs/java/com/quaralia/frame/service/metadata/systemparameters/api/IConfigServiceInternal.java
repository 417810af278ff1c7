// Stand-in for the platform's IConfigServiceInternal: the system parameters.
package com.quaralia.frame.service.metadata.systemparameters.api;

import com.quaralia.frame.service.metadata.systemparameters.entity.FrameConfig;

import java.util.List;

public interface IConfigServiceInternal
{
    String getFrameConfigValue(String configName);

    List<FrameConfig> listConfigByTag(String tag);
}
