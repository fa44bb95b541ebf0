package com.zallenor.utils.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A named store of cached values, shared by threads. Entries stay until the repository is
 * dropped.
 * 
 * @see CacheRepositoryManager#getRepository(String)
 */
public class CacheRepository<K, V> {
	private final Map<K, V> caches = new ConcurrentHashMap<K, V>();

	/**
	 * Returns the value cached under <code>key</code>, or null when there is none.
	 */
	public V getCache(K key) {
		return caches.get(key);
	}

	public void putCache(K key, V value) {
		caches.put(key, value);
	}
}
