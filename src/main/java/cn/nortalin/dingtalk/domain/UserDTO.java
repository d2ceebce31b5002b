/*
 * Carries the DingTalk userid returned by the lookups in AuthService.
 */
package cn.nortalin.dingtalk.domain;

import lombok.Data;

@Data
public class UserDTO {

    private String userid;
}
