package com.cynotro.rokk.tool;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.AbortMultipartUploadRequest;
import com.amazonaws.services.s3.model.CompleteMultipartUploadRequest;
import com.amazonaws.services.s3.model.CompleteMultipartUploadResult;
import com.amazonaws.services.s3.model.InitiateMultipartUploadRequest;
import com.amazonaws.services.s3.model.InitiateMultipartUploadResult;
import com.amazonaws.services.s3.model.PartETag;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.amazonaws.services.s3.model.UploadPartRequest;
import com.amazonaws.services.s3.model.UploadPartResult;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.JsonUtil;
import com.cynotro.common.tool.ThreadPoolManager;
import com.cynotro.common.util.FileUtil;
import com.cynotro.common.util.ResourceUtil;
import com.cynotro.rokk.R;
import com.cynotro.rokk.tool.cache.preference.ConfigPreference;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description: 上传文件的帮助类
 */
public class FileUploader {
    /**
     * Same values as UploadResult.STATUS_*. notifyResult compares a status against these
     * constants.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_ERROR = 1;
    public static final int RESULT_CANCEL = 2;

    private static final String DATA_KEY = "rokkdata";
    private static final String HEAD_IMAGE_KEY = "headimage";

    public static class UploadResult {
        public static final int STATUS_SUCCESS = 0;
        public static final int STATUS_ERROR = 1;
        public static final int STATUS_CANCEL = 2;

        public int status;
        public String url;
        public String errorMessage;

        /**
         * The default is error, so a success must be set explicitly.
         */
        public UploadResult() {
            this.status = STATUS_ERROR;
        }

        public UploadResult(int status) {
            this.status = status;
        }

        public UploadResult(int status, String url) {
            this.status = status;
            this.url = url;
        }

