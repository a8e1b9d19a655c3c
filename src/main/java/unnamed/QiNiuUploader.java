/*
 * Uploads a local file to Qiniu storage in three stages. fetchToken asks the app server for an
 * upload config, the network callback parses it into QiNiuConfigBean, and uploadFile runs on a
 * background executor to read and encode the file and pass the bytes to UploadManager.put. The
 * type argument chooses the remote key prefix and how the file is read. The upload response
 * becomes an UploadResult with a public URL and image size, and every outcome reaches the caller
 * through UploadCallback.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.solrerel.voice.entity.QiNiuConfigBean;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.util.StorageUtils;
import com.solrerel.voice.util.StringChecks;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONObject;

public class QiNiuUploader {
    public static final String TAG = "cz2";

    /**
     * Created lazily; the synchronized getInstance guards the creation.
     */
    public static QiNiuUploader instance;

    /**
     * One UploadManager is shared by every upload made through this uploader.
     */
    public final UploadManager uploadManager;

    public QiNiuUploader() {
        uploadManager = new UploadManager();
    }

    public static synchronized QiNiuUploader getInstance() {
        if (instance == null) {
            instance = new QiNiuUploader();
        }
        return instance;
    }

    /**
     * onError can be called from the background executor thread when reading the file fails.
     */
    public interface UploadCallback {
        void onSuccess(UploadResult result);

        void onError(String message);

        void onProgress(double percent);
    }

    public void fetchToken(ApiCallback callback) {
        // The token path is appended to ApiConfig.apiAddress and posted with a null body. The
        // response goes to the given callback.
        String url = ApiConfig.apiAddress + "/app/file/v1/getQINIUToken";
        HttpHelper.getInstance2().postWithLanguage(TAG, url, null, callback);
    }

    public static class UploadResult {
        public String url;
        public String filePath;
        public int imageWidth;
        public int imageHeight;

        public int getImageWidth() {
            return imageWidth;
        }

        public int getImageHeight() {
            return imageHeight;
        }

        public String getFilePath() {
            return filePath;
        }

        public String getUrl() {
            return url;
        }
    }

    public void upload(Context context, String filePath, UploadCallback callback) {
        // Uploads as type 0, which uploadFile maps to the avatars prefix, using the fixed key
        // string shown.
        uploadWithKey(context, filePath, "YOUR_FILE_ENCRYPTION_KEY", 0, callback);
    }

    public void uploadWithKey(Context context, String filePath, String secretKey, int type, UploadCallback callback) {
        fetchToken(new DefaultNetCallback(context) {
            @Override
            public void onBusinessResult(int code, String message, String token,
                                         long timestamp, String data) {
                QiNiuConfigBean configBean = (QiNiuConfigBean) JsonUtil.parseBean(data, QiNiuConfigBean.class);
                // A missing config or a blank token stops the flow before any file is read, and a
                // fixed message is reported through onError.
                if (configBean == null || StringChecks.isBlank(configBean.getToken())) {
                    callback.onError("上传异常");
                    return;
                }
                startUpload(QiNiuUploader.this, context, filePath, type, secretKey, configBean, callback);
            }

            @Override
            public void handleError(int code, String msg) {
                callback.onError(msg);
            }
        });
    }

    public static void startUpload(QiNiuUploader qiNiuUploader, Context context, String filePath, int type,
                                    String secretKey, QiNiuConfigBean configBean, UploadCallback callback) {
        qiNiuUploader.uploadInBackground(context, filePath, type, secretKey, configBean, callback);
    }

    public final void uploadInBackground(Context context, String filePath, int type, String secretKey,
                                    QiNiuConfigBean configBean, UploadCallback callback) {
        AppExecutors.getInstance().backgroundExecutor().execute(() -> uploadFile(type, configBean, filePath,
                context, secretKey, callback));
    }

    public final void uploadFile(int type, QiNiuConfigBean configBean, String filePath,
                            Context context, String secretKey, UploadCallback callback) {
        String path;

        // For example, type 1 gives "Android/conversations/" followed by the request id. Any type
        // other than 0, 1 or 2 gives an empty prefix, so the key is the bare id.
        switch (type) {
            case 1 -> path = "Android/conversations/";
            case 2 -> path = "Android/video/";
            case 0 -> path = "Android/avatars/";
            default -> path = "";
        }
        String fileKey = path + StringChecks.createRequestId();
        String token = configBean.getToken();
        byte[] content;
        // For type 2 the file is streamed from its URI in chunks. Every other type is read in one
        // call to StorageUtils.readUriBytes, which receives the key.
        if (type == 2) {
            content = null;
            InputStream inputStream = null;
            try {
                Uri fileUri = StorageUtils.parseUri(filePath);
                ContentResolver resolver = context.getContentResolver();
                inputStream = resolver.openInputStream(fileUri);
                if(inputStream != null) {
                    int index = 0, len;
                    // After the first chunk, enc grows by one copy per chunk, so it ends as the
                    // first chunk's XOR output followed by every later byte read. Chunk sizes are
                    // whatever read returns, at most 2048.
                    byte[] buf = new byte[2048], enc = null;
                    while((len = inputStream.read(buf)) != -1) {
                        // only the first chunk is encrypted, the rest is appended as is
                        if(index == 0) {
                            // copyOf trims buf to len, so the XOR receives only the bytes actually
                            // read.
                            enc = ByteXorCipher.xor(Arrays.copyOf(buf, len), secretKey.getBytes(StandardCharsets.UTF_8));
                            if(enc == null) {
                                callback.onError("file encryption failed.");
                                return;
                            }
                        } else {
                            int pre = enc.length;
                            enc = Arrays.copyOf(enc, pre + len);
                            System.arraycopy(buf, 0, enc, pre, len);
                        }
                        ++index;
                    }
                    inputStream.close();
                    content = enc;
                }
            } catch (Exception e) {
                LogUtils.log(e.toString());
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        } else {
            content  = StorageUtils.readUriBytes(context, secretKey, filePath);
        }
        // A failed read, a null stream or an empty file all end here, and the upload is skipped.
        if (content == null || content.length == 0) {
            callback.onError("file encryption failed.");
            return;
        }
        // The completion handler receives the key, ResponseInfo and JSON response. The progress
        // handler receives the key and the percent.
        uploadManager.put(content, fileKey, token, (key, info, res) -> {
            onUploadComplete(configBean, fileKey, callback, key, info, res);
        }, new UploadOptions(null, null, false, (key, percent) -> {
            reportProgress(callback, key, percent);
        }, null));
    }

    public final void onUploadComplete(QiNiuConfigBean configBean, String fileKey, UploadCallback callback,
                                  String key, ResponseInfo info, JSONObject res) {
        // On failure the error text from ResponseInfo goes to onError and is then logged.
        if (info.isOK()) {
            UploadResult result = buildResult(configBean, res, fileKey);
            callback.onSuccess(result);
        } else {
            callback.onError(info.error);
            LogUtils.log("upload error: " + info.error);
        }
    }

    public static void reportProgress(UploadCallback callback, String key, double percent) {
        if (callback != null) {
            callback.onProgress(percent);
        }
    }

    public final UploadResult buildResult(QiNiuConfigBean configBean, JSONObject res, String fileKey) {
        UploadResult result = new UploadResult();
        String linkUrl = configBean.getQiniuLinkUrl();
        String cdnUrl = configBean.getQiniuCDNUrl();
        // A non-blank CDN URL is used; otherwise the link URL is used. The file key is appended
        // with no separator. For example, a blank CDN URL and link base B give B +
        // "Android/avatars/" + id.
        String resultUrl = (StringChecks.isBlank(cdnUrl) ? linkUrl : cdnUrl) + fileKey;
        result.url = resultUrl;
        result.filePath = fileKey;
        try {
            // If parsing fails or imgW or imgH cannot be read, the error is logged and the
            // remaining sizes stay 0, while the URL is still returned.
            JsonMap map = JsonUtil.parseMap(res.toString());
            result.imageWidth = map.getInt("imgW");
            result.imageHeight = map.getInt("imgH");
        } catch (Exception e) {
            LogUtils.log(e.toString());
        }
        return result;
    }
}
