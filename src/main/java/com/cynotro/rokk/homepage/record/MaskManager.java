/*
 * Keeps the app's mask catalog: masks whose zip resources are unpacked on disk, an index of masks
 * by ID, and the download progress of each resource URL. Construction loads the cached masks from
 * MaskInfoTable on a pool thread and unpacks each one. fetchMaskList indexes a server category and
 * hands it to loadMasksAndNotify, which unpacks the masks on a pool thread and posts the list to
 * the UI handler. loadMask reuses an existing zip or calls downloadMask, which checks the MD5 when
 * one is given, unpacks, and reports 100 or -1. unpackMask parses animations.json, marks the mask
 * ready and lists it, and deleteMask undoes this.
 */
package com.cynotro.rokk.homepage.record;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cynotro.common.config.CachePaths;
import com.cynotro.common.config.DebugFlags;
import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.download.DownloadListener2;
import com.cynotro.common.download.DownloadManager;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.common.tool.ThreadPoolManager;
import com.cynotro.common.util.AssetBitmapUtils;
import com.cynotro.common.util.DeviceIdUtil;
import com.cynotro.common.util.FileUtil;
import com.cynotro.common.util.Md5Util;
import com.cynotro.common.util.ZipUtil;
import com.cynotro.common.view.ToastUtil;
import com.cynotro.rokk.R;
import com.cynotro.rokk.datatype.AnimationInfo;
import com.cynotro.rokk.datatype.FaceShapeInfo;
import com.cynotro.rokk.datatype.MaskInfo;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.protocol.HttpGetMaskList;
import com.cynotro.rokk.tool.analytics.EventLogger;
import com.cynotro.rokk.tool.cache.preference.GuidePreference;
import com.cynotro.rokk.tool.cache.table.MaskInfoTable;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 文件描述：面具管理类
 */
public class MaskManager {

    /**
     * Monitor for maskList and maskById in addMaskToList, loadCachedMasks, indexMasks and the
     * hand-off in fetchMaskList; getInstance locks on the class instead.
     */
    private static final byte[] lock = new byte[1];

    private static MaskManager instance = null;

    /**
     * Last reported percentage per resource URL, written by the download listener and read by
     * getProgress; the entry is removed once a download completes, reports a negative state, or is
     * found already on disk with its animations loaded.
     */
    private HashMap<String, Integer> downloadProgress = new HashMap<>();

    /**
     * Masks whose resources have been unpacked, in the order addMaskToList builds; a mask whose
     * maskID is already present is never added twice.
     */
    private List<MaskInfo> maskList = new ArrayList<>();
    /**
     * Every mask seen from the server or the cache, keyed by maskID; a later mask with the same ID
     * replaces the earlier entry, and deleteMask also clears the resource fields of the indexed
     * copy.
     */
    private HashMap<String, MaskInfo> maskById = new HashMap<>();



    /**
     * Lazy double-checked creation; the first call also starts loading the cached masks in the
     * background, so getMaskList can still be empty right after this returns.
     */
    public static MaskManager getInstance() {
        if(instance == null) {
            synchronized (MaskManager.class) {
                if(instance == null) {
                    instance = new MaskManager();
                }
            }
        }
        return instance;
    }

    private MaskManager() {
        loadCachedMasks();
    }

    /**
     * Receives 0 at start, then up to 99 while downloading, 99 again when the transfer ends, and
     * finally 100 once the mask is checked and unpacked; -1 follows a failed check or unpack, and
     * other negative values come straight from a negative download state.
     */
    public interface ProgressCallback {
        public void onProgress(int progress);
    }

    public interface MaskListCallback {
        public void onMasksLoaded(List<MaskInfo> result);
    }

    /**
     * A folder starting with "/" is read from the file system and anything else from the app
     * assets; for example "masks/cat" reads the asset masks/cat/faceshape.glsl. The points string
     * is stored unchanged.
     */
    public static FaceShapeInfo createFaceShapeInfo(String faceShapePoints, String resFolder) {
        boolean assetRes = false;
        if (resFolder.startsWith("/")) {
            assetRes = false;
        } else {
            assetRes = true;
        }

        FaceShapeInfo faceShapeInfo = new FaceShapeInfo();
        faceShapeInfo.faceShapePoints = faceShapePoints;
        if (assetRes) {
            faceShapeInfo.faceShapeFsh = AssetBitmapUtils.readAsset(resFolder + "/faceshape.glsl");
        } else {
            faceShapeInfo.faceShapeFsh = FileUtil.readText(resFolder + "/faceshape.glsl");
        }
        return faceShapeInfo;
    }

