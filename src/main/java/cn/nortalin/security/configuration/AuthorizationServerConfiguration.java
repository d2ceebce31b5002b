/*
 * Turns on the OAuth2 authorization server: clients come from the base_app-backed
 * ClientDetailsService, and token requests are authenticated by a ProviderManager holding only the
 * DingTalk provider. It also supplies the PasswordEncoder bean that CustomAuthenticationProvider
 * autowires.
 */
package cn.nortalin.security.configuration;

import cn.nortalin.dingtalk.provider.DingTalkUserDetailsServiceImpl;
import cn.nortalin.secrity.baseapp.domain.service.impl.ClientDetailsService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.crypto.factory.PasswordEncoderFactories;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.oauth2.config.annotation.configurers.ClientDetailsServiceConfigurer;
import org.springframework.security.oauth2.config.annotation.web.configuration.AuthorizationServerConfigurerAdapter;
import org.springframework.security.oauth2.config.annotation.web.configuration.EnableAuthorizationServer;
import org.springframework.security.oauth2.config.annotation.web.configurers.AuthorizationServerEndpointsConfigurer;

@Configuration
@EnableAuthorizationServer
public class AuthorizationServerConfiguration extends AuthorizationServerConfigurerAdapter {

  @Autowired
  private ClientDetailsService clientDetailsService;
  @Autowired
  private DingTalkUserDetailsServiceImpl dingTalkUserDetailsService;

  /**
   * A delegating encoder picks the algorithm from the stored value's {id} prefix, as in
   * {noop}secret1; being static, it can be created without building this configuration first.
   */
  @Bean
  public static PasswordEncoder passwordEncoder() {
    return PasswordEncoderFactories.createDelegatingPasswordEncoder();
  }

  @Override
  public void configure(ClientDetailsServiceConfigurer clients) throws Exception {
    clients.withClientDetails(clientDetailsService);
  }

  @Override
  public void configure(AuthorizationServerEndpointsConfigurer endpoints) {
    // Setting an authentication manager is what enables the password grant on the token endpoint.
    endpoints.authenticationManager(new ProviderManager(dingTalkUserDetailsService));
  }
}
