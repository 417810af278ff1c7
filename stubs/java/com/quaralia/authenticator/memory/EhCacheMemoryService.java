// Stand-in for the SSO server's EhCacheMemoryService: one Ehcache cache a type.
package com.quaralia.authenticator.memory;

import java.util.HashSet;
import java.util.Set;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Configuration;

public class EhCacheMemoryService implements IMemoryService
{
    private static final CacheManager MANAGER = CacheManager.create(new Configuration().name("sso").updateCheck(false));

    private static Cache cache(String type) {
        synchronized (MANAGER) {
            if (!MANAGER.cacheExists(type)) {
                // No time to live or idle for the cache itself: only an entry's own expiry counts.
                MANAGER.addCache(new Cache(new CacheConfiguration(type, 0).eternal(false)));
            }
            return MANAGER.getCache(type);
        }
    }

    @Override
    public Object get(String type, Object key) {
        Element element = cache(type).get(key);
        return element == null ? null : element.getObjectValue();
    }

    @Override
    public void put(String type, Object key, Object value) {
        cache(type).put(new Element(key, value));
    }

    @Override
    public void put(String type, Object key, Object value, long expiresIn) {
        Element element = new Element(key, value);
        element.setTimeToLive((int) expiresIn);
        cache(type).put(element);
    }

    @Override
    public void remove(String type, Object key) {
        cache(type).remove(key);
    }

    @Override
    public Set<Object> getKeys(String type) {
        return new HashSet<Object>(cache(type).getKeysWithExpiryCheck());
    }
}
