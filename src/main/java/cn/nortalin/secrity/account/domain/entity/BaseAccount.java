/*
 * One base_account row: the account, its tenant and its DingTalk userid.
 */
package cn.nortalin.secrity.account.domain.entity;

import lombok.Data;

@Data
public class BaseAccount {
  private String accountId;
  private String tenantID;
  private String dingTalkId;
}
