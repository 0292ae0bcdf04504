/*
 * Builds and shows a retained DialogFragment that wraps an AlertDialog. Chained setters store the
 * title, message, buttons, an optional checkbox and the cancel behaviour in fields. create keeps
 * the FragmentManager and tag, and showSafely hands them to show; the framework then calls
 * onCreateDialog, which reads the fields, so setters only take effect if they run before the
 * dialog is built. The back key and outside touches both follow one cancelable flag, and onDismiss
 * forwards to an optional listener after the fragment's own handling.
 */
package com.cynotro.common.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.cynotro.common.R;
import com.cynotro.common.util.ResourceUtil;

/**
 * 使用方法：
 * <code>
 * AlertFragment.create(manager)
 * .setTitle("title")
 * .setMessage("message")
 * // 可设置勾选框
 * .setCheckbox("never notify", false, null)
 * .showSafely();
 * </code>
 *
 * button监听传null时点击button也会使dialog消失
 */
public class AlertFragment extends DialogFragment {

    /**
     * Nothing here saves these fields in a Bundle. The instance is retained across configuration
     * changes, but a fragment recreated by the framework after process death builds its dialog
     * from the defaults below.
     */
    private FragmentManager fragmentManager;
    private String tag = "";

    /**
     * These defaults are resolved through ResourceUtil when the instance is constructed. Without
     * setters the dialog shows the tips string as its title and a positive button with the ok
     * string; the negative text starts empty.
     */
    private CharSequence title = ResourceUtil.getString(R.string.tips);
    private CharSequence message = "";

    /**
     * Null or empty means no checkbox, because onCreateDialog only inflates the checkbox layout
     * when TextUtils.isEmpty is false.
     */
    private CharSequence checkboxText;
    private boolean checkboxChecked = false;
    private CompoundButton.OnCheckedChangeListener checkListener;

    private CharSequence negativeText = "";
    private DialogInterface.OnClickListener negativeListener;

    private CharSequence positiveText = ResourceUtil.getString(R.string.ok);
    private DialogInterface.OnClickListener positiveListener;

    /**
     * Defaults to false, so back presses and outside touches do not close the dialog unless
     * setCancelable2(true) is called.
     */
    private boolean cancelable = false;
    private DialogInterface.OnDismissListener dismissListener;


    /**
     * 便捷函数
     */
    public static AlertFragment create(FragmentManager fragmentManager) {
        // Every fragment created through this overload uses the same "tag" string.
        return create(fragmentManager, "tag");
    }

    public static AlertFragment create(FragmentManager fragmentManager, String tag) {
        AlertFragment alertFragment = new AlertFragment();
        alertFragment.fragmentManager = fragmentManager;
        alertFragment.tag = tag;
        // Retaining the instance keeps the configured fields across configuration changes;
        // onDestroyView checks this flag.
        alertFragment.setRetainInstance(true);
        return alertFragment;
    }

    public AlertFragment setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public AlertFragment setTitleRes(int titleRes) {
        this.title = ResourceUtil.getString(titleRes);
        return this;
    }

    public AlertFragment setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public AlertFragment setMessageRes(int messageRes) {
        this.message = ResourceUtil.getString(messageRes);
        return this;
    }

    /**
     * The resource is resolved to text now, not when the dialog is built.
     */
    public AlertFragment setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
        this.positiveListener = listener;
        this.positiveText = ResourceUtil.getString(textRes);
        return this;
    }

    public AlertFragment setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.positiveListener = listener;
        this.positiveText = text;
        return this;
    }

    public AlertFragment setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
        this.negativeListener = listener;
        this.negativeText = ResourceUtil.getString(textRes);
        return this;
    }

    public AlertFragment setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.negativeListener = listener;
        this.negativeText = text;
        return this;
    }

    /**
     * Only stores the flag. onCreateDialog applies it to the builder, the outside-touch setting
     * and the back-key handler; DialogFragment's own setCancelable is not called.
     */
    public AlertFragment setCancelable2(boolean flag) {
        this.cancelable = flag;
        return this;
    }


    public AlertFragment setCheckbox(CharSequence text, boolean isChecked, CompoundButton.OnCheckedChangeListener listener) {
        checkboxText = text;
        this.checkboxChecked = isChecked;
        this.checkListener = listener;
        return this;
    }

    public AlertFragment setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
        return this;
    }


    public void showSafely() {
        try {
            // Any exception from show is swallowed without logging, for example when the manager
            // has already saved its state, and the dialog then simply does not appear.
            super.show(fragmentManager, tag);
        }catch (Exception e){

        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 使用AlertDialog.Builder创建AlertDialog
        View checkboxView = null;
        if (!TextUtils.isEmpty(checkboxText) ){
            // Inflated with no parent; the builder attaches it through setView below.
            checkboxView = getActivity().getLayoutInflater().inflate(R.layout.dialog_checkbox, null);
            CheckBox neverNotifyCb = (CheckBox) checkboxView.findViewById(R.id.dialog_never_notify_cb);
            neverNotifyCb.setChecked(checkboxChecked);
            neverNotifyCb.setText(checkboxText);
            neverNotifyCb.setOnCheckedChangeListener(checkListener);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message).setTitle(title)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .setCancelable(cancelable);
        if (checkboxView != null) {
            builder.setView(checkboxView);
        }
        Dialog dialog = builder.create();

        dialog.setCanceledOnTouchOutside(cancelable);  //touch other area can close dialog
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {  //consume the back key when the dialog is not cancelable
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes both the down and up events of the back key while not
                // cancelable. When cancelable, the key passes through to the dialog's normal
                // cancel handling.
                return keyCode == KeyEvent.KEYCODE_BACK && !cancelable;
            }
        });

        return dialog;
    }


    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if (dialog != null && getRetainInstance()) {
            // A retained fragment's dialog is torn down when its view is destroyed during a
            // configuration change. Clearing the dismiss message keeps that teardown from reaching
            // onDismiss, so the fragment is not removed and the dialog is rebuilt afterwards.
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Runs for every dismissal, including button clicks and cancels, and the user listener
        // runs after the fragment's own handling.
        super.onDismiss(dialog);
        if (dismissListener != null){
            dismissListener.onDismiss(dialog);
        }
    }

}
