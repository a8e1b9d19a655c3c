/*
 * Sends the SOS-contact requests to the app server: save, settings update, list and delete. Each
 * method builds a form parameter map, calls preRequest on the given callback, then posts to its
 * fixed endpoint through the shared NetManager with the caller's token. Results arrive only
 * through the callback. The lazily made singleton holds no state besides its endpoint URLs.
 */
package com.solrerel.voice.net;

import android.content.Context;

import com.solrerel.voice.constants.AppConfig;
import com.solrerel.voice.net.base.NetCallback;
import com.solrerel.voice.net.base.NetManager;
import com.solrerel.voice.net.exception.ServiceException;

import java.util.HashMap;
import java.util.Map;

public class SosService {
    private static SosService instance = null;

    /**
     * Endpoint URLs are built from AppConfig.API_SERVER_ADDR when the singleton is made.
     */
    final String Url_Save2Sos = AppConfig.API_SERVER_ADDR + "/app/userSos/v1/save2Sos"; // 保存联络人
    final String Url_Update2SosSet = AppConfig.API_SERVER_ADDR + "/app/userSos/v1/update2SosSet"; // 更新sos设置
    final String Url_GetSos2users = AppConfig.API_SERVER_ADDR + "/app/userSos/v1/getSos2users"; // 获取联络人
    final String Url_DelSos2users = AppConfig.API_SERVER_ADDR + "/app/userSos/v1/delSos2users"; // 删除联络人

    private SosService() {
    }

    /**
     * Makes the instance on the first call under the class lock and returns that same one
     * afterwards.
     */
    public static SosService getInstance() {
        synchronized (SosService.class) {
            synchronized (SosService.class) {
                if (instance == null) {
                    instance = new SosService();
                }
                return instance;
            }

        }
    }

    /**
     * 新增或更新sos 联络人
     *
     * @param context
     * @param friendUserId
     * @param defaultNetCallback
     * @throws ServiceException
     */
    public void save2Sos(final Context context, String token, long friendUserId, NetCallback defaultNetCallback) throws ServiceException {
        // friendUserId is sent as decimal text, e.g. 42 becomes "42".
        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("friendUserId", String.valueOf(friendUserId));
        // preRequest runs synchronously inside this call, before the post starts.
        defaultNetCallback.preRequest();
        String url = Url_Save2Sos;
        NetManager.getInstance().post(token, url, postParam, defaultNetCallback);
    }

    /**
     * 更新sos 设置
     *
     * @param context
     * @param sosSet
     * @param defaultNetCallback
     * @throws ServiceException
     */
    public void update2SosSet(final Context context, String token, int sosSet, NetCallback defaultNetCallback) throws ServiceException {
        Map<String, String> postParam = new HashMap<String, String>();
        // sosSet is sent as decimal text, with no range check here.
        postParam.put("sosSet", String.valueOf(sosSet));
        defaultNetCallback.preRequest();
        String url = Url_Update2SosSet;
        NetManager.getInstance().post(token, url, postParam, defaultNetCallback);
    }

    /**
     * 获取sos 联络人列表
     *
     * @param context
     * @param defaultNetCallback
     * @throws ServiceException
     */
    public void getSos2users(final Context context, String token, NetCallback defaultNetCallback) throws ServiceException {
        // The map stays empty, so only the token goes with the request.
        Map<String, String> postParam = new HashMap<String, String>();
        defaultNetCallback.preRequest();
        String url = Url_GetSos2users;
        NetManager.getInstance().post(token, url, postParam, defaultNetCallback);
    }

    /**
     * 删除sos 联络人
     *
     * @param context
     * @param defaultNetCallback
     * @throws ServiceException
     */
    public void delSos2users(final Context context, String token, String uids, NetCallback defaultNetCallback) throws ServiceException {
        Map<String, String> postParam = new HashMap<String, String>();
        // uids is sent exactly as given, without splitting or checking.
        postParam.put("uids", uids);
        defaultNetCallback.preRequest();
        String url = Url_DelSos2users;
        NetManager.getInstance().post(token, url, postParam, defaultNetCallback);
    }
}
