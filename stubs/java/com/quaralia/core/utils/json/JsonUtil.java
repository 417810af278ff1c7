// Stand-in for the platform framework's JsonUtil, on fastjson.
package com.quaralia.core.utils.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.quaralia.core.utils.string.StringUtil;

import java.util.Map;

public class JsonUtil
{
    /**
     * Dates are written as text that SQL also reads back as a date.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static Map<String, Object> jsonToMap(String json) {
        return StringUtil.isBlank(json) ? null : JSON.parseObject(json);
    }

    public static Map<String, String> jsonToMapString(String json) {
        return StringUtil.isBlank(json) ? null : JSON.parseObject(json, new TypeReference<Map<String, String>>() {
        });
    }

    public static String objectToJson(Object value) {
        return JSON.toJSONStringWithDateFormat(value, DATE_FORMAT);
    }

    public static <T> T jsonToObject(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
}