        public UploadResult(int status, String url, String errorMessage) {
            this.status = status;
            this.url = url;
            this.errorMessage = errorMessage;
        }
    }

    public interface UploadCallback {
        void onSuccess(UploadResult rlt);

        void onError(String msg);

        void onCancel();

        void onProgress(long current, long total);
    }

    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes. Files up to this size use one PUT, larger ones use
     * multipart. For example, a 12 MB file goes up in parts of 5, 5 and 2 MB.
     */
    private static final int PART_SIZE = 5 * 1024 * 1024; // 默认5M

    private static FileUploader instance;

    private Handler mainHandler;

    private HashMap<String, ArrayList<UploadCallback>> callbacks;

    /**
     * Fallbacks used when the config preference holds no value; read once when the instance is
     * created.
     */
    private final String accessKey = NativeKeyConfig.getAccessKey();
    private final String secretKey = NativeKeyConfig.getSecretKey();

    private FileUploader() {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.callbacks = new HashMap<>();
    }

    public static FileUploader getInstance() {
        if (instance == null) {
            synchronized (UploadResult.class) {
                if (instance == null) {
                    instance = new FileUploader();
                }
            }
        }

        return instance;
    }

    /**
     * Callbacks run on the main thread and are looked up at delivery time. Success and cancel drop
     * every listener for the path. Error keeps them so a later uploadFile for the same path
     * reaches them again.
     */
    private void notifyResult(final String filePath, final UploadResult result) {
        Logger.logDebug("result=" + JsonUtil.toJson(result));

        mainHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<UploadCallback> list = callbacks.get(filePath);
                        // 没有注册监听时无需通知
                        if (list == null) {
                            return;
                        }
                        if (result.status == RESULT_SUCCESS) {
                            for (UploadCallback cb : list) {
                                cb.onSuccess(result);
                            }
                            list.clear();
                            callbacks.remove(filePath);
                        } else if (result.status == RESULT_CANCEL) {
                            for (UploadCallback cb : list) {
                                cb.onCancel();
                            }
                            list.clear();
                            callbacks.remove(filePath);
                        } else {
                            // 出错时不移除监听
                            for (UploadCallback cb : list) {
                                cb.onError(result.errorMessage);
                            }
                        }
                    }
                }
        );
    }

    private void submitUpload(String key, String filePath) {
        UploadTask task = new UploadTask(key, filePath);
        ThreadPoolManager.getPool().execute(task);
    }

    /**
     * A missing file is reported synchronously on the caller's thread and nothing is submitted.
     * The same callback is never added twice. Every call submits a new task, even while one for
     * the same path is running. DATA_KEY is passed on as the bucket name.
     */
    public void uploadFile(final int userId, String filePath, UploadCallback callback) {
        if (!FileUtil.exists(filePath)) {
            Logger.logDebug("file is not exist : filePath=" + filePath);
            if (callback != null) {
                callback.onError(ResourceUtil.getString(R.string.publish_fail));
            }
            return;
        }

        if (callback != null) {
            if (!this.callbacks.containsKey(filePath)) {
                ArrayList<UploadCallback> list = new ArrayList<>();
                list.add(callback);
                this.callbacks.put(filePath, list);
            } else {
                ArrayList<UploadCallback> list = this.callbacks.get(filePath);
                if (!list.contains(callback)) {
                    list.add(callback);
                }
            }
        }

        submitUpload(DATA_KEY, filePath);
    }

    public void cancelUpload(String filePath) {

    }

    /**
     * Empty paths and null callbacks are ignored; a callback already in the list is not added
     * again.
     */
    public void addListener(final String filePath, UploadCallback callback) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        if (callback == null) {
            return;
        }

        if (!this.callbacks.containsKey(filePath)) {
            ArrayList<UploadCallback> list = new ArrayList<>();
            list.add(callback);
            this.callbacks.put(filePath, list);
        } else {
            ArrayList<UploadCallback> list = this.callbacks.get(filePath);
            if (!list.contains(callback)) {
                list.add(callback);
            }
        }
    }

    /**
     * The list stays in the map even when empty, so a later result for the path notifies no one.
     */
    public void removeListener(final String filePath, UploadCallback callback) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        if (callback == null) {
            return;
        }

        if (this.callbacks.containsKey(filePath)) {
            ArrayList<UploadCallback> list = this.callbacks.get(filePath);
            if (list.contains(callback)) {
                list.remove(callback);
            }
        }
    }

    /**
     * key is the bucket name; the object key is always the file name.
     */
    private class UploadTask implements Runnable {
        String key;
        String filePath;

        UploadTask(String key, String filePath) {
            this.key = key;
            this.filePath = filePath;
        }

        /**
         * Parts are numbered from 1. partSize only shrinks, so only the last part can be shorter
         * than PART_SIZE. A failure in initiateMultipartUpload happens outside the try and is
         * reported by run().
         */
        private void uploadMultipart(AmazonS3Client s3Client, File file, ProgressListener listener) {
            String key = file.getName();
            List<PartETag> partETags = new ArrayList<>();

            InitiateMultipartUploadRequest initRequest =
                    new InitiateMultipartUploadRequest(this.key, key);
            InitiateMultipartUploadResult initResult =
                    s3Client.initiateMultipartUpload(initRequest);
            initRequest.setGeneralProgressListener(listener);

            long contentLength = file.length();
            long filePosition = 0;

            int i = 1;
            long partSize = PART_SIZE;

            try {
                while (filePosition < contentLength) {
                    partSize = Math.min(partSize, (contentLength - filePosition));

                    UploadPartRequest uploadRequest = new UploadPartRequest()
                            .withBucketName(this.key)
                            .withKey(key)
                            .withUploadId(initResult.getUploadId())
                            .withPartNumber(i)
                            .withFileOffset(filePosition)
                            .withFile(file)
                            .withPartSize(partSize);

                    UploadPartResult uploadResult = s3Client.uploadPart(uploadRequest);
                    partETags.add(uploadResult.getPartETag());
                    // The next part starts right after this one; the loop ends when the offset
                    // reaches the file length.
                    filePosition += partSize;
                    i++;
                }

                // Complete the multipart upload
                CompleteMultipartUploadRequest completionRequest = new
                        CompleteMultipartUploadRequest(this.key,
                        key,
                        initResult.getUploadId(),
                        partETags);
                CompleteMultipartUploadResult completionResult = s3Client.completeMultipartUpload(completionRequest);
                Logger.logDebug("result=" + JsonUtil.toJson(completionResult));

                // Multipart success is reported here, using the URL returned by the completion
                // call.
                UploadResult rlt = new UploadResult();
                rlt.status = RESULT_SUCCESS;
                rlt.url = completionResult.getLocation();

                notifyResult(filePath, rlt);

            } catch (Exception e) {
                Logger.logException(e);
                // Aborting discards the parts already uploaded. If the abort itself throws, run()
                // reports the error instead.
                s3Client.abortMultipartUpload(new AbortMultipartUploadRequest(this.key, key, initResult.getUploadId()));
                notifyResult(filePath, new UploadResult(RESULT_ERROR, "", e.getMessage()));
            }
        }

        @Override
        public void run() {
            try {
                final long startTime = System.currentTimeMillis();

                final File file = new File(filePath);
                ClientConfiguration configuration = new ClientConfiguration();
                configuration.setProtocol(Protocol.HTTPS);
                // Read on every request, so a key changed in ConfigPreference applies without
                // recreating the client.
                AWSCredentials credentials = new AWSCredentials() {
                    @Override
                    public String getAWSAccessKeyId() {
                        String val = ConfigPreference.getConfigValue(ConfigPreference.ConfigKey.ACCESS_KEY);
                        return val == null ? accessKey : val;
                    }

                    @Override
                    public String getAWSSecretKey() {
                        String val = ConfigPreference.getConfigValue(ConfigPreference.ConfigKey.SECRECT_KEY);
                        return val == null ? secretKey : val;
                    }
                };
                final AmazonS3Client client = new AmazonS3Client(credentials, configuration);
                // the stand-in server (-Drokk.server, as in ApiUrls) also serves S3, by path
                String server = System.getProperty("rokk.server");
                if (!TextUtils.isEmpty(server)) {
                    client.setEndpoint(server);
                    client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
                }

                ProgressListener listener = new ProgressListener() {
                    @Override
                    public void progressChanged(ProgressEvent progressEvent) {
                        int eventCode = progressEvent.getEventCode();
                        Logger.logDebug("eventCode=" + eventCode);

                        // Single-PUT success is reported from here, with the URL built from bucket
                        // and file name. STARTED_EVENT_CODE is ignored.
                        switch (eventCode) {
                            case ProgressEvent.STARTED_EVENT_CODE:
                                break;
                            case ProgressEvent.COMPLETED_EVENT_CODE:
                                long consumeTime = System.currentTimeMillis() - startTime;
                                Logger.logDebug("comsumeTime = " + consumeTime);

                                UploadResult rlt = new UploadResult();
                                rlt.status = RESULT_SUCCESS;
                                rlt.url = client.getUrl(key, file.getName()).toString();

                                notifyResult(filePath, rlt);

                                break;
                            case ProgressEvent.FAILED_EVENT_CODE:
                                notifyResult(filePath, new UploadResult(RESULT_ERROR, "", ""));
                                break;
                            case ProgressEvent.CANCELED_EVENT_CODE:
                                notifyResult(filePath, new UploadResult(RESULT_CANCEL));
                                break;

                            default:
                                Logger.logDebug("progressEvent.getEventCode()=" + progressEvent.getEventCode());
                                break;
                        }
                    }
                };


                Logger.logDebug("File.length()=" + file.length() / 1024f / 1024f);

                // A file of exactly PART_SIZE still takes the single PUT.
                if (file.length() <= PART_SIZE) {
                    // 这里的key指的是文件名
                    PutObjectRequest por = new PutObjectRequest(this.key, file.getName(), file);
                    por.setGeneralProgressListener(listener);
                    PutObjectResult result = client.putObject(por);
                    Logger.logDebug("result=" + JsonUtil.toJson(result));
                } else {
                    uploadMultipart(client, file, listener);
                }
            } catch (Exception e) {
                // Any exception outside the multipart try, including from initiate and abort, is
                // reported as an error with its message.
                Logger.logException(e);
                notifyResult(filePath, new UploadResult(RESULT_ERROR, "", e.getMessage()));
            }
        }
    }
}
