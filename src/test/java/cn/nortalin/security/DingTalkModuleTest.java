/*
 * Runs the whole program against an in-memory H2 database, with dingtalk.url pointed at a Python
 * server on port 18090 that answers DingTalk calls. Tests post to the controllers through MockMvc
 * and call the server's /stub paths directly for auth codes, tokens and the messages it received.
 * The Spring context, database and LoginProperties are shared by all tests, so rows one test
 * inserts remain for the others.
 */
package cn.nortalin.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import cn.nortalin.dingtalk.service.MessageService;

import com.jayway.jsonpath.JsonPath;

import java.io.IOException;
import java.net.Socket;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.web.client.RestTemplate;

@SpringBootTest(properties = {"spring.datasource.url=jdbc:h2:mem:test", "dingtalk.url=" + DingTalkModuleTest.STUB})
@AutoConfigureMockMvc
class DingTalkModuleTest {

  static final String STUB = "http://localhost:18090";
  private static Process stub;

  @Autowired
  private MockMvc mvc;
  @Autowired
  private JdbcTemplate jdbcTemplate;
  @Autowired
  private LoginProperties loginProperties;

  @BeforeAll
  static void startStub() throws Exception {
    // Polls every 100 ms until the port accepts a connection; if the process exits first the loop
    // just ends and the tests fail on their first call.
    stub = new ProcessBuilder("python3", "stubs/dingtalk.py", "18090").inheritIO().start();
    while (stub.isAlive()) {
      try (Socket socket = new Socket("localhost", 18090)) {
        return;
      } catch (IOException e) {
        Thread.sleep(100);
      }
    }
  }

  @AfterAll
  static void stopStub() {
    stub.destroy();
  }

  private static Map<?, ?> stub(String path) {
    return new RestTemplate().getForObject(STUB + path, Map.class);
  }

  private ResultActions login(String authCode, String appId) throws Exception {
    return mvc.perform(post("/dingtalk/auth/login").param("authCode", authCode).param("appId", appId));
  }

  private String authCode(String userid) {
    return (String) stub("/stub/authcode?userid=" + userid).get("code");
  }

  @Test
  void loginAnswersAnAccessToken() throws Exception {
    // Tenant t1 has domain app.test/, app1 is enabled with status 0 and a {noop} secret, and
    // account a1 ties zhangsan to t1.
    jdbcTemplate.update("insert into tenant values ('t1', 'app.test/')");
    jdbcTemplate.update("insert into base_app values ('app1', 'key1', '{noop}secret1', 0, 'https://app.test/')");
    jdbcTemplate.update("insert into base_account values ('a1', 't1', 'zhangsan')");
    login(authCode("zhangsan"), "app1").andExpect(jsonPath("$.data.access_token").isNotEmpty());
    // The password grant for the same user, with the Basic header for this client, is expected to
    // answer invalid_grant.
    mvc.perform(post("/oauth/token").header("Authorization", "Basic a2V5MTpzZWNyZXQx").param("grant_type", "password")
        .param("username", "zhangsan").param("password", DigestUtils.md5Hex("zhangsan")).param("tenant_domain", "app.test/"))
        .andExpect(jsonPath("$.error").value("invalid_grant"));
  }

  @Test
  void loginFailuresAnswerTheirMessages() throws Exception {
    jdbcTemplate.update("insert into base_app values ('stopped', 'key2', 'secret2', 1, 'https://app.test/')");
    jdbcTemplate.update("insert into base_app (app_id, app_key, app_secret) values ('noUri', 'key3', 'secret3')");
    String code = authCode("zhangsan");
    // Status 1 answers code -1 and the message that the app does not exist or is stopped.
    login(code, "stopped").andExpect(jsonPath("$.code").value(-1))
        .andExpect(jsonPath("$.message").value("应用不存在或已停用"));
    // The code already used above is expected to give no DingTalk user; a fresh code then reaches
    // the missing redirect address check.
    login(code, "noUri").andExpect(jsonPath("$.message").value("未获取到钉钉用户，请重新登录"));
    login(authCode("zhangsan"), "noUri").andExpect(jsonPath("$.message").value("应用未配置回调地址，无法登录"));
    // With login disabled, the "DingTalk login is not enabled" message comes first even for the
    // stopped app; finally restores 1 because the bean is shared with later tests.
    loginProperties.getLoginMode().setEnableDingtalkLogin(LoginProperties.STATUS_ENABLE_NO);
    try {
      login(authCode("zhangsan"), "stopped").andExpect(jsonPath("$.message").value("钉钉登录未启用"));
    } finally {
      loginProperties.getLoginMode().setEnableDingtalkLogin(1);
    }
  }

  @Test
  void configIsSignedWithTheTicket() throws Exception {
    // Token and ticket are read from the server the same way AuthService gets them, so the
    // expected signature uses the same ticket.
    String token = (String) stub("/gettoken?appkey=dingstubappkey&appsecret=dingstubappsecret").get("access_token");
    String ticket = (String) stub("/get_jsapi_ticket?access_token=" + token).get("ticket");
    String body = mvc.perform(post("/dingtalk/auth/config").param("url", "http://a.test/p"))
        .andReturn().getResponse().getContentAsString();
    Map<String, Object> data = JsonPath.read(body, "$.data");
    // timeStamp comes back as a JSON number, whose digits concatenate just as the program signed
    // them.
    assertEquals(DigestUtils.sha1Hex("jsapi_ticket=" + ticket + "&noncestr=" + data.get("nonceStr")
        + "&timestamp=" + data.get("timeStamp") + "&url=http://a.test/p"), data.get("signature"));
  }

  @Test
  void userIdByMobile() throws Exception {
    mvc.perform(get("/dingtalk/auth/getUserIdByMobile").param("mobile", "13800000002"))
        .andExpect(jsonPath("$.data.userid").value("lisi"));
  }

  @Test
  void textNoticeReachesBothReceivers() {
    new MessageService.Builder().sendTo("zhangsan").sendTo("lisi").text("会议改到三点").send();
    List<?> messages = new RestTemplate().getForObject(STUB + "/stub/messages", List.class);
    // Only the last recorded message is checked, since earlier calls may have recorded others; the
    // receivers must keep sendTo order.
    Map<?, ?> received = (Map<?, ?>) messages.get(messages.size() - 1);
    assertEquals(List.of("zhangsan", "lisi"), received.get("userid_list"));
    assertEquals("会议改到三点", JsonPath.read(received, "$.msg.text.content"));
  }
}
