package com.zallenor.utils.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one CacheRepository per name, so servlets configured with the same repository name
 * share their cache.
 */
public class CacheRepositoryManager {
	private static final Map<String, CacheRepository<?, ?>> repositories = new HashMap<String, CacheRepository<?, ?>>();

	/**
	 * Creates the repository on the first call for a name. The caller picks the key and value
	 * types, and must use the same ones on every call for that name.
	 */
	@SuppressWarnings("unchecked")
	public static synchronized <K, V> CacheRepository<K, V> getRepository(String name) {
		CacheRepository<?, ?> repos = repositories.get(name);
		if (repos == null) {
			repos = new CacheRepository<K, V>();
			repositories.put(name, repos);
		}
		return (CacheRepository<K, V>) repos;
	}
}
