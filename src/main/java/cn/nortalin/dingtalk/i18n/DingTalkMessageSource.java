/*
 * Registers a reloadable message source that reads this module's messages bundle from the
 * classpath base name set in the constructor.
 */
package cn.nortalin.dingtalk.i18n;

import org.springframework.context.support.ReloadableResourceBundleMessageSource;
import org.springframework.stereotype.Component;

@Component
public class DingTalkMessageSource extends ReloadableResourceBundleMessageSource {

    public DingTalkMessageSource() {
        setBasename("classpath:cn/nortalin/dingtalk/i18n/messages");
    }
}
