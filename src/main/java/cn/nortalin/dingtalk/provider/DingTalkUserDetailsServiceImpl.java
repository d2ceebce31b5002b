/*
 * Supplies user details for the password grant that AuthController issues. The username is a
 * DingTalk id, looked up as an account within a tenant. The returned password follows the same
 * formula the controller uses, so the grant's password check passes only when a request carries
 * that derived value.
 */
package cn.nortalin.dingtalk.provider;

import cn.nortalin.secrity.account.application.AccountApplicationService;
import cn.nortalin.secrity.account.domain.entity.BaseAccount;
import cn.nortalin.security.configuration.CustomAuthenticationProvider;

import com.goldgov.nortalin.dao.ParamMap;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.codec.digest.DigestUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;

@Service
public class DingTalkUserDetailsServiceImpl extends CustomAuthenticationProvider{

  /**
   * A new random value each time the class loads, so derived passwords hold only for the lifetime
   * of this process.
   */
  public static final String SECRET = UUID.randomUUID().toString();

  @Autowired
  private AccountApplicationService accountApplicationService;
  @Autowired
  private PasswordEncoder passwordEncoder;

  @Override
  protected UserDetails loadUserByUsernameAndTenant(String username, String tenantId)
      throws UsernameNotFoundException {
    // The account is matched on tenant and DingTalk id, not on a login name.
    Map<String, Object> paramMap = ParamMap.create("tenantID",tenantId).set("dingTalkId", username).toMap();
    BaseAccount account = accountApplicationService.getDateForLoginMode(paramMap);
    if (account==null) {
      throw new UsernameNotFoundException("{bcrypt}登录名不存在，username=" + username);
    }
    Set<GrantedAuthority> grantedAuths = new HashSet<>();
    grantedAuths.add(new SimpleGrantedAuthority("USER"));
    // Every account found gets only the USER authority. The md5Hex value is encoded here so the
    // encoder's match against the raw md5Hex sent in the grant succeeds.
    return new User(username, passwordEncoder.encode(DigestUtils.md5Hex(username + SECRET)), grantedAuths);
  }
}
