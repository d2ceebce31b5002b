package com.goldgov.nortalin.dao;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the maker's framework: query parameters. */
public class ParamMap {

  private final Map<String, Object> map = new LinkedHashMap<>();

  public static ParamMap create(String key, Object value) {
    return new ParamMap().set(key, value);
  }

  public ParamMap set(String key, Object value) {
    map.put(key, value);
    return this;
  }

  public Map<String, Object> toMap() {
    return map;
  }
}
