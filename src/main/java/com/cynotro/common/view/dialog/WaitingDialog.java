/*
 * Shows a loading dialog with an animated GIF. The static helpers track one shared instance, so a
 * call while it is showing reuses it instead of opening a second one. dismissWaiting closes and
 * forgets that instance. show starts the animation and dismiss pauses it. Message arguments are
 * accepted but never displayed.
 */
package com.cynotro.common.view.dialog;

import android.content.Context;
import android.view.WindowManager;

import com.cynotro.common.R;
import com.cynotro.common.view.JDGifView;

/**
 * 公用的等待框
 * 使用方法：
 * 不会自动消失，需要手动调用dismiss
 * <code>
 * WaitingDialog waitingDialog = new WaitingDialog(this);
 * waitingDialog.show();
 * waitingDialog.dismiss();
 * </code>
 */
public class WaitingDialog extends SafeDialog {

    public static final String TAG = WaitingDialog.class.getSimpleName();

    /**
     * The only dialog the static helpers track; it keeps its context referenced until
     * dismissWaiting clears it.
     */
    private static WaitingDialog sharedInstance = null;

    public WaitingDialog(Context context) {
        super(context, R.style.waiting_dialog);
        setContentView(R.layout.jd_dialog_waiting);
        initViews();
    }

    public WaitingDialog(Context context, int theme) {
        super(context, theme);
        // Unlike the first constructor, this one marks the window not focusable, so it does not
        // take input focus; showOnce uses this constructor.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        setContentView(R.layout.jd_dialog_waiting);
        initViews();
    }


    public static void showWaiting(Context context) {
        showWaiting(context, null);
    }

    public static void showWaiting(Context context, String msg) {
        showWaiting(context, msg, true);
    }

    public static void showWaiting(Context context, String msg, boolean cancelable) {
        // One flag sets both the cancelable state and cancel-on-outside-touch.
        showWaiting(context, msg, cancelable, cancelable);
    }

    /**
     * 1.dialog状态是否可以取消 2.点击dialog外，是否可以取消
     *
     */
    public static void showWaiting(Context context, String msg, boolean cancelable, boolean canceledOnTouchOutside) {
        // When already showing, the context and both cancel flags are ignored, and setMessage has
        // no visible effect.
        if (sharedInstance != null && sharedInstance.isShowing()) {
            sharedInstance.setMessage(msg);
        } else {
            sharedInstance = new WaitingDialog(context);
            if (msg != null) {
                sharedInstance.setMessage(msg);
            }
            // The cancel settings are applied after show, on the dialog that is now showing.
            sharedInstance.show();
            // 状态可否取消
            sharedInstance.setCancelable(cancelable);
            // 点击其他地方可否取消
            sharedInstance.setCanceledOnTouchOutside(canceledOnTouchOutside);
        }
    }

    /**
     * 显示不可取消的waitingDialog，状态，触摸外部都不可取消
     *
     */
    public static void showUncancelable(Context context) {
        showWaiting(context, null, false);
    }

    public static void showUncancelable(Context context, String msg) {
        showWaiting(context, msg, false);
    }

    public static void dismissWaiting() {
        if (sharedInstance != null && sharedInstance.isShowing()) {
            // The reference is cleared only when the dialog was showing; a dialog that has already
            // closed stays referenced until the next showWaiting replaces it.
            sharedInstance.dismiss();
            sharedInstance = null;
        }
    }

    private JDGifView gifView;

    private void initViews() {
        gifView = (JDGifView) findViewById(R.id.loading_anim);
    }

    /**
     * 便捷函数，已在显示时不再重复显示
     *
     */
    public static void showOnce(Context context, String message) {
        // The cancel settings are not set here, so they stay at the Dialog and theme defaults.
        if (sharedInstance == null || !sharedInstance.isShowing()) {
            sharedInstance = new WaitingDialog(context, R.style.waiting_dialog);
            if (message != null) {
                sharedInstance.setMessage(message);
            }
            sharedInstance.show();
        }
    }

    public void setMessage(String str) {
        // 消息内容暂不显示
    }


    @Override
    public void dismiss() {
        // Pauses the animation even when SafeDialog skipped the dismissal because the Activity was
        // finishing.
        super.dismiss();
        // 停止loading动画
        gifView.pause();
    }

    @Override
    public void show() {
        super.show();
        // The GIF resource is set again on each show before resuming, and this happens even if
        // SafeDialog declined to show the dialog.
        gifView.setGifResource(R.raw.loading_anim);
        gifView.resume();
    }
}
