/*
 * Base for providers that find a user by name within a tenant: retrieveUser maps the tenant_domain
 * in the token's details to a tenant id and asks the subclass for the user, and
 * additionalAuthenticationChecks, which the parent class runs after retrieval, compares the
 * password.
 */
package cn.nortalin.security.configuration;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.dao.AbstractUserDetailsAuthenticationProvider;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.password.PasswordEncoder;

public abstract class CustomAuthenticationProvider extends AbstractUserDetailsAuthenticationProvider {

  @Autowired
  private JdbcTemplate jdbcTemplate;
  @Autowired
  private PasswordEncoder passwordEncoder;

  protected abstract UserDetails loadUserByUsernameAndTenant(String username, String tenantId)
      throws UsernameNotFoundException;

  @Override
  protected UserDetails retrieveUser(String username, UsernamePasswordAuthenticationToken authentication) {
    // The details must be a Map or the cast fails; a domain with no tenant row gives a null
    // tenantId, which is still passed on, and with several rows the first id wins.
    Object domain = ((Map<?, ?>) authentication.getDetails()).get("tenant_domain");
    String tenantId = jdbcTemplate.queryForList("select id from tenant where domain = ?", String.class, domain)
        .stream().findFirst().orElse(null);
    return loadUserByUsernameAndTenant(username, tenantId);
  }

  @Override
  protected void additionalAuthenticationChecks(UserDetails userDetails,
      UsernamePasswordAuthenticationToken authentication) {
    // Null credentials are matched as the text null.
    if (!passwordEncoder.matches(String.valueOf(authentication.getCredentials()), userDetails.getPassword())) {
      throw new BadCredentialsException("Bad credentials");
    }
  }
}
