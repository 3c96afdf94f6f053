/*
 * Holds one shared Ehcache CacheManager built from the classpath ehcache.xml.
 */
package com.solnelio.engine.cache;

import net.sf.ehcache.CacheManager;

public class Cache {

	public static CacheManager manager = new CacheManager(Cache.class.getResourceAsStream("/ehcache.xml"));
	public Cache() {
	}

}
