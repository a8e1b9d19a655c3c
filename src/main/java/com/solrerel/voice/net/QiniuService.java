/*
 * Uploads data to Qiniu cloud storage in two network steps: it first asks the app server for an
 * upload token and base URLs, then hands the data to one shared UploadManager with that token and
 * a locally made file key. Each of the three upload overloads (path string, byte array, File) runs
 * this chain inside the server callback. The storage completion handler turns the storage response
 * into a QiniuFileBean through parseQiniuImage before calling the caller's DefaultQiniuCallback.
 * The service is a lazily made singleton, and its UploadManager is created once in the private
 * constructor.
 */
package com.solrerel.voice.net;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.constants.AppConfig;
import com.solrerel.voice.entity.QiNiuConfigBean;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.net.base.NetCallback;
import com.solrerel.voice.net.base.NetManager;
import com.solrerel.voice.util.LogUtils;
import com.solrerel.voice.util.StringUtil;
import unnamed.ToastUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class QiniuService {

    /**
     * Query suffixes for a stored image URL, each carrying a width and a height for Qiniu's
     * imageView2 processing.
     */
    public final static String IMAGEVIEW2_200_200 = "?imageView2/0/w/200/h/200";
    public final static String IMAGEVIEW2_300_300 = "?imageView2/0/w/300/h/300";
    public final static String IMAGEVIEW2_400_400 = "?imageView2/0/w/400/h/400";
    public final static String IMAGEVIEW2_600_600 = "?imageView2/0/w/600/h/600";
    public final static String IMAGEVIEW2_800_800 = "?imageView2/0/w/800/h/800";
    /**
     * This suffix carries width 250 and height 157.
     */
    public final static String IDCARD_IMAGEVIEW2_250_210 = "?imageView2/0/w/250/h/157";
    public final static String IDCARD_IMAGEVIEW2_1000_630 = "?imageView2/0/w/1000/h/630";

    /**
     * Set by the first getInstance call; the constructor also fills the static uploadManager, so
     * neither exists before that call.
     */
    private static QiniuService instance = null;
    private final static String TAG = QiniuService.class.getSimpleName();
    /**
     * Built from AppConfig.API_SERVER_ADDR when the singleton is made.
     */
    final String Url_Get_Qiniu_Config = AppConfig.API_SERVER_ADDR + "/app/file/v1/getQINIUToken";
    private static UploadManager uploadManager = null;

    private QiniuService() {
        uploadManager = new UploadManager();
    }

    /**
     * Both nested blocks lock the same class monitor, so the instance is made once and every
     * caller gets that same object.
     */
    public static QiniuService getInstance() {
        synchronized (QiniuService.class) {
            synchronized (QiniuService.class) {
                if (instance == null) {
                    instance = new QiniuService();
                }
                return instance;
            }

        }
    }

    /**
     * Caller-side result listener: success gets the parsed bean, fail gets a server or storage
     * error text or a fixed message, and progress is called only by the path-string upload.
     */
    public interface DefaultQiniuCallback {
        void success(QiniuFileBean qiniuFileBean);

        void progress(double percent);

        void fail(String msg);
    }

    /**
     * 获取七牛token， 以及一些配置
     *
     * @param tag
     * @param token
     * @param callBack
     */
    public void getQiNiuConfig(String tag, String token, NetCallback callBack) {
        // The request carries no parameters; the token is handed to post.
        Map<String, String> post_param = new HashMap<>();
        // callBack receives the server's reply, whose content is read as a QiNiuConfigBean by the
        // upload methods.
        NetManager.getInstance().post(token, Url_Get_Qiniu_Config, post_param, callBack);
    }

    /**
     * Uploads through the String overload of UploadManager.put; it is the only overload here that
     * passes progress to the caller, and a failed config request reaches the caller through
     * failCallback.
     */
    public void upload(final String uploadData, final Context mContext, final DefaultQiniuCallback qiniuCallback) {

        // The app-wide login token authenticates the config request; the storage upload token
        // comes later from the reply.
        String token = EvdenexIMApp.getInstance().token;
        getQiNiuConfig(TAG, token, new DefaultNetCallback(mContext) {
            @Override
            public void successCallback(int code, String serMsg, String cn, long timestam, String content) {
                super.successCallback(code, serMsg, cn, timestam, content);
                /**注意：这里可能需要判断code == 100 情况*/
                String dataStr = content;
                final QiNiuConfigBean qiniu = JSONObject.parseObject(dataStr, QiNiuConfigBean.class);
                // Content that does not parse to a bean with a non-empty token ends the flow with
                // a fixed failure text and no upload.
                if (qiniu != null && !StringUtil.isEmpty(qiniu.getToken())) {
                    String uploadToken = qiniu.getToken();
                    // The same key names the stored object and is appended to the base URL in
                    // parseQiniuImage, so the returned url points at this upload; the key handed
                    // back to complete is not used.
                    final String fileKey = StringUtil.getFileKey();
                    uploadManager.put(uploadData, fileKey, uploadToken,
                            new UpCompletionHandler() {
                                @Override
                                public void complete(String k, ResponseInfo info, org.json.JSONObject response) {
                                    // Only an OK response is parsed into a bean; any other outcome
                                    // passes the library's error text to fail.
                                    if (info.isOK()) {
                                        QiniuFileBean parseImage = parseQiniuImage(qiniu, response, fileKey);
                                        qiniuCallback.success(parseImage);
                                    } else {
                                        qiniuCallback.fail(info.error);
                                    }
                                }
                            },
                            new UploadOptions(null, null, false,
                                    new UpProgressHandler() {
                                        // Each progress report for the key is logged, then
                                        // forwarded when a callback was given.
                                        public void progress(String key, double percent) {
                                            LogUtils.i(key + ": " + percent);
                                            if (qiniuCallback != null) {
                                                qiniuCallback.progress(percent);
                                            }
                                        }
                                    }, null));
                } else {
                    qiniuCallback.fail("上传异常");
                }

            }

            @Override
            public void failCallback(int code, String msg) {
                // A failed config request ends the upload before any storage call is made.
                qiniuCallback.fail(msg);
            }
        });
    }

    /**
     * Same chain for an in-memory byte array, but only a reply code of 100 leads to an upload. Any
     * other code shows serMsg as a toast and leaves qiniuCallback uncalled, and no progress is
     * reported because no UploadOptions are given.
     */
    public void upload(final byte[] uploadData, final Context mContext, final DefaultQiniuCallback qiniuCallback) {

        String token = EvdenexIMApp.getInstance().token;
        getQiNiuConfig(TAG, token, new DefaultNetCallback(mContext) {
            @Override
            public void successCallback(int code, String serMsg, String cn, long timestam, String content) {
                super.successCallback(code, serMsg, cn, timestam, content);
                if (code == 100) {
                    String dataStr = content;
                    final QiNiuConfigBean qiniu = JSONObject.parseObject(dataStr, QiNiuConfigBean.class);
                    if (qiniu != null && !StringUtil.isEmpty(qiniu.getToken())) {
                        String uploadToken = qiniu.getToken();
                        final String fileKey = StringUtil.getFileKey();
                        uploadManager.put(uploadData, fileKey, uploadToken,
                                new UpCompletionHandler() {
                                    @Override
                                    public void complete(String k, ResponseInfo info, org.json.JSONObject response) {
                                        if (info.isOK()) {
                                            QiniuFileBean parseImage = parseQiniuImage(qiniu, response, fileKey);
                                            qiniuCallback.success(parseImage);

                                        } else {
                                            qiniuCallback.fail(info.error);
                                        }
                                    }

                                }, null);
                    } else {
                        // A missing or empty token reports the app's localized upload-failure
                        // string.
                        qiniuCallback.fail(mContext.getString(R.string.str_upload_fail_txt));
                    }
                } else {
                    ToastUtil.show(mContext, serMsg);
                }
            }

            @Override
            public void preRequest() {
                super.preRequest();
            }
        });
    }


    /**
     * Same flow as the byte-array upload, streaming a File instead; on a missing token it reports
     * the same fixed text as the path-string upload.
     */
    public void upload(final File file, final Context mContext, final DefaultQiniuCallback qiniuCallback) {

        String token = EvdenexIMApp.getInstance().token;
        getQiNiuConfig(TAG, token, new DefaultNetCallback(mContext) {
            @Override
            public void successCallback(int code, String serMsg, String cn, long timestam, String content) {
                super.successCallback(code, serMsg, cn, timestam, content);
                if (code == 100) {
                    String dataStr = content;
                    final QiNiuConfigBean qiniu = JSONObject.parseObject(dataStr, QiNiuConfigBean.class);
                    if (qiniu != null && !StringUtil.isEmpty(qiniu.getToken())) {
                        String uploadToken = qiniu.getToken();
                        final String fileKey = StringUtil.getFileKey();
                        uploadManager.put(file, fileKey, uploadToken,
                                new UpCompletionHandler() {
                                    @Override
                                    public void complete(String k, ResponseInfo info, org.json.JSONObject response) {
                                        if (info.isOK()) {
                                            QiniuFileBean parseImage = parseQiniuImage(qiniu, response, fileKey);
                                            qiniuCallback.success(parseImage);

                                        } else {
                                            qiniuCallback.fail(info.error);
                                        }
                                    }

                                }, null);

                    } else {
                        qiniuCallback.fail("上传异常");
                    }
                } else {
                    ToastUtil.show(mContext, serMsg);
                }
            }

            @Override
            public void preRequest() {
                super.preRequest();
            }
        });
    }

    /**
     * Builds the result bean from the storage response, reading key, imgW, imgH and then url in
     * that order. A missing field throws JSONException, which is printed and swallowed, so later
     * fields stay unset; e.g. a response without imgW yields a bean with its key but width 0,
     * height 0 and url null. fsize and hash are never filled here.
     */
    private QiniuFileBean parseQiniuImage(QiNiuConfigBean qiniuConfig, org.json.JSONObject info, String fileKey) {
        QiniuFileBean qiniuFileBean = new QiniuFileBean();
        String qiniuLinkUrl = qiniuConfig.getQiniuLinkUrl();
        String qiniuCDNUrl = qiniuConfig.getQiniuCDNUrl();
        try {
            qiniuFileBean.setKey(info.getString("key"));
            qiniuFileBean.setImgW(info.getInt("imgW"));
            qiniuFileBean.setImgH(info.getInt("imgH"));
            // The CDN base wins when non-empty, else the link base; e.g. CDN empty, link base "L/"
            // and key "k1" give url "L/k1". No separator is added, so the base must already end
            // the way the URL needs before the key.
            String publicUrl = StringUtil.isEmpty(qiniuCDNUrl) ? qiniuLinkUrl : qiniuCDNUrl;

            qiniuFileBean.setUrl(publicUrl + fileKey);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return qiniuFileBean;
    }

    /**
     * 封装上传文件的结果对象
     */
    public class QiniuFileBean {
        /**
         * QiniuFileBean is an inner class, so each bean is tied to a QiniuService instance; key
         * holds the stored object name from the storage response.
         */
        String key;
        int imgW;
        int imgH;
        /**
         * fsize and hash have setters, but parseQiniuImage leaves them at 0 and null.
         */
        int fsize;
        String hash;
        /**
         * Full public URL: the chosen base URL followed by the file key.
         */
        String url;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public int getImgH() {
            return imgH;
        }

        public void setImgH(int imgH) {
            this.imgH = imgH;
        }

        public int getImgW() {
            return imgW;
        }

        public void setImgW(int imgW) {
            this.imgW = imgW;
        }

        public int getFsize() {
            return fsize;
        }

        public void setFsize(int fsize) {
            this.fsize = fsize;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getHash() {
            return hash;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }
    }

}
