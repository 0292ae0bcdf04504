/*
 * Runs the app's publish tasks: each local file to share becomes a PublishInfo, kept in a map
 * keyed by its path and written to PublishPreference, so a task left unfinished is picked up again
 * when the singleton is next built. A video task uploads its poster and its video file separately,
 * and whichever upload finishes second calls uploadVideo to post the rokk. An image or gif task
 * uploads one file and then posts it, and a video-card task uploads the file and then updates the
 * user's profile through ProfileModel. postRokk and deleteRokk, on success, announce the change
 * with a RokkInfoEvent on the default EventBus. A task leaves the map when its post returns a rokk
 * id, when its upload is cancelled, or once the profile update answers.
 */
package com.cynotro.rokk.homepage.record;

import android.text.TextUtils;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.download.FileUtils;
import com.cynotro.common.util.FileUtil;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.datatype.RokkInfo;
import com.cynotro.rokk.datatype.VideoInfo;
import com.cynotro.rokk.datatype.event.RokkInfoEvent;
import com.cynotro.rokk.profilepage.data.ProfileModel;
import com.cynotro.rokk.profilepage.presenter.ProfileViewModel;
import com.cynotro.rokk.protocol.NetworkSpeedReport;
import com.cynotro.rokk.protocol.rokk.HttpDeleteRokk;
import com.cynotro.rokk.protocol.rokk.HttpPostRokk;
import com.cynotro.rokk.tool.AnalyticsEvents;
import com.cynotro.rokk.tool.FileUploader;
import com.cynotro.rokk.tool.cache.preference.PublishPreference;
import com.cynotro.rokk.tool.listener.CallbackManager2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 发布任务管理
 * type: 0 视频, 1 图片, 2 gif, 3 视频名片
 * state: 0 初始, 1 上传中, 2 上传完成, 3 发布中, 4 发布完成
 * 上传类型: 0 图片, 1 视频, 2 gif
 */
public class PublishManager {

    /**
     * Built lazily by getInstance; building it also restarts the cached tasks.
     */
    private static PublishManager instance = null;
    /**
     * Pending tasks keyed by local file path, the same path each publish method checks for
     * duplicates and removes by; it is reloaded from and saved to PublishPreference as a whole.
     */
    private HashMap<String, PublishInfo> publishInfos;

    /**
     * True while the constructor restarts the cached tasks: the publish methods then go on with
     * the task already in the map instead of refusing it as a duplicate.
     */
    private boolean resuming;

    /**
     * Loads the cached tasks and restarts each one where it stopped, through the method that
     * started it. This runs inside getInstance, so the first caller also starts these network
     * requests. No callback is attached to a restarted task.
     */
    private PublishManager() {
        publishInfos = PublishPreference.getPublishCache();
        if (null == publishInfos) {
            publishInfos = new HashMap<>();
        }

        resuming = true;
        // Iterates over a copy of the values, so the publish methods it calls may change the map
        // without disturbing this loop.
        Iterator<PublishInfo> infoIterator = new ArrayList<>(publishInfos.values()).iterator();
        while (infoIterator.hasNext()) {
            PublishInfo publishInfo = infoIterator.next();
            if (null != publishInfo) {
                // Each cached task goes back to the method that matches its type: 3 to
                // uploadFileTask, 0 to publishVideo, and any other type to publishImage, which
                // reuses the type already stored in the task.
                if (publishInfo.type == 3) {
                    uploadFileTask(publishInfo.filePath, null);
                } else if (publishInfo.type == 0) {
                    publishVideo(publishInfo.filePath, publishInfo.posterPath, publishInfo.videoLength, null);
                } else {
                    publishImage(publishInfo.filePath, null);
                }
            }
        }
        resuming = false;
    }

    /**
     * The second null check inside the lock makes a caller that waited on the lock reuse the
     * instance the first caller built instead of building another.
     */
    public static PublishManager getInstance() {
        if (null == instance) {
            synchronized (PublishManager.class) {
                if (null == instance) {
                    instance = new PublishManager();
                }
            }
        }

        return instance;
    }

