// Stand-in for the platform's FrameConfig: a row of frame_config.
package com.quaralia.frame.service.metadata.systemparameters.entity;

import com.quaralia.core.BaseEntity;

public class FrameConfig extends BaseEntity
{
    private static final long serialVersionUID = 1L;

    public String getConfigName() {
        return (String) super.get("configname");
    }

    public String getConfigValue() {
        return (String) super.get("configvalue");
    }
}
