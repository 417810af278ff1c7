// Stand-in for the platform's tenant service: reads table frame_lessee.
package com.quaralia.frame.service.metadata.saas.lessee.impl;

import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.frame.service.metadata.saas.lessee.api.ILesseeService;
import com.quaralia.frame.service.metadata.saas.lessee.entity.FrameLessee;

public class LesseeServiceImpl implements ILesseeService
{
    @Override
    public FrameLessee findFrameLesseeByLesseeSysName(String lesseeSysName) {
        ICommonDao dao = CommonDao.getInstance();
        try {
            return dao.find("select * from frame_lessee where lesseesysname = ?", FrameLessee.class, lesseeSysName);
        }
        finally {
            dao.close();
        }
    }
}
