/*
 * Calls DingTalk's server API to log in by auth code, to build the JS-API configuration and to
 * look a user up by mobile number. Each public method builds a request and hands it to execute,
 * which sends it to the configured url plus the endpoint path along with the token from
 * getAccessToken; the inherited appConfig supplies the url and the config values.
 */
package cn.nortalin.dingtalk.service;

import cn.nortalin.dingtalk.config.AppConfig;
import cn.nortalin.dingtalk.domain.UserDTO;
import cn.nortalin.dingtalk.service.core.CoreService;

import com.dingtalk.api.DefaultDingTalkClient;
import com.dingtalk.api.request.OapiGetJsapiTicketRequest;
import com.dingtalk.api.request.OapiUserGetByMobileRequest;
import com.dingtalk.api.request.OapiUserGetuserinfoRequest;
import com.taobao.api.ApiException;
import com.taobao.api.TaobaoRequest;
import com.taobao.api.TaobaoResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.codec.digest.DigestUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

@Service
public class AuthService extends CoreService {

    public AuthService(TokenService tokenService, AppConfig appConfig) {
        super(tokenService, appConfig);
    }

    public UserDTO login(String authCode) {
        OapiUserGetuserinfoRequest request = new OapiUserGetuserinfoRequest();
        request.setCode(authCode);
        UserDTO user = new UserDTO();
        user.setUserid(execute("/user/getuserinfo", request).getUserid());
        return user;
    }

    public Map<String, Object> config(String url) {
        String ticket = execute("/get_jsapi_ticket", new OapiGetJsapiTicketRequest()).getTicket();
        // A null ticket stops here with IllegalArgumentException, so nothing is signed over the
        // text null.
        Assert.notNull(ticket, "jsapi_ticket not null");
        String nonceStr = UUID.randomUUID().toString();
        long timeStamp = System.currentTimeMillis();
        Map<String, Object> config = new HashMap<>();
        config.put("agentId", appConfig.getAgentId());
        config.put("corpId", appConfig.getCorpId());
        config.put("timeStamp", timeStamp);
        config.put("nonceStr", nonceStr);
        config.put("signature", DigestUtils.sha1Hex(
                "jsapi_ticket=" + ticket + "&noncestr=" + nonceStr + "&timestamp=" + timeStamp + "&url=" + url));
        return config;
    }

    public UserDTO getUserByMobile(String mobile) {
        OapiUserGetByMobileRequest request = new OapiUserGetByMobileRequest();
        request.setMobile(mobile);
        UserDTO user = new UserDTO();
        user.setUserid(execute("/user/get_by_mobile", request).getUserid());
        return user;
    }

    /**
     * A new client is built per call; ApiException is rethrown wrapped in RuntimeException, and
     * the response is returned as received.
     */
    private <T extends TaobaoResponse> T execute(String path, TaobaoRequest<T> request) {
        try {
            return new DefaultDingTalkClient(appConfig.getUrl() + path).execute(request, getAccessToken());
        } catch (ApiException e) {
            throw new RuntimeException(e);
        }
    }
}