    /**
     * True when any pending task has type 3, the video-card upload that uploadFileTask starts;
     * video posts of type 0 don't count.
     */
    public boolean hasVideoTask() {
        Iterator<PublishInfo> infoIterator = publishInfos.values().iterator();
        while (infoIterator.hasNext()) {
            PublishInfo publishInfo = infoIterator.next();
            if (publishInfo.type == 3) {
                return true;
            }
        }
        return false;
    }

    /**
     * Posts an uploaded video: its rokk carries the task's type and content, visibility 1, and a
     * VideoInfo with the uploaded file URL, the length and the current user's id. Only the post's
     * onSuccess is handled; postRokk also reports failures there with an empty id, and finish then
     * leaves the task in the map.
     */
    private void uploadVideo(final PublishInfo info, final PublishCallback callback) {
        RokkInfo rokkInfo = new RokkInfo();
        rokkInfo.type = info.type;
        rokkInfo.content = info.content;
        rokkInfo.visible = 1;

        VideoInfo videoInfo = new VideoInfo();
        videoInfo.resUrl = info.fileUrl;
        videoInfo.length = info.videoLength;
        videoInfo.author = UserAccountManager.getInstance().getUserId();

        rokkInfo.videoInfo = videoInfo;

        // State 3 marks the post as under way; 4 is set only once postRokk answers.
        info.state = 3;
        postRokk(rokkInfo, new PublishCallback() {
            @Override
            public void onStart(String rokkId) {
            }

            @Override
            public void onSuccess(String rokkId, String shareUrl) {
                info.state = 4;
                finish(info, rokkId);
                // Elapsed time counts from the task's startTime, so it covers both uploads and the
                // post; e.g. a start at 10000 ms and an answer at 25000 ms report 15000 ms
                // together with the local file's size.
                long useTime = System.currentTimeMillis() - info.startTime;
                NetworkSpeedReport.reportNetworkSpeed(rokkId, 2, FileUtil.getFileSize(info.filePath), useTime);
                AnalyticsEvents.logUploadVideoTime(useTime);
                if (null != callback) {
                    callback.onSuccess(rokkId, shareUrl);
                }
            }

            @Override
            public void onFailure(String errMsg) {
            }
        });
    }

    /**
     * Finishes a video-card task: the user's videoCardUrl is set locally before the server
     * answers, and the task is removed whether the update succeeds or fails, so a failed update
     * isn't tried again on the next start.
     */
    private void updateVideoCard(final PublishInfo info, final PublishCallback callback) {
        UserAccountManager.getInstance().getUserInfo().videoCardUrl = info.fileUrl;
        ProfileModel.updateVideoCard(info.fileUrl, new ProfileViewModel.ActionCallback() {
            @Override
            public void onSuccess() {
                publishInfos.remove(info.filePath);
                savePublishInfos();
                // Only a successful update tells listeners that the user info changed.
                UserAccountManager.getInstance().notifyUserRefreshed();
            }

            @Override
            public void onFailure() {
                publishInfos.remove(info.filePath);
                savePublishInfos();
            }
        });
    }

    /**
     * A posted task (a rokk id came back) leaves the pending tasks; a failed post (empty id) stays
     * for the next start.
     */
    private void finish(PublishInfo info, String rokkId) {
        if (!TextUtils.isEmpty(rokkId)) {
            publishInfos.remove(info.filePath);
            savePublishInfos();
        }
    }

    /**
     * Writes the whole map; this is what the constructor reads back.
     */
    private void savePublishInfos() {
        PublishPreference.savePublishCache(publishInfos);
    }

