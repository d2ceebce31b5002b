/*
 * Looks up apps through ClientDetailsService: by app_id as a BaseApp that is null when absent, or
 * by app_key as OAuth2 ClientDetails, which throws NoSuchClientException when absent.
 */
package cn.nortalin.secrity.baseapp.application;

import cn.nortalin.secrity.baseapp.domain.entity.BaseApp;
import cn.nortalin.secrity.baseapp.domain.service.impl.ClientDetailsService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.oauth2.provider.ClientDetails;
import org.springframework.stereotype.Service;

@Service
public class BaseAppApplicationService {

  @Autowired
  private ClientDetailsService clientDetailsService;

  public BaseApp getData(String appId) {
    return clientDetailsService.findApp("app_id", appId);
  }

  public ClientDetails getClientDetailsByClientID(String appKey) {
    return clientDetailsService.loadClientByClientId(appKey);
  }
}
