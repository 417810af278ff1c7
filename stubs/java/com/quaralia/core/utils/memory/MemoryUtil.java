// Stand-in for the platform framework's MemoryUtil: the platform's in-memory store.
package com.quaralia.core.utils.memory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MemoryUtil
{
    private static final Map<String, Object> MEMORY = new ConcurrentHashMap<>();

    public static void deleteFromMemory(String key) {
        MEMORY.remove(key);
    }
}