    /**
     * Sends one post request. Type 0 needs videoInfo and types 1 and 2 need pictureUrl, checked
     * before any request, so a missing value throws IllegalArgumentException straight to the
     * caller; other types send neither. On success the rokk id is stored into info, the callback
     * hears it first, then a RokkInfoEvent with state 1 goes out and CallbackManager2 listeners
     * are notified. Both error paths call onSuccess with an empty id and share URL and send no
     * event.
     */
    public void postRokk(final RokkInfo info, final PublishCallback callback) {
        HttpPostRokk.PostRokkParam param = new HttpPostRokk.PostRokkParam();
        param.type = info.type;
        param.content = info.content;
        param.visible = info.visible;

        if (info.type == 0) {
            if (null == info.videoInfo) {
                throw new IllegalArgumentException("video info can't be null");
            }
            param.videoInfo = info.videoInfo;
        } else if (info.type == 1 || info.type == 2) {
            if (TextUtils.isEmpty(info.pictureUrl)) {
                throw new IllegalArgumentException("pictureUrl can't be empty");
            }
            param.pictureUrl = info.pictureUrl;
        }

        HttpPostRokk httpPostRokk = new HttpPostRokk();
        httpPostRokk.execute(param, new ResponseListener<HttpPostRokk.ResultData>() {
            @Override
            public void onSuccess(HttpPostRokk.ResultData resultData) {
                Logger.logDebug("resultData.rokkID=" + resultData.rokkID);
                info.rokkID = resultData.rokkID;

                if (null != callback) {
                    callback.onSuccess(resultData.rokkID, resultData.rokkShareUrl);
                }

                RokkInfoEvent event = new RokkInfoEvent(info);
                event.eventState = 1;
                org.greenrobot.eventbus.EventBus.getDefault().post(event);

                CallbackManager2.getInstance().notifyCallbacks();
            }

            @Override
            public void onBizError(int rtn, String msg) {
                Logger.logDebug("rtn =" + rtn + "; msg = " + msg);
                if (null != callback) {
                    callback.onSuccess("", "");
                }
            }

            @Override
            public void onHttpError(int errorCode, String msg) {
                Logger.logDebug("errorCode =" + errorCode + "; msg = " + msg);
                if (null != callback) {
                    callback.onSuccess("", "");
                }
            }
        });
    }

    /**
     * Deletes the rokk named by info.rokkID. Only a successful delete sends a RokkInfoEvent, with
     * state 0, after the callback gets true; a business or HTTP error gives false and no event.
     */
    public void deleteRokk(final RokkInfo info, final DeleteCallback callback) {
        HttpDeleteRokk.DeleteRokkParam param = new HttpDeleteRokk.DeleteRokkParam();
        param.rokkId = info.rokkID;
        HttpDeleteRokk httpDeleteRokk = new HttpDeleteRokk();
        httpDeleteRokk.execute(param, new ResponseListener<BaseType>() {
            @Override
            public void onSuccess(BaseType baseType) {
                if (null != callback) {
                    callback.onResult(true);
                }

                RokkInfoEvent event = new RokkInfoEvent(info);
                event.eventState = 0;
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }

            @Override
            public void onBizError(int rtn, String msg) {
                Logger.logDebug("trn =" + rtn + "; msg = " + msg);
                if (null != callback) {
                    callback.onResult(false);
                }
            }

            @Override
            public void onHttpError(int errorCode, String msg) {
                Logger.logDebug("errorCode =" + errorCode + "; msg = " + msg);
                if (null != callback) {
                    callback.onResult(false);
                }
            }
        });
    }

    /**
     * Starts or resumes the single video-card task for filePath: the file is uploaded as type 1
     * (video) unless a URL is already stored, and the URL then goes to updateVideoCard. Outside
     * the constructor a path already in the map is ignored.
     */
    public void uploadFileTask(final String filePath, final PublishCallback callback) {
        if (!resuming && publishInfos.containsKey(filePath)) {
            Logger.logDebug("task is already exist");
            return;
        }

        //只保留一个视频名片任务，先移除旧的
        final PublishInfo fileInfo;
        if (!publishInfos.containsKey(filePath)) {
            // Only the first other type 3 task is removed and the loop stops right after, because
            // the map is changed directly and its iterator must not be used again; the removal is
            // saved together with the new task below.
            Iterator<PublishInfo> iterator = publishInfos.values().iterator();
            while (iterator.hasNext()) {
                PublishInfo info = iterator.next();
                if (info.type == 3) {
                    publishInfos.remove(info.filePath);
                    break;
                }
            }

            fileInfo = new PublishInfo();
            fileInfo.state = 0;
            fileInfo.type = 3;
            fileInfo.filePath = filePath;
            fileInfo.startTime = System.currentTimeMillis();
            publishInfos.put(filePath, fileInfo);
            savePublishInfos();
        } else {
            fileInfo = publishInfos.get(filePath);
        }

        if (TextUtils.isEmpty(fileInfo.fileUrl)) {
            FileUploader.getInstance().uploadFile(1, filePath, new FileUploader.UploadCallback() {
                @Override
                public void onSuccess(FileUploader.UploadResult result) {
                    if (null != callback) {
                        callback.onFailure(result.url);
                    }

                    // The uploaded file is also copied to the path FileUtils.getDownloadPath
                    // derives from the new URL.
                    String localSaveFilePath = FileUtils.getDownloadPath(result.url);
                    FileUtil.copyFile(filePath, localSaveFilePath, false);

                    // State 2 and the URL are saved before the profile update, so a restart after
                    // this point skips the upload and goes straight to updateVideoCard.
                    fileInfo.fileUrl = result.url;
                    fileInfo.state = 2;
                    savePublishInfos();

                    updateVideoCard(fileInfo, callback);
                }

                @Override
                public void onError(String errMsg) {
                    // A failed upload stays in the map at state 0 and is uploaded again the next
                    // time the manager is built.
                    fileInfo.state = 0;
                }

                @Override
                public void onCancel() {
                    // A cancelled upload drops the task for good.
                    publishInfos.remove(filePath);
                    savePublishInfos();
                }

                @Override
                public void onProgress(long current, long total) {
                    fileInfo.state = 1;
                }
            });
        } else {
            // A URL is already stored, so only the profile update is left.
            fileInfo.state = 2;
            updateVideoCard(fileInfo, callback);
        }
    }