    /**
     * 开始下载一个mask资源
     * @param mask
     */
    private void downloadMask(final MaskInfo mask, final ProgressCallback callback) {
        // The URL is the key in downloadProgress, and the path is the zip that onComplete hashes
        // and unpacks.
        final String resUrl = mask.resUrl;
        final String cachePath = mask.getMaskCachePath();
        DownloadManager.getInstance().startDownload(resUrl, cachePath,
                false, new DownloadListener2() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onComplete() {
                // 校验和解压完成前先显示99%
                callback.onProgress(99);
                // The entry is dropped before checking, so getProgress returns -1 during the MD5
                // check and unpack.
                downloadProgress.remove(resUrl);

                // Hashing and unzipping run on a pool thread, and the final 100 or -1 is posted to
                // the UI handler.
                ThreadPoolManager.getPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        // 验证MD5
                        String hashValue = Md5Util.fileMd5(new File(cachePath));
                        // An empty expected hash skips verification; otherwise the comparison
                        // ignores case, and a null result from fileMd5 counts as a mismatch.
                        if (TextUtils.isEmpty(mask.hashCode) || (hashValue != null && hashValue
                                .equalsIgnoreCase(mask.hashCode))) {
                            // 解压得mask
                            unpackMask(mask);
                            // Success is judged by the unpacked folder existing, because
                            // unpackMask returns nothing and, on an unzip error, deletes both the
                            // folder and the zip.
                            final boolean unpacked = FileUtil.dirExists(mask.getResFolder());

                            BaseActivity.getUIHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // 绘制下载结果状态
                                    callback.onProgress(unpacked ? 100 : -1);
                                }
                            });
                        } else {
                            if (DebugFlags.debugEnabled) {
                                ToastUtil.showToast("file download failed : " + mask.name, BaseActivity.getUIHandler());
                            }

                            Logger.logError("file download failed : " + cachePath);
                            // Deleting the zip makes the next loadMask call download it again
                            // instead of reusing it.
                            FileUtil.deleteFile(cachePath);
                            BaseActivity.getUIHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // a negative progress shows the download icon again
                                    callback.onProgress(-1);
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onProgress(long current, long total) {
                Logger.logDebug("total=" + total + "; current=" + current);

                // 100 is kept for the mask checked and unpacked (onComplete shows 99 until then)
                int iProgress = (int) Math.min(99, current * 100 / total);
                // For example, 512 of 1024 bytes gives 512*100/1024 = 50; 1024 of 1024 gives 100,
                // which is capped to 99.
                callback.onProgress(iProgress);
                downloadProgress.put(resUrl, iProgress);
            }

            @Override
            public void onStart() {
                callback.onProgress(0);
                // Starting at 0 in the map lets getProgress tell a started download (0) from none
                // at all (-1).
                downloadProgress.put(resUrl, 0);
            }

            @Override
            public void onStateChanged(int state) {
                // DownloadManager reports a failed download as -1
                if (state < 0) {
                    // Only negative states are handled: the map entry is dropped and the raw state
                    // is passed on as the progress value.
                    downloadProgress.remove(resUrl);
                    callback.onProgress(state);
                }
            }
        });
    }

    /**
     * Reads animations.json by the same "/" rule as createFaceShapeInfo, parses it into
     * AnimationInfo entries and prefixes each imageName with the folder. It returns null when
     * parsing fails or yields null, and also when any file-system entry fails isAnimationResValid,
     * in which case the whole folder is deleted.
     */
    private List<AnimationInfo> loadAnimations(String resFolder) {
        List<AnimationInfo> result = null;
        boolean assetRes = false;
        if (resFolder.startsWith("/")) {
            assetRes = false;
        } else {
            assetRes = true;
        }
        String content;
        if (assetRes) {
            content = AssetBitmapUtils.readAsset(resFolder + "/" + "animations.json");
        } else {
            content = FileUtil.readText(resFolder + "/" + "animations.json");
        }
        Type type = new TypeToken<ArrayList<AnimationInfo>>() {
        }.getType();
        try {
            Gson gson = new Gson();
            // A parse exception is only logged and leaves result null, so the method returns null
            // without deleting anything.
            result = gson.fromJson(content, type);
        } catch (Exception e) {
            Logger.logException(e);
        }

        // 判断面罩资源是否正常
        if (result != null) {
            AnimationInfo brokenInfo = null;
            for (AnimationInfo info : result) {
                // For example, folder /x/mask1 and imageName "eye_" become /x/mask1/eye_, to which
                // isAnimationResValid later appends frame numbers.
                info.imageName = resFolder + "/" + info.imageName;
                // Asset resources are not checked; only resources on disk are validated.
                if (!assetRes) {
                    if (!isAnimationResValid(info)) {
                        brokenInfo = info;
                        // The scan stops at the first broken entry, and the whole result is then
                        // discarded.
                        break;
                    }
                }
            }

            if (brokenInfo != null) {
                if (DebugFlags.debugEnabled) {
                    ToastUtil.showToast("面具资源异常：" + brokenInfo.imageName);
                }
                Logger.logError("anim res is broken");
                // Removing the folder makes unpackMask unzip again on its next call, because it
                // unzips whenever the folder is missing or empty.
                FileUtil.deleteDir(resFolder);
                EventLogger.logError("anim res is broken : " + resFolder);
                return null;
            }
        }
        return result;
    }

    /**
     * Types 0 to 2 need files imageName1.png through imageNameN.png, type 3 a single PNG, type 4
     * an OBJ file, types 5 and 6 no file at all, and any other type is invalid. For example,
     * imageName /m/a_ with imageCount 3 requires /m/a_1.png, /m/a_2.png and /m/a_3.png.
     */
    private static boolean isAnimationResValid(AnimationInfo info) {
        boolean result = true;
        switch (info.type) {
            case 0:
            case 1:
            case 2:
                // The loop keeps going after a missing frame so that every missing path is logged;
                // an imageCount of 0 or less checks nothing and passes.
                for (int i = 1; i <= info.imageCount; ++i) {
                    String imagePath = info.imageName + i + ".png";
                    if (!FileUtil.exists(imagePath)) {
                        Logger.logError("file is not exist: " + imagePath);
                        result = false;
                    }
                }
                break;
            case 3:
                if (!info.imageName.endsWith(".png")) {
                    // This changes the AnimationInfo itself, so the stored imageName keeps the
                    // extension; type 4 below only extends a local copy.
                    info.imageName += ".png";
                }
                result = FileUtil.exists(info.imageName);
                break;
            case 4:
                String modelPath = info.imageName;
                if (!modelPath.endsWith(".obj")) {
                    modelPath += ".obj";
                }
                result = FileUtil.exists(modelPath);
                break;
            case 5:
            case 6:
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * A mask counts as ready when it already has animations or its flag is set; otherwise it
     * checks for the zip or for the folder named like the zip without ".zip", for example
     * /c/m1.zip or /c/m1. A positive answer is cached in isResReady.
     */
    public static boolean isMaskResReady(MaskInfo mask) {
        boolean result = true;
        if (mask.animInfos == null && !mask.isResReady) {
            String maskCachePath = mask.getMaskCachePath();
            String resFolder = maskCachePath.replace(".zip", "");
            if (!FileUtil.exists(maskCachePath) && !FileUtil.dirExists(resFolder)) {
                result = false;
            } else {
                mask.isResReady = true;
            }
        }
        return result;
    }

    /**
     * Deletes the whole mask cache directory and the mask table; the in-memory list and index of
     * the instance stay as they are.
     */
    public static void clearCache() {
        Logger.logWarning("clear all mask cache");
        FileUtil.deleteDir(CachePaths.getMaskCacheDir());
        MaskInfoTable.getInstance().clear();
    }


    /**
     * 将新的项插入表头
     * @param mask
     */
    private void addMaskToList(MaskInfo mask) {
        // Holding lock makes the ID scan and the insert one step against the other locked callers;
        // loadCachedMasks reaches this while already holding lock, which Java's reentrant monitors
        // allow.
        synchronized (lock) {
            // 已经存在的项, 不需要重新插入
            for(MaskInfo info : maskList) {
                if(mask.maskID.equals(info.maskID)) {
                    return;
                }
            }

            maskList.add(0, mask);
            MaskInfoTable.getInstance().saveIfReady(mask);
        }
    }

    /**
     * Runs from the constructor on a pool thread. Each mask unpacked here is already in maskList,
     * so addMaskToList finds its ID and returns without changing the list this loop is iterating.
     */
    private void loadCachedMasks() {
        ThreadPoolManager.getPool().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    maskList.addAll(MaskInfoTable.getInstance().loadAll());
                    Collections.reverse(maskList);
                    for (MaskInfo info : maskList) {
                        unpackMask(info);
                    }

                    // 更新maskId
                    indexMasks(maskList);
                }
            }
        });
    }

    /**
     * Returns the last recorded percentage, or -1 when no download for the URL is running or the
     * last one has finished.
     */
    public int getProgress(String downloadUrl) {
        if(downloadProgress.containsKey(downloadUrl)) {
            return downloadProgress.get(downloadUrl);
        }

        return -1;
    }


    /**
     * 下载
     * @param maskInfo
     * @param callback
     */
    public void loadMask(final MaskInfo maskInfo, final boolean isdownloadByPass, final ProgressCallback callback) {
        final String downloadUrl = maskInfo.resUrl;
        // With an empty URL nothing happens and the callback is never called.
        if (TextUtils.isEmpty(downloadUrl)) {
            return;
        }

        String maskCachePath = maskInfo.getMaskCachePath();
        // An existing zip is unpacked first, and the download is skipped only when that yields
        // animations; otherwise the code falls through to a fresh download.
        if (FileUtil.exists(maskCachePath)) {
            Logger.logDebug("load exist res:" + maskCachePath);
            unpackMask(maskInfo);
            // 要判断解压是否完成
            if (maskInfo.animInfos != null) {
                if (callback != null) {
                    callback.onProgress(100);
                }
                downloadProgress.remove(downloadUrl);
                return;
            }
        }

        // Only URLs ending in .zip are downloaded; any other URL is logged and the callback is not
        // called.
        if (!downloadUrl.endsWith(".zip")) {
            Logger.logError("file is not zip!");
        } else {
            // Without the bypass flag and with no network, nothing is downloaded, and the tip is
            // shown at most once, as recorded in GuidePreference.
            if (!isdownloadByPass && !DeviceIdUtil.isNetworkAvailable(AppContextHolder.getContext())) {
                if (!GuidePreference.getHasNotifyDownloadWifiOnly()) {
                    ToastUtil.showToast(R.string.tips_download_wifi_only);
                    GuidePreference.setHasNotifyDownloadWifiOnly();
                }
            } else {
                downloadMask(maskInfo, callback);
            }
        }
    }

    /**
     * 请求网络后台，获取面具列表
     * @param type
     * @param isHot
     */
    public void fetchMaskList(final String type, boolean isHot, final MaskListCallback callback) {
        HttpGetMaskList.MaskListRequest req = new HttpGetMaskList.MaskListRequest();
        req.categoryId = type;
        // isHot is sent as 1 or 0.
        req.isHot = isHot ? 1 : 0;
        new HttpGetMaskList().execute(req, new ResponseListener<HttpGetMaskList.ResultData>() {
            @Override
            public void onSuccess(HttpGetMaskList.ResultData result) {
                final List<MaskInfo> masks = result.maskInfoList;
                // A null list is ignored, as are business and HTTP errors, so the callback runs
                // only on a successful response with a list.
                if (masks != null) {
                    indexMasks(masks);

                    // For category "10000" the none mask is put first; it is added after indexing,
                    // so it is not in maskById.
                    if("10000".equalsIgnoreCase(type)) {
                        masks.add(0, MaskInfo.getNoneMaskInfo());
                    }

                    // Only the submission of the background job happens under lock; the unpacking
                    // runs later on a pool thread.
                    synchronized(lock) {
                        // 加载到本地，并通知UI
                        loadMasksAndNotify(masks, callback);
                    }
                }
            }

            @Override
            public void onBizError(int errCode, String errMsg) {

            }

            @Override
            public void onHttpError(int errType, String errMessage) {
            }
        });
    }

    /**
     * 记录当前的MaskInfo的maskId
     * @param results
     */
    public void indexMasks(List<MaskInfo> results) {
        // A later entry with the same maskID overwrites the earlier one.
        synchronized (lock) {
            for(MaskInfo mask : results) {
                maskById.put(mask.maskID, mask);
            }
        }
    }

    /**
     * 加载所有的MaskInfo面具资源，并在完成之后方异步的通知
     * @param callback
     */
    public void loadMasksAndNotify(final List<MaskInfo> masks, final MaskListCallback callback) {
        // Unpacks each mask except the none mask, then posts this same list object to the UI
        // handler; masks without a zip on disk stay unready and are not added to maskList.
        ThreadPoolManager.getPool().execute(new Runnable() {
            @Override
            public void run() {
                for (MaskInfo info : masks) {
                    // The identity comparison relies on getNoneMaskInfo returning the object that
                    // fetchMaskList inserted.
                    if(info != MaskInfo.getNoneMaskInfo()) {
                        unpackMask(info);
                    }
                }

                if (callback != null) {
                    BaseActivity.getUIHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.logDebug("size=" + masks.size());
                            callback.onMasksLoaded(masks);
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns the live list rather than a copy; it is filled in the background after construction
     * and changed by unpackMask and deleteMask.
     */
    public List<MaskInfo> getMaskList() {
        return maskList;
    }

    /**
     * zip压缩包解压
     * @param mask
     */
    public void unpackMask(MaskInfo mask) {
        String maskCachePath = mask.getMaskCachePath();
        String resFolder = mask.getResFolder();
        // Without the zip on disk the mask is left untouched.
        if (FileUtil.exists(maskCachePath)) {
            // A non-empty folder is reused as it is and is not unzipped again.
            if (!FileUtil.dirExists(resFolder) || FileUtil.isDirEmpty(resFolder)) {
                try {
                    ZipUtil.unzip(maskCachePath, resFolder);
                } catch (Exception e) {
                    // On an unzip error both the partial folder and the zip are removed so the
                    // next loadMask downloads again, and the mask stays unready.
                    FileUtil.deleteDir(resFolder);
                    FileUtil.deleteFile(maskCachePath);
                    Logger.logDebug("zipfile=" + maskCachePath);
                    Logger.logException(e);
                    return;
                }
            }

            // add animations
            mask.animInfos = loadAnimations(resFolder);
            // Only a missing folder stops here, for example one loadAnimations deleted for broken
            // files; if only the JSON parse failed, the folder remains and the mask is still
            // marked ready with null animations.
            if (mask.animInfos == null && !FileUtil.dirExists(resFolder)) {
                return;
            }

            // 面部追踪点文件
            if (!TextUtils.isEmpty(mask.faceShapePoints)) {
                // Face-shape data is loaded from the same folder only when the mask lists points.
                mask.faceShapePointsInfo = createFaceShapeInfo(mask.faceShapePoints, resFolder);
            }

            mask.isResReady = true;
            addMaskToList(mask);
        }
    }

    /**
     * Removes the mask from the table, the list, its zip at cachePath and its unpacked folder,
     * then clears its resource fields; the object stored under the same ID in maskById is cleared
     * too, since indexMasks may have stored a different object for that ID.
     */
    public void deleteMask(MaskInfo mask) {
        if (mask == null) {
            return;
        }

        MaskInfoTable.getInstance().delete(mask);
        maskList.remove(mask);
        FileUtil.deleteFile(mask.cachePath);
        FileUtil.deleteDir(mask.getResFolder());
        mask.animInfos = null;
        mask.isResReady = false;
        mask.cachePath = null;

        // NOTE: 同步MaskId的Mask
        MaskInfo m = maskById.get(mask.maskID);
        if (m != null) {
            m.animInfos = null;
            m.isResReady = false;
            m.cachePath = null;
        }

    }
}
