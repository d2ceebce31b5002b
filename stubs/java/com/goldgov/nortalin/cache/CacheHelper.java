package com.goldgov.nortalin.cache;

/** Stand-in for the maker's framework: its cache; this module only clears it. */
public class CacheHelper {

  public static void clear(String key) {
  }
}
