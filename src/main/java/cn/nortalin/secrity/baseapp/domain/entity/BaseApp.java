/*
 * One base_app row; redirectUri may list several comma-separated addresses.
 */
package cn.nortalin.secrity.baseapp.domain.entity;

import lombok.Data;

@Data
public class BaseApp {
  private String appId;
  private String appKey;
  private String appSecret;
  private Integer status;
  private String redirectUri;
}
