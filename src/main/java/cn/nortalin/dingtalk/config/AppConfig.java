/*
 * Binds dingtalk.* settings: url prefixes every endpoint path, appKey and appSecret fetch tokens,
 * agentId and corpId fill the JS config.
 */
package cn.nortalin.dingtalk.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Data
@Component
@ConfigurationProperties(prefix = "dingtalk")
public class AppConfig {

    private String url;

    private String appKey;

    private String appSecret;

    private String agentId;

    private String corpId;
}
