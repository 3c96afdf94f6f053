/*
 * Declares a minimal key-value cache contract with put and get.
 */
package com.solnelio.engine.cache;

public interface CacheWrapper<K,V> {
	public void put(K k,V v);
	public V get(K k);
}
