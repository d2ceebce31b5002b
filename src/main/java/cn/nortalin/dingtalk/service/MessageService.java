/*
 * Builds DingTalk corporate work-notice messages and sends them asynchronously to a list of user
 * ids. Callers chain Builder methods to collect receivers and fill one Msg. Builder.send then
 * hands both to the service's send, which wraps them in an asyncsend_v2 request, adds the agent id
 * from AppConfig and an access token from CoreService, and executes it. API failures come back as
 * a response object rather than as an exception.
 */
package cn.nortalin.dingtalk.service;

import cn.nortalin.dingtalk.config.AppConfig;
import cn.nortalin.dingtalk.service.core.CoreService;

import com.dingtalk.api.DefaultDingTalkClient;
import com.dingtalk.api.DingTalkClient;
import com.dingtalk.api.request.OapiMessageCorpconversationAsyncsendV2Request;
import com.dingtalk.api.request.OapiMessageCorpconversationAsyncsendV2Request.ActionCard;
import com.dingtalk.api.request.OapiMessageCorpconversationAsyncsendV2Request.Body;
import com.dingtalk.api.request.OapiMessageCorpconversationAsyncsendV2Request.BtnJsonList;
import com.dingtalk.api.request.OapiMessageCorpconversationAsyncsendV2Request.File;
import com.dingtalk.api.request.OapiMessageCorpconversationAsyncsendV2Request.Head;
import com.dingtalk.api.request.OapiMessageCorpconversationAsyncsendV2Request.Image;
import com.dingtalk.api.request.OapiMessageCorpconversationAsyncsendV2Request.Link;
import com.dingtalk.api.request.OapiMessageCorpconversationAsyncsendV2Request.Msg;
import com.dingtalk.api.request.OapiMessageCorpconversationAsyncsendV2Request.OA;
import com.dingtalk.api.request.OapiMessageCorpconversationAsyncsendV2Request.StatusBar;
import com.dingtalk.api.request.OapiMessageCorpconversationAsyncsendV2Request.Text;
import com.dingtalk.api.request.OapiMessageCorpconversationAsyncsendV2Request.Voice;
import com.dingtalk.api.response.OapiMessageCorpconversationAsyncsendV2Response;
import com.goldgov.nortalin.utils.SpringBeanUtils;
import com.taobao.api.ApiException;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class MessageService extends CoreService {

    /**
     * Collects one message fluently. Each builder holds its own receiver list and Msg, and neither
     * is cleared after sending, so calling send again resends the same content to the same people.
     */
    public static class Builder {
        private List<String> receivers = new ArrayList<>();
        private Msg message = new Msg();

        public void send(){
            // The static Builder has no injected fields, so it looks the Spring-managed service up
            // at send time, which needs a running application context.
            MessageService messageService = SpringBeanUtils.getBean(MessageService.class);
            messageService.send(receivers,message);
        }

        /**
         * Appends without checking for duplicates, and the call order becomes the order of the
         * comma-joined user list.
         */
        public Builder sendTo(String receiver){
            receivers.add(receiver);
            return this;
        }

        public Builder text(String text){
            Text textObject = new Text();
            textObject.setContent(text);
            message.setText(textObject);
            // Every content method sets both its own sub-object and msgtype. A later call replaces
            // msgtype but leaves earlier sub-objects set, so text followed by image gives msgtype
            // image with the text still attached.
            message.setMsgtype("text");
            return  this;
        }

        public Builder image(String mediaId){
            Image imageObject = new Image();
            imageObject.setMediaId(mediaId);
            message.setImage(imageObject);
            message.setMsgtype("image");
            return  this;
        }

        public Builder link(String picUrl,String msgUrl,String text,String title){
            Link linkObject = new Link();
            linkObject.setPicUrl(picUrl);
            linkObject.setMessageUrl(msgUrl);
            linkObject.setText(text);
            linkObject.setTitle(title);
            message.setLink(linkObject);
            message.setMsgtype("link");
            return  this;
        }

        public Builder file(String mediaId){
            File fileObject = new File();
            fileObject.setMediaId(mediaId);
            message.setFile(fileObject);
            message.setMsgtype("file");
            return  this;
        }

        public Builder voice(String mediaId,String duration){
            Voice voiceObject = new Voice();
            voiceObject.setMediaId(mediaId);
            voiceObject.setDuration(duration);
            message.setVoice(voiceObject);
            message.setMsgtype("voice");
            return  this;
        }

        public Builder oa(Head head,Body body,String messageUrl,String pcMessageUrl,StatusBar statusBar){
            OA oaObject = new OA();
            oaObject.setHead(head);
            oaObject.setBody(body);
            oaObject.setMessageUrl(messageUrl);
            oaObject.setPcMessageUrl(pcMessageUrl);
            oaObject.setStatusBar(statusBar);
            message.setMsgtype("oa");
            message.setOa(oaObject);
            return  this;
        }

        /**
         * Sets the single-button fields and the button list together, so which of them apply
         * depends only on the values passed in.
         */
        public Builder actionCard(String title,String singleTitle,String singleUrl,String markdown,List<BtnJsonList> btnJsonList,String btnOrientation){
            ActionCard actionCardObject = new ActionCard();
            actionCardObject.setBtnJsonList(btnJsonList);
            actionCardObject.setBtnOrientation(btnOrientation);
            actionCardObject.setMarkdown(markdown);
            actionCardObject.setSingleTitle(singleTitle);
            actionCardObject.setSingleUrl(singleUrl);
            actionCardObject.setTitle(title);
            message.setMsgtype("action_card");
            message.setActionCard(actionCardObject);
            return  this;
        }

    }

    public MessageService(TokenService tokenService, AppConfig appConfig) {
        super(tokenService, appConfig);
    }

    /**
     * Returns the platform response on success. On an ApiException it returns a locally built
     * response holding the error code and message.
     */
    public OapiMessageCorpconversationAsyncsendV2Response send(List<String> receivers,Msg message){

        try {
            DingTalkClient client = new DefaultDingTalkClient(appConfig.getUrl() + "/topapi/message/corpconversation/asyncsend_v2");
            OapiMessageCorpconversationAsyncsendV2Request req = new OapiMessageCorpconversationAsyncsendV2Request();
            // The agent id is kept as text in AppConfig, and a non-numeric value throws
            // NumberFormatException here, which the catch below does not handle.
            req.setAgentId(Long.parseLong(appConfig.getAgentId()));
            // Joins the ids with commas, so [u1, u2] becomes "u1,u2", and an empty list gives an
            // empty string.
            req.setUseridList(receivers.stream().collect(Collectors.joining(",")));
            req.setMsg(message);

            // getAccessToken throws a RuntimeException when no token can be obtained, and since
            // that is not an ApiException it passes out of this method.
            return client.execute(req, getAccessToken());
        } catch (ApiException e) {
            e.printStackTrace();
            // Turn the failure into a response carrying the error details
            OapiMessageCorpconversationAsyncsendV2Response rsp = new OapiMessageCorpconversationAsyncsendV2Response();
            rsp.setBody(e.getMessage());
            // The error code arrives as a string and is parsed to fit the response's numeric
            // errcode field.
            rsp.setErrcode(Long.parseLong(e.getErrCode()));
            rsp.setErrmsg(e.getErrMsg());
            return rsp;
        }
    }
}
