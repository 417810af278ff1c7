// Stand-in for the platform's system parameter service: reads table frame_config.
package com.quaralia.frame.service.metadata.systemparameters.impl;

import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.frame.service.metadata.systemparameters.api.IConfigServiceInternal;
import com.quaralia.frame.service.metadata.systemparameters.entity.FrameConfig;

import java.util.List;

public class ConfigServiceInternalImpl implements IConfigServiceInternal
{
    @Override
    public String getFrameConfigValue(String configName) {
        ICommonDao dao = CommonDao.getInstance();
        try {
            return dao.find("select configvalue from frame_config where configname = ?", String.class, configName);
        }
        finally {
            dao.close();
        }
    }

    @Override
    public List<FrameConfig> listConfigByTag(String tag) {
        ICommonDao dao = CommonDao.getInstance();
        try {
            return dao.findList("select * from frame_config where tag = ?", FrameConfig.class, tag);
        }
        finally {
            dao.close();
        }
    }
}
