// Stand-in for the SSO server's IMemoryService: values kept in memory by type and key.
package com.quaralia.authenticator.memory;

import java.util.Set;

public interface IMemoryService
{
    Object get(String type, Object key);

    void put(String type, Object key, Object value);

    /**
     * expiresIn is in seconds.
     */
    void put(String type, Object key, Object value, long expiresIn);

    void remove(String type, Object key);

    Set<Object> getKeys(String type);
}
