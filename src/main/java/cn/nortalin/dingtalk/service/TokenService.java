/*
 * Fetches a DingTalk access token from url/gettoken with the configured appKey and appSecret,
 * sending a new request on each call since nothing is cached here.
 */
package cn.nortalin.dingtalk.service;

import cn.nortalin.dingtalk.config.AppConfig;
import cn.nortalin.dingtalk.domain.ServiceResult;

import com.dingtalk.api.DefaultDingTalkClient;
import com.dingtalk.api.request.OapiGettokenRequest;
import com.dingtalk.api.response.OapiGettokenResponse;
import com.taobao.api.ApiException;

import org.springframework.stereotype.Service;

@Service
public class TokenService {

    private final AppConfig appConfig;

    public TokenService(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    public ServiceResult<String> getAccessToken() {
        OapiGettokenRequest request = new OapiGettokenRequest();
        request.setAppkey(appConfig.getAppKey());
        request.setAppsecret(appConfig.getAppSecret());
        try {
            OapiGettokenResponse response = new DefaultDingTalkClient(appConfig.getUrl() + "/gettoken").execute(request);
            // Errors in the response and thrown ApiExceptions both become a failed ServiceResult
            // instead of an exception; errcode 1 with errmsg bad gives the error text "1 bad".
            if (!response.isSuccess()) {
                return ServiceResult.failure(response.getErrcode() + " " + response.getErrmsg());
            }
            return ServiceResult.success(response.getAccessToken());
        } catch (ApiException e) {
            return ServiceResult.failure(e.getMessage());
        }
    }
}
