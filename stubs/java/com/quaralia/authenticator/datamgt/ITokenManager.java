// Stand-in for the SSO server's ITokenManager: the token store and its lock.
package com.quaralia.authenticator.datamgt;

import java.util.Set;

public interface ITokenManager
{
    Object get(String type, Object key);

    void put(String type, Object key, Object value);

    void put(String type, Object key, Object value, long expiresIn);

    void remove(String type, Object key);

    Set<Object> getKeys(String type);

    String tryLock(String key, String value);

    String tryLock(String key, String value, long timeoutMsecs, long expireMsecs);

    void unLock(String key);
}
