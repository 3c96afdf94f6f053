/*
 * Adapts one Ehcache cache, looked up by name from Cache.manager when constructed, to
 * CacheWrapper; values are wrapped in an Element on put and unwrapped on get, and an absent key
 * gives null.
 */
package com.solnelio.engine.cache;

import net.sf.ehcache.Element;

/**
 * CacheWrapper over one cache of Cache.manager, named as in ehcache.xml.
 */
public class EhcacheWrapper<K,V> implements CacheWrapper<K,V> {

	private final net.sf.ehcache.Cache cache;

	public EhcacheWrapper(String cacheName) {
		this.cache = Cache.manager.getCache(cacheName);
	}

	public void put(K k, V v) {
		cache.put(new Element(k, v));
	}

	@SuppressWarnings("unchecked")
	public V get(K k) {
		Element element = cache.get(k);
		return element == null ? null : (V) element.getObjectValue();
	}

	public void remove(K k) {
		cache.remove(k);
	}
}
