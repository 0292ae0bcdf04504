/*
 * Hosts RecordFragment, declared in the layout, in a full-screen activity that keeps the screen on
 * and slides in and out from the left. Back presses go to the fragment first, and window focus
 * changes are forwarded to it after full-screen mode is reapplied.
 */
package com.cynotro.rokk.homepage.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cynotro.rokk.R;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.tool.AnalyticsEvents;

public class RecordActivity extends BaseActivity {
    private RecordFragment recordFragment;

    public static final String EXTRA_RECORD_TYPE = "record_type"; // 录制类型，Integer型

    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, RecordActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.translate_between_interface_left_in, -1);

    }

    /**
     * Only this entry point puts EXTRA_RECORD_TYPE in the intent; start leaves it absent.
     */
    public static void startWithType(Activity activity, int recordType) {
        Intent intent = new Intent();
        intent.setClass(activity, RecordActivity.class);
        intent.putExtra(EXTRA_RECORD_TYPE, recordType);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.translate_between_interface_left_in, -1);
    }


    /**
     * Overriding finish plays the left-out animation on every finish, including the one from
     * onBackPressed.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(-1, R.anim.translate_between_interface_left_out);
    }

    @Override
    public void onBackPressed() {
        // The fragment consumes the back press when handleBackPressed returns true; otherwise the
        // activity finishes normally.
        if (!recordFragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setKeepScreenOn(true);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_record);

        // The fragment is looked up from the inflated layout by id rather than added in code.
        recordFragment = (RecordFragment) getSupportFragmentManager().findFragmentById(
                R.id.record_fragment);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        AnalyticsEvents.logPageView("RecordPage");
        super.onStart();
        setFullScreenEnable(true);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Full-screen mode is applied again each time the window regains focus, as well as in
        // onStart.
        if (hasFocus) {
            setFullScreenEnable(true);
        }

        if (recordFragment != null) {
            recordFragment.onFocusChanged(hasFocus);
        }
    }
}
