/*
 * Binds the table and its rowguid key only. With no accessors of its own, its columns are reached
 * through the inherited get and set.
 */
package com.quaralia.sso.frame.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

/**
 * 一次性密码frame_onetime_pwd表实体类
 */
@Entity(table = "frame_onetime_pwd", id = "rowguid")
public class FrameOneTimePwd extends BaseEntity implements Cloneable
{
    private static final long serialVersionUID = 1L;
}