    /**
     * Same as the four-argument form with no callback.
     */
    public void publishVideo(String path, String poster, int videoLength) {
        publishVideo(path, poster, videoLength, null);
    }

    /**
     * Starts or resumes a video post. The poster (upload type 0) and the video (upload type 1)
     * upload side by side, each only if its URL is still missing; each success records and saves
     * its URL and posts only if the other URL is already there, so whichever finishes second calls
     * uploadVideo. Outside the constructor a path already in the map is ignored.
     */
    public void publishVideo(String filePath, String posterPath, int videoLength, final PublishCallback callback) {
        if (!resuming && publishInfos.containsKey(filePath)) {
            Logger.logDebug("task is already exist");
            return;
        }

        final PublishInfo info;
        if (publishInfos.containsKey(filePath)) {
            info = publishInfos.get(filePath);
        } else {
            info = new PublishInfo();
            // The task goes into the map before its fields are filled, and is saved once they all
            // are.
            publishInfos.put(filePath, info);

            info.state = 0;
            info.type = 0;
            info.videoLength = videoLength;
            info.filePath = filePath;
            info.posterPath = posterPath;
            info.startTime = System.currentTimeMillis();
            savePublishInfos();
        }

        final PublishInfo finalInfo = info;
        if (TextUtils.isEmpty(info.posterUrl)) {
            FileUploader.getInstance().uploadFile(0, posterPath, new FileUploader.UploadCallback() {
                @Override
                public void onSuccess(FileUploader.UploadResult result) {
                    if (null != callback) {
                        callback.onStart(result.url);
                    }
                    finalInfo.posterUrl = result.url;
                    savePublishInfos();

                    // An empty fileUrl means the video upload is still running, and its own
                    // success handler will post.
                    if (!TextUtils.isEmpty(finalInfo.fileUrl)) {
                        finalInfo.state = 2;
                        uploadVideo(finalInfo, callback);
                    }
                }

                @Override
                public void onError(String errMsg) {
                    // A failed upload leaves its URL empty, so the next start uploads only that
                    // file again.
                    finalInfo.state = 0;
                }

                @Override
                public void onCancel() {
                    // Cancelling either upload removes the whole task from the map.
                    publishInfos.remove(filePath);
                    savePublishInfos();
                }

                @Override
                public void onProgress(long current, long total) {
                    finalInfo.state = 1;
                }
            });
        }

        if (TextUtils.isEmpty(info.fileUrl)) {
            FileUploader.getInstance().uploadFile(1, filePath, new FileUploader.UploadCallback() {
                @Override
                public void onSuccess(FileUploader.UploadResult result) {
                    if (null != callback) {
                        callback.onFailure(result.url);
                    }
                    finalInfo.fileUrl = result.url;
                    savePublishInfos();

                    if (!TextUtils.isEmpty(finalInfo.posterUrl)) {
                        finalInfo.state = 2;
                        uploadVideo(finalInfo, callback);
                    }
                }

                @Override
                public void onError(String errMsg) {
                    finalInfo.state = 0;
                }

                @Override
                public void onCancel() {
                    publishInfos.remove(filePath);
                    savePublishInfos();
                }

                @Override
                public void onProgress(long current, long total) {
                    finalInfo.state = 1;
                }
            });
        }


        // Both URLs were cached before a restart, so neither upload ran and the post is made here;
        // when only one was cached, the success handler of the other upload posts instead.
        if (!TextUtils.isEmpty(info.fileUrl) && !TextUtils.isEmpty(info.posterUrl)) {
            info.state = 2;
            uploadVideo(info, callback);
        }
    }

