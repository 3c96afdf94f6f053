package com.runqian.report4.cache;

/**
 * Stand-in for the commercial report engine, which no registry serves: only the members that the
 * engine's report package and its report page call.
 */
public class CacheManager {

	private static final CacheManager INSTANCE = new CacheManager();

	public static CacheManager getInstance() {
		return INSTANCE;
	}
}
