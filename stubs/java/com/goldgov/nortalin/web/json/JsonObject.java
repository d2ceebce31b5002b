package com.goldgov.nortalin.web.json;

import lombok.Data;

/** Stand-in for the maker's framework: a JSON reply. */
@Data
public class JsonObject {

  public static final JsonObject FAIL = new JsonObject();

  static {
    FAIL.setCode(-1);
    FAIL.setMessage("fail");
  }

  private Integer code = 0;
  private String message = "success";
  private Object data;

  public JsonObject() {
  }

  public JsonObject(Object data) {
    this.data = data;
  }
}
