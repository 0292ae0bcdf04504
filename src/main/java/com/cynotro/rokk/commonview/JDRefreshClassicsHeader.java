/*
 * Classic pull-to-refresh header from SmartRefreshLayout whose status texts are taken from the
 * app's string resources and whose last-refresh time line is turned off.
 */
package com.cynotro.rokk.commonview;

import android.content.Context;
import android.util.AttributeSet;

import com.cynotro.common.util.ResourceUtil;
import com.cynotro.rokk.R;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

public class JDRefreshClassicsHeader extends ClassicsHeader {

    public JDRefreshClassicsHeader(Context context) {
        this(context, null);
    }

    public JDRefreshClassicsHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JDRefreshClassicsHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // These are static fields shared by every ClassicsHeader, so each construction of this
        // class rewrites the texts for all headers in the process, not only this one.
        ClassicsHeader.REFRESH_HEADER_PULLDOWN = ResourceUtil.getString(R.string.refresh_header_pulldown);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = ResourceUtil.getString(R.string.refresh_header_refreshing);
        ClassicsHeader.REFRESH_HEADER_LOADING = ResourceUtil.getString(R.string.refresh_header_loading);
        ClassicsHeader.REFRESH_HEADER_RELEASE = ResourceUtil.getString(R.string.refresh_header_release);
        ClassicsHeader.REFRESH_HEADER_FINISH = ResourceUtil.getString(R.string.refresh_header_finish);
        ClassicsHeader.REFRESH_HEADER_FAILED = ResourceUtil.getString(R.string.refresh_header_failed);

        // Turns off the last-updated time display under the status text.
        setEnableLastTime(false);
    }
}
