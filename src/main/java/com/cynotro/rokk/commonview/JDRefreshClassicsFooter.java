/*
 * Load-more footer for the SmartRefresh layout that replaces the stock footer's status texts with
 * this app's string resources.
 */
package com.cynotro.rokk.commonview;

import android.content.Context;
import android.util.AttributeSet;

import com.cynotro.common.util.ResourceUtil;
import com.cynotro.rokk.R;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;

public class JDRefreshClassicsFooter extends ClassicsFooter {
    public JDRefreshClassicsFooter(Context context) {
        this(context, null);
    }

    public JDRefreshClassicsFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JDRefreshClassicsFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // These are static fields of ClassicsFooter, so each construction overwrites the texts for
        // every ClassicsFooter, not just this instance. They are assigned only after super() has
        // returned.
        ClassicsFooter.REFRESH_FOOTER_PULLUP = ResourceUtil.getString(R.string.refresh_footer_pullup);
        ClassicsFooter.REFRESH_FOOTER_RELEASE = ResourceUtil.getString(R.string.refresh_footer_release);
        ClassicsFooter.REFRESH_FOOTER_LOADING = ResourceUtil.getString(R.string.refresh_footer_loading);
        ClassicsFooter.REFRESH_FOOTER_REFRESHING = ResourceUtil.getString(R.string.refresh_footer_refreshing);
        ClassicsFooter.REFRESH_FOOTER_FINISH = ResourceUtil.getString(R.string.refresh_footer_finish);
        ClassicsFooter.REFRESH_FOOTER_FAILED = ResourceUtil.getString(R.string.refresh_footer_failed);
        ClassicsFooter.REFRESH_FOOTER_ALLLOADED = ResourceUtil.getString(R.string.refresh_footer_allloading);
    }
}
