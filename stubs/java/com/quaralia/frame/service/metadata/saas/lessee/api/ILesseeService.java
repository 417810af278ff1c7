// Stand-in for the platform's ILesseeService: the tenants.
package com.quaralia.frame.service.metadata.saas.lessee.api;

import com.quaralia.frame.service.metadata.saas.lessee.entity.FrameLessee;

public interface ILesseeService
{
    FrameLessee findFrameLesseeByLesseeSysName(String lesseeSysName);
}
