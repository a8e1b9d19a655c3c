/*
 * Sends one message request: recSendMsg puts the type, text and target ids into a form, calls
 * preRequest on the callback, then posts with the caller's token through the shared NetManager.
 */
package com.solrerel.voice.net;

import android.content.Context;

import com.solrerel.voice.constants.AppConfig;
import com.solrerel.voice.net.base.NetCallback;
import com.solrerel.voice.net.base.NetManager;
import com.solrerel.voice.net.exception.ServiceException;

import java.util.HashMap;
import java.util.Map;

public class MessageService {

    /**
     * Lazily created by getInstance under the class lock and reused afterwards.
     */
    static private MessageService instance;

    /**
     * Fixed endpoint under the message API path.
     */
    final String Url_RecSendMsg = AppConfig.API_SERVER_ADDR + "/app/msg/v1/recSendMsg";

    static public MessageService getInstance()
    {
        synchronized( MessageService.class)
        {
            // Both blocks lock the same monitor, so at most one instance is created.
            synchronized (MessageService.class) {
                if( instance == null)
                    instance = new MessageService();
                return instance;
            }
        }
    }

    private MessageService()
    {

    }


    /**
     * 发送消息
     *
     * @param context
     * @param token
     * @param type     消息类型
     * @param text     消息内容
     * @param toType   发送给谁
     * @param toGroupid
     * @param toUserid
     * @param callback
     * @throws ServiceException
     */
    public void recSendMsg(Context context, String token, int type, String text,
                           int toType, long toGroupid, long toUserid, NetCallback callback) throws ServiceException
    {
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        params.put("text", text);
        params.put("toType", String.valueOf(toType));
        // Both target ids are always sent as decimal strings, whichever one toType selects;
        // context is not used.
        params.put("toGroupid", String.valueOf(toGroupid));
        params.put("toUserid", String.valueOf(toUserid));

        callback.preRequest();
        NetManager.getInstance().post(token, Url_RecSendMsg, params, callback);
    }

}
