/*
 * Posts a chat setting for a single user to the app server through the shared NetManager; the
 * lazily made singleton holds only its endpoint URL.
 */
package com.solrerel.voice.net;

import android.content.Context;

import com.solrerel.voice.constants.AppConfig;
import com.solrerel.voice.net.base.NetCallback;
import com.solrerel.voice.net.base.NetManager;
import com.solrerel.voice.net.exception.ServiceException;

import java.util.HashMap;
import java.util.Map;

public class UserChatService {
    private static UserChatService instance = null;

    /**
     * Built from AppConfig.API_SERVER_ADDR when the singleton is made.
     */
    final String Url_SetTop2Friend = AppConfig.API_SERVER_ADDR + "/app/chat/v1/setTop2Friend";

    private UserChatService() {
    }

    public static UserChatService getInstance() {
        synchronized (UserChatService.class) {
            synchronized (UserChatService.class) {
                if (instance == null) {
                    instance = new UserChatService();
                }
                return instance;
            }

        }
    }

    /**
     * 置顶或者取消聊天窗口
     *
     * @param context
     * @param userId
     * @param state
     * @param defaultNetCallback
     * @throws ServiceException
     */
    public void setTop2Friend(final Context context, String token, long userId, int state, NetCallback defaultNetCallback) throws ServiceException {
        Map<String, String> postParam = new HashMap<String, String>();
        // userId and state go out as decimal text, e.g. userId 7 and state 1 become "7" and "1";
        // state gets no range check here.
        postParam.put("userId", String.valueOf(userId));
        postParam.put("state", String.valueOf(state));
        // preRequest runs synchronously before the post starts.
        defaultNetCallback.preRequest();
        String url = Url_SetTop2Friend;
        NetManager.getInstance().post(token, url, postParam, defaultNetCallback);
    }


}
