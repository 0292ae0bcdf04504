/*
 * Activity base that passes its results to the Facebook share helper obtained for the top
 * activity, so a share dialog launched from it can report its outcome.
 */
package com.cynotro.rokk.tool.share;

import android.content.Intent;

import com.cynotro.common.debug.Logger;
import com.cynotro.rokk.frame.BaseActivity;

public class ShareActivity extends BaseActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logDebug("requestCode = "+requestCode);
        FaceBookShareHelper.getInstance(BaseActivity.getTopActivity()).onActivityResult(requestCode,resultCode,data);
    }
}
