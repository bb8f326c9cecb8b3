/*
 * Keeps one map from string keys to arbitrary objects for the whole process. The map is created on
 * the first getInstance call and is shared by every caller until it is cleared.
 */
package com.evravo.util;

import java.util.HashMap;
import java.util.Map;

public class CacheUtil {
	private Map<String, Object> map = null;
	private static CacheUtil instance = null;

	private CacheUtil() {
		map = new HashMap<String, Object>();
	}

	public static CacheUtil getInstance() {
		if (instance == null) {
			instance = new CacheUtil();
		}
		return instance;
	}

	public Boolean contain(String key) {
		return map.containsKey(key);
	}

	/**
	 * Overwrites any existing value for the key and always reports true.
	 */
	public Boolean addObject(String key, Object object) {
		map.put(key, object);
		return true;
	}

	/**
	 * Returns false when the key is absent and leaves the map untouched.
	 */
	public Boolean removeObject(String key) {
		if (contain(key)) {
			map.remove(key);
			return true;
		} else {
			return false;
		}
	}

	public Object getObject(String key) {
		return map.get(key);
	}

	public void clear() {
		map.clear();
	}

	public void updateObject(String key, Object object) {
		map.put(key, object);
	}

}
