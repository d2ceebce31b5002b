/*
 * Binds login.* settings; loginMode starts non-null so its getter works when none are set, and
 * STATUS_ENABLE_NO (0) turns DingTalk login off.
 */
package cn.nortalin.security;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Data
@Component
@ConfigurationProperties(prefix = "login")
public class LoginProperties {

  public static final Integer STATUS_ENABLE_NO = 0;

  private LoginMode loginMode = new LoginMode();

  @Data
  public static class LoginMode {
    private Integer enableDingtalkLogin;
  }
}
