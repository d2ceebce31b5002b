package com.goldgov.nortalin.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the maker's framework: its cache. */
public class CacheHelper {

  private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

  public static void clear(String key) {
    CACHE.remove(key);
  }
}
