/*
 * Serves OAuth2 client details from the base_app table under the bean name
 * baseAppClientDetailsService. findApp returns the first row whose given column equals the value,
 * or null; loadClientByClientId finds the app by app_key and turns it into a client limited to the
 * password grant.
 */
package cn.nortalin.secrity.baseapp.domain.service.impl;

import cn.nortalin.secrity.baseapp.domain.entity.BaseApp;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.oauth2.provider.ClientDetails;
import org.springframework.security.oauth2.provider.NoSuchClientException;
import org.springframework.security.oauth2.provider.client.BaseClientDetails;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service("baseAppClientDetailsService")
public class ClientDetailsService implements org.springframework.security.oauth2.provider.ClientDetailsService {

  @Autowired
  private JdbcTemplate jdbcTemplate;

  public BaseApp findApp(String column, String value) {
    List<BaseApp> apps = jdbcTemplate.query("select * from base_app where " + column + " = ?",
        new BeanPropertyRowMapper<>(BaseApp.class), value);
    return apps.isEmpty() ? null : apps.get(0);
  }

  @Override
  public ClientDetails loadClientByClientId(String clientId) {
    BaseApp app = findApp("app_key", clientId);
    if (app == null) {
      throw new NoSuchClientException("No client with requested id: " + clientId);
    }
    // Scope all, grant type password, no resource ids or authorities; BaseClientDetails reads
    // these strings as comma-delimited lists.
    BaseClientDetails details = new BaseClientDetails(clientId, null, "all", "password", null);
    details.setRegisteredRedirectUri(StringUtils.commaDelimitedListToSet(app.getRedirectUri()));
    details.setClientSecret(app.getAppSecret());
    return details;
  }
}
