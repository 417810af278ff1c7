// Stand-in for the platform framework's BaseEntity: a table row held as a map of lowercase keys.
package com.quaralia.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.HashMap;

public class BaseEntity extends HashMap<String, Object>
{
    private static final long serialVersionUID = 1L;

    public void set(String key, Object value) {
        put(key, value);
    }

    public Integer getInt(String key) {
        Object value = get(key);
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        return value == null ? null : TypeUtils.castToInt(value);
    }

    public Long getLong(String key) {
        Object value = get(key);
        return value == null ? null : TypeUtils.castToLong(value);
    }

    public Boolean getBoolean(String key) {
        Object value = get(key);
        return value == null ? null : TypeUtils.castToBoolean(value);
    }

    public byte[] getBytes(String key) {
        Object value = get(key);
        return value == null ? null : TypeUtils.castToBytes(value);
    }

    /**
     * Reads a Date, Timestamp, LocalDateTime, epoch milliseconds or a text such as
     * 2026-01-02 03:04:05.
     */
    public Date getDate(String key) {
        Object value = get(key);
        if (value instanceof LocalDateTime) {
            return Timestamp.valueOf((LocalDateTime) value);
        }
        return value == null ? null : TypeUtils.castToDate(value);
    }

    public <T> T get(String key, Class<T> clazz) {
        Object value = get(key);
        if (value instanceof JSONObject) {
            return JSON.parseObject(((JSONObject) value).toJSONString(), clazz);
        }
        return clazz.cast(value);
    }
}
