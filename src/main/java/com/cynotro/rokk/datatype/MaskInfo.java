/*
 * Describes one downloadable face mask and works out where its resources live on the device. The
 * resource URL maps to a cache path under the cache root's "en" folder, and removing ".zip" from
 * that path gives the resource folder where the default music and gesture sounds are looked up. A
 * folder that starts with "/" is checked on the file system; any other folder is treated as an app
 * asset path. The cache path is stored in cachePath the first time it is computed, and sound
 * lookups are remembered per SoundType, misses included.
 */
package com.cynotro.rokk.datatype;

import android.text.TextUtils;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.config.CachePaths;
import com.cynotro.common.util.AssetBitmapUtils;
import com.cynotro.common.util.FileUtil;
import com.cynotro.common.util.Md5Util;
import com.cynotro.common.util.ResourceUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class MaskInfo extends BaseType
{
    /**
     * getNoneMaskInfo uses this id for the no-mask entry.
     */
    public final static String MASK_ID_NONE = "0";
    
    public enum SoundType
    {
        MouthOpen,
        EyesBlink,
        EyebrowsLift
    }
    
    public String   maskID;
    public String   categoryID;
    
    public String   name;
    public String   thumbnialUrl;
    public String   resUrl;
    
    public String   hashCode;
    
    public String   tips;
    
    public int      filterType;
    public int      hasSound;
    public int      isRecommend;
    
    public List<AnimationInfo>    animInfos;
    public String   cachePath;
    
    public String   faceShapePoints;
    public FaceShapeInfo faceShapePointsInfo;
    
    /**
     * Per-type memo of sound lookups: either the path that was found, or "" after a miss.
     */
    private HashMap<MaskInfo.SoundType, String> mSoundCachePathMap = new HashMap<MaskInfo.SoundType, String>();
    
    public boolean isResReady = false;

    @Override
    public String toString ()
    {
        StringBuilder   builder = new StringBuilder();
        
        builder.append(super.toString())
               .append("; maskId=").append(maskID)
               .append("; name=").append(name);
        
        return builder.toString();
    }
    
    /**
     * Builds a placeholder for "no mask": marked ready, with no animations and a thumbnail taken
     * from a local resource reference. It has no resUrl, so getMaskCachePath returns null for it.
     */
    public static MaskInfo getNoneMaskInfo()
    {
        MaskInfo maskInfo = new MaskInfo();
        maskInfo.maskID = MASK_ID_NONE;
        maskInfo.isResReady = true;
        maskInfo.animInfos = null;
        maskInfo.thumbnialUrl = ResourceUtil.RESOURCE_PREFIX + "2130903191";
        
        return maskInfo;
    }
    
    /**
     * Returns the path of default.mp3 in the resource folder, or null when the folder is unknown
     * or the file is absent. Unlike the sound lookups, this result is not cached.
     */
    public String getDefaultMusicPath()
    {
        String path = null;
        
        String cacheFolder = getResFolder();
        Logger.logDebug("cacheFolder=" + cacheFolder);
                
        if (!TextUtils.isEmpty(cacheFolder))
        {
            String musicPath = cacheFolder + "/default.mp3";
            if (cacheFolder.startsWith("/"))
            {
                if (FileUtil.isFileExist(musicPath)){
                    path = musicPath;
                }
            }
            else if (AssetBitmapUtils.isAssetExist(musicPath)){
                path = musicPath;
            }
        }
        
        return path;
    }
    
    /**
     * Needs a non-empty resUrl and returns null without one. A cachePath that is already set is
     * returned as is, even if resUrl has changed since.
     */
    public String getMaskCachePath(){
        if (TextUtils.isEmpty(this.resUrl)){
            return null;
        }
        
        if (!TextUtils.isEmpty(this.cachePath)){
            return this.cachePath;
        }
        
        String tempPath = CachePaths.getCacheRoot() + File.separator + "en";
        
        // Example: for resUrl "a/b/cat.zip" the last "/" starts "/cat.zip", so cachePath becomes
        // root + "/en/cat.zip". Without any separator, the MD5 of the whole URL becomes the file
        // name, with no extension.
        int lastSplitIndex = resUrl.lastIndexOf(File.separator);
        if (lastSplitIndex < 0){
            this.cachePath = tempPath + File.separator + Md5Util.stringMd5(this.resUrl);
        }
        else {
            this.cachePath = tempPath + resUrl.substring(lastSplitIndex);
        }
        
        return this.cachePath;
    }
    
    /**
     * Computes and stores cachePath if it is empty, then removes every ".zip" in it, so root +
     * "/en/cat.zip" becomes root + "/en/cat". Returns null when no cache path can be derived.
     */
    public String getResFolder(){
        if (TextUtils.isEmpty(this.cachePath)){
            this.cachePath = getMaskCachePath();
        }
        
        if (TextUtils.isEmpty(this.cachePath)){
            return null;
        }
        
        return this.cachePath.replace(".zip", "");
    }

    public String getSoundFilePath(SoundType soundType)
    {
        String path = null;
        
        // A stored entry is returned directly, so once a miss has been recorded, later calls
        // return "" rather than null.
        String cachePath = mSoundCachePathMap.get(soundType);
        if (cachePath != null)
        {
            path = cachePath;
        }
        else
        {
            String cacheFolder = getResFolder();
            Logger.logDebug("cacheFolder=" + cacheFolder);
            
            if (TextUtils.isEmpty(cacheFolder))
            {
                // An unknown folder is recorded as a miss, and this call returns null.
                mSoundCachePathMap.put(soundType, "");
            }
            else
            {
                String filename = null;
                
                // Each SoundType maps to a fixed file name; note that EyesBlink maps to
                // "EyesBlinking.mp3".
                if (soundType == MaskInfo.SoundType.MouthOpen)
                {
                    filename = "MouthOpen.mp3";
                }
                else if (soundType == MaskInfo.SoundType.EyesBlink)
                {
                    filename = "EyesBlinking.mp3";
                }
                else if (soundType == MaskInfo.SoundType.EyebrowsLift)
                {
                    filename = "EyebrowsLift.mp3";
                }
                
                String  soundFile = null;
                if (!TextUtils.isEmpty(filename))
                {
                    soundFile = cacheFolder + "/" + filename;
                    
                    // Uses the same file-system-or-asset rule as getDefaultMusicPath.
                    if (cacheFolder.startsWith("/"))
                    {
                        if (FileUtil.isFileExist(soundFile))
                        {
                            path = soundFile;
                            mSoundCachePathMap.put(soundType, soundFile);
                        }
                    }
                    else if (AssetBitmapUtils.isAssetExist(soundFile))
                    {
                        path = soundFile;
                        mSoundCachePathMap.put(soundType, soundFile);
                    }
                }
                
                // no sound file found: remember the miss
                if (path == null)
                {
                    mSoundCachePathMap.put(soundType, "");
                }
            }
        }
        
        return path;
    }
}