    /**
     * Starts or resumes an image post: the file is uploaded, then posted with its URL as
     * pictureUrl. A path ending in "gif" is type 2 and uploads as type 2, any other path is type 1
     * and uploads as type 0; the test is case-sensitive, so "a.GIF" is type 1. Outside the
     * constructor a path already in the map is ignored.
     */
    public void publishImage(final String filePath, final PublishCallback callback) {
        if (!resuming && publishInfos.containsKey(filePath)) {
            Logger.logDebug("task is already exist");
            return;
        }

        final PublishInfo info;
        if (publishInfos.containsKey(filePath)) {
            info = publishInfos.get(filePath);
        } else {
            info = new PublishInfo();
            info.state = 0;
            info.type = filePath.endsWith("gif") ? 2 : 1;
            info.filePath = filePath;
            info.startTime = System.currentTimeMillis();
            publishInfos.put(filePath, info);
            savePublishInfos();
        }

        //上传文件,上传完成后发布
        if (TextUtils.isEmpty(info.fileUrl)) {
            FileUploader.getInstance().uploadFile(filePath.endsWith("gif") ? 2 : 0, filePath,
                    new FileUploader.UploadCallback() {
                        @Override
                        public void onSuccess(FileUploader.UploadResult result) {
                            if (null != callback) {
                                callback.onStart(result.url);
                            }
                            info.state = 2;
                            info.fileUrl = result.url;

                            RokkInfo rokkInfo = new RokkInfo();
                            rokkInfo.type = info.type;
                            rokkInfo.content = info.content;
                            rokkInfo.visible = 1;
                            rokkInfo.pictureUrl = result.url;

                            // State 2 is replaced by 3 at once, since the post starts right after
                            // the upload.
                            info.state = 3;
                            postRokk(rokkInfo, new PublishCallback() {
                                @Override
                                public void onStart(String rokkId) {
                                }

                                @Override
                                public void onSuccess(String rokkId, String shareUrl) {
                                    info.state = 4;
                                    finish(info, rokkId);
                                    if (null != callback) {
                                        callback.onSuccess(rokkId, shareUrl);
                                    }
                                }

                                @Override
                                public void onFailure(String errMsg) {
                                }
                            });
                        }

                        @Override
                        public void onError(String errMsg) {
                            info.state = 0;
                        }

                        @Override
                        public void onCancel() {
                            publishInfos.remove(filePath);
                            savePublishInfos();
                        }

                        @Override
                        public void onProgress(long current, long total) {
                            info.state = 1;
                        }
                    });
        } else {
            // A URL is already stored, so the file is posted without uploading again; finish
            // removes the task once an id comes back.
            RokkInfo rokkInfo = new RokkInfo();
            rokkInfo.type = info.type;
            rokkInfo.content = info.content;
            rokkInfo.visible = 1;
            rokkInfo.pictureUrl = info.fileUrl;

            postRokk(rokkInfo, new PublishCallback() {
                @Override
                public void onStart(String url) {
                }

                @Override
                public void onSuccess(String rokkId, String shareUrl) {
                    finish(info, rokkId);
                }

                @Override
                public void onFailure(String errMsg) {
                }
            });
        }
    }

    /**
     * Feedback for callers of the publish methods: onStart gets the uploaded poster or image URL,
     * and onSuccess gets the rokk id and share URL, or two empty strings when the post failed.
     */
    public interface PublishCallback {
        void onStart(String url);

        void onSuccess(String key, String smallKey);

        void onFailure(String errMsg);
    }

    /**
     * onResult is true only when the delete request succeeded.
     */
    public interface DeleteCallback {
        void onResult(boolean suc);
    }

}
