/*
 * Round avatar view that loads a user's head image through ImageLoader2, choosing the source and
 * the default picture from the user record. loadUserHead prefers a local headPath, then the
 * downloaded copy of headUrl, then headUrl itself. When the chosen path is empty it shows a
 * caller-given or sex-based default image.
 */
package com.cynotro.rokk.commonview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.download.FileUtils;
import com.cynotro.common.imageloader.ImageLoader2;
import com.cynotro.common.util.FileUtil;
import com.cynotro.common.util.ResourceUtil;
import com.cynotro.common.view.RoundImageView;
import com.cynotro.rokk.R;
import com.cynotro.rokk.datatype.UserInfo;

public class JDCommonHeadView extends RoundImageView {

    public JDCommonHeadView(Context context) {
        this(context, null);
    }

    public JDCommonHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JDCommonHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBorderColor(ResourceUtil.getColor(R.color.com_bg_li1));
    }

    public void loadUserHead(UserInfo userInfo, int resDefImgId) {
        if (userInfo == null) {
            Logger.logDebug("userInfo=null");
            return;
        }

        // Sources are tried in order; path ends as headUrl when neither file exists, so it can
        // still be empty or null.
        String path = userInfo.headPath;
        if (!FileUtil.isFileExist(path)) {
            path = FileUtils.getDownloadPath(userInfo.headUrl);
            if (!FileUtil.isFileExist(path)) {
                path = userInfo.headUrl;
            }
        }

        // With an empty path and no caller default, sex 0 or 1 picks a built-in image; any other
        // value leaves the current image unchanged.
        if (TextUtils.isEmpty(path)) {
            if (resDefImgId > 0) {
                setHeadView(resDefImgId);
            } else if (userInfo.sex == 0) { // 男性图标
                setHeadView(R.mipmap.profile_head_default_male);
            } else if (userInfo.sex == 1) { // 女性图标
                setHeadView(R.mipmap.profile_head_default_female);
            }
        } else {
            // The loader gets the generic default plus, for sex 0 or 1, a matching male or female
            // image.
            if (userInfo.sex == 0) {
                ImageLoader2.getInstance().displayImage(this, path, R.mipmap.profile_head_default,
                        R.mipmap.profile_head_default_male);
            } else if (userInfo.sex == 1) {
                ImageLoader2.getInstance().displayImage(this, path, R.mipmap.profile_head_default,
                        R.mipmap.profile_head_default_female);
            } else {
                ImageLoader2.getInstance().displayImage(this, path, R.mipmap.profile_head_default);
            }
        }
    }

    public void loadHeadPath(String path, int defaultResId) {
        ImageLoader2.getInstance().displayImage(this, path, defaultResId);
    }

    public Drawable getHeadImgDrawable() {
        return getDrawable();
    }

    public void setHeadView(int resId) {
        setImageResource(resId);
    }

    public void setHeadView(String path) {
        // The default is set first so the view shows it at once, and it stays when path is empty.
        setImageResource(R.mipmap.profile_head_default);
        if (!TextUtils.isEmpty(path)) {
            ImageLoader2.getInstance().displayImage(this, path, R.mipmap.profile_head_default);
        }
    }

    public void setUserInfo(UserInfo userInfo) {
        // Passing -1 disables the caller default, so the sex-based images apply.
        loadUserHead(userInfo, -1);
    }
}
