// Stand-in for the platform framework's LogUtil: hands out slf4j loggers.
package com.quaralia.core.utils.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUtil
{
    public static Logger getSLF4JLog(String name) {
        return LoggerFactory.getLogger(name);
    }

    public static Logger getSLF4JLog(Class<?> clazz) {
        return LoggerFactory.getLogger(clazz);
    }
}
