/*
 * Logs a DingTalk user into the OAuth2 authorization server. AuthService resolves the authCode to
 * a DingTalk user, the caller's app is checked, and an OAuth2 password grant is then issued
 * in-process through the token endpoint. The grant's password is built from the user id and
 * DingTalkUserDetailsServiceImpl.SECRET, the same value that class encodes as the stored password,
 * so the two must stay in step. Two further endpoints pass a URL or a mobile number to AuthService
 * and wrap its result.
 */
package cn.nortalin.dingtalk.controller;

import cn.nortalin.dingtalk.domain.UserDTO;
import cn.nortalin.dingtalk.provider.DingTalkUserDetailsServiceImpl;
import cn.nortalin.dingtalk.service.AuthService;
import cn.nortalin.secrity.baseapp.application.BaseAppApplicationService;
import cn.nortalin.secrity.baseapp.domain.entity.BaseApp;
import cn.nortalin.secrity.baseapp.domain.service.impl.ClientDetailsService;
import cn.nortalin.security.LoginProperties;

import com.goldgov.nortalin.cache.CacheHelper;
import com.goldgov.nortalin.utils.MessageUtils;
import com.goldgov.nortalin.web.json.JsonObject;

import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.security.oauth2.config.annotation.web.configuration.AuthorizationServerEndpointsConfiguration;
import org.springframework.security.oauth2.provider.ClientDetails;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 钉钉登陆接口
 */
@RestController
@RequestMapping("/dingtalk/auth")
@CrossOrigin("*")
public class AuthController {

  private final AuthService authService;

  public AuthController(AuthService authService) {
    this.authService = authService;
  }

  @Autowired
  private LoginProperties loginProperties;
  @Autowired
  private AuthorizationServerEndpointsConfiguration endpoints;
  @Autowired
  private BaseAppApplicationService baseAppApplicationService;
  @Autowired
  private ClientDetailsService clientDetailsService;

  @ApiOperation(value = "钉钉用户登录", tags = "钉钉登录")
  @ApiImplicitParams({
      @ApiImplicitParam(name = "authCode", required = true, value = "免登临时authCode", paramType = "form"),
      @ApiImplicitParam(name = "appId", required = true, value = "appid", paramType = "form")
    })
  @PostMapping(value = "/login")
  public JsonObject login(@RequestParam  String authCode, String appId) throws Exception {
    // The authCode is exchanged before the enable check below, so AuthService is called even when
    // DingTalk login is switched off.
    UserDTO user = authService.login(authCode);
    JsonObject jsonObject = new JsonObject();
    String errorMsg = MessageUtils.getMessage("login.error.enable.no");
    // When the login mode marks DingTalk login as disabled, the request fails with the disabled
    // message whatever the user lookup returned.
    if(LoginProperties.STATUS_ENABLE_NO.intValue() == loginProperties.getLoginMode().getEnableDingtalkLogin().intValue()){
      jsonObject.setCode(JsonObject.FAIL.getCode());
      jsonObject.setMessage(errorMsg);
      return jsonObject;
    }else{
      // A null user or an empty userid falls through to the "no user" failure at the end.
      if (user!=null&&StringUtils.isNotEmpty(user.getUserid())){
        BaseApp data = baseAppApplicationService.getData(appId);
        // Status 1 marks a stopped app, and a missing app gets the same offline error.
        if(data!=null&&data.getStatus()!=1){//先判断应用是否已停用
          ClientDetails clientDetailsByClientID = baseAppApplicationService.getClientDetailsByClientID(data.getAppKey());
          // The first registered redirect URI becomes the tenant domain, so a client with none is
          // rejected.
          if(clientDetailsByClientID!=null&&!clientDetailsByClientID.getRegisteredRedirectUri().isEmpty()){
            // Clears any cached entry keyed by the user id before a new token is requested.
            CacheHelper.clear(user.getUserid());
            Map<String, String> postParameters = new HashMap<>();
            postParameters.put("username",user.getUserid());
            // Must match the password DingTalkUserDetailsServiceImpl encodes, md5Hex of the user
            // id plus SECRET. SECRET is regenerated at each start, so the value matches only
            // within the same running process.
            postParameters.put("password",DigestUtils.md5Hex(user.getUserid() + DingTalkUserDetailsServiceImpl.SECRET));
            postParameters.put("client_id",data.getAppKey());
            postParameters.put("client_secret",data.getAppSecret());
            postParameters.put("grant_type","password");
            // If there are several redirect URIs, which one comes first depends on the set's
            // iteration order.
            String domain = clientDetailsByClientID.getRegisteredRedirectUri().stream().findFirst().get();
            if(domain.contains("http://")){
              domain = domain.replace("http://","");
            }
            if(domain.contains("https://")){
              domain = domain.replace("https://","");
            }
            postParameters.put("tenant_domain",domain);
            Assert.notNull(postParameters.get("client_id"), "client_id not null");
            Assert.notNull(postParameters.get("client_secret"), "client_secret not null");
            // The client id and secret serve as the already authenticated principal that the token
            // endpoint expects from client authentication.
            UsernamePasswordAuthenticationToken auth = new UsernamePasswordAuthenticationToken(postParameters.get("client_id"),
                postParameters.get("client_secret"), Collections.emptyList());
            // Calls the token endpoint directly rather than over HTTP, so an error in the grant
            // propagates as an exception out of login.
            ResponseEntity<OAuth2AccessToken> responseEntity = endpoints.tokenEndpoint().postAccessToken(auth, postParameters);
            return new JsonObject(responseEntity.getBody());
          }else {
            jsonObject.setCode(JsonObject.FAIL.getCode());
            jsonObject.setMessage(MessageUtils.getMessage("login.error.no.client"));
            return jsonObject;
          }
        }else{
          jsonObject.setCode(JsonObject.FAIL.getCode());
          jsonObject.setMessage(MessageUtils.getMessage("login.error.app.offline"));
          return jsonObject;
        }
      }
      jsonObject.setCode(JsonObject.FAIL.getCode());
      jsonObject.setMessage(MessageUtils.getMessage("login.error.no.user"));
      return jsonObject;

    }
  }
  

  /**
   * Passes the url to AuthService.config and returns its result wrapped.
   */
  @PostMapping(value = "/config")
  public JsonObject config(@RequestParam String url){
    return new JsonObject(authService.config(url));
  }

  @GetMapping("/getUserIdByMobile")
  @ApiOperation(value = "根据手机号获得userId", tags = "钉钉登录")
  @ApiImplicitParams({
      @ApiImplicitParam(name = "mobile", required = true, value = "手机号")
  })
  public JsonObject getUserIdByMobile(String mobile) {
    return new JsonObject(authService.getUserByMobile(mobile));
  }
}
