/*
 * Base class for DingTalk services that holds the shared TokenService and AppConfig. Its token
 * getter turns a failed lookup into an unchecked exception, so subclasses either get a token or
 * stop.
 */
package cn.nortalin.dingtalk.service.core;

import cn.nortalin.dingtalk.config.AppConfig;
import cn.nortalin.dingtalk.domain.ServiceResult;
import cn.nortalin.dingtalk.service.TokenService;

public abstract class CoreService {

    protected final TokenService tokenService;

    protected final AppConfig appConfig;

    public CoreService(TokenService tokenService, AppConfig appConfig) {
        this.tokenService = tokenService;
        this.appConfig = appConfig;
    }

    public String getAccessToken() {
        ServiceResult<String> accessTokenSr = tokenService.getAccessToken();
        if(!accessTokenSr.isSuccess()){
            // The exception message is the failed result's string form, which keeps the lookup's
            // failure details for the caller.
            throw new RuntimeException(accessTokenSr.toString());
        }
        return accessTokenSr.getResult();
    }
}
