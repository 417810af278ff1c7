// Stand-in for the platform's FrameLessee: a row of frame_lessee.
package com.quaralia.frame.service.metadata.saas.lessee.entity;

import com.quaralia.core.BaseEntity;

public class FrameLessee extends BaseEntity
{
    private static final long serialVersionUID = 1L;

    public Integer getStatus() {
        return super.getInt("status");
    }
}
