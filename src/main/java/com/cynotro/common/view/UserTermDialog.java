/*
 * Presents terms in a WebView inside a non-cancelable dialog and lets the user close it only by
 * ticking the agree box and tapping the agree button. Callers build it with newInstance, set the
 * URL and listener through the chainable setters, then call show, which uses the stored
 * FragmentManager. The URL is read when the view is created, so setUrl must come before show.
 */
package com.cynotro.common.view;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cynotro.common.R;

public class UserTermDialog extends DialogFragment {
    private OnAgreeListener listener;
    private String url;

    private FragmentManager fragmentManager;

    private WebView webView;

    public UserTermDialog() {

    }

    public static UserTermDialog newInstance(FragmentManager fragmentManager) {
        UserTermDialog dialog = new UserTermDialog();
        dialog.fragmentManager = fragmentManager;
        // Non-cancelable, so back presses and outside touches don't close it; the agree path is
        // the only dismiss here.
        dialog.setCancelable(false);
        return dialog;
    }

    public UserTermDialog setOnAgreeListener(OnAgreeListener listener) {
        this.listener = listener;
        return this;
    }

    public UserTermDialog setUrl(String url) {
        this.url = url;
        return this;
    }

    public void show() {
        try {
            // Any exception from showing is swallowed, so a failed show leaves no dialog and
            // reports no error.
            super.show(fragmentManager, "");
        }catch (Exception e){
            // 显示失败时忽略
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_userterm, container);
        webView = (WebView) view.findViewById(R.id.webview_userterm);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_agree);
        final TextView agreeButton = (TextView) view.findViewById(R.id.btn_agree);

        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        // The box starts unchecked for each new view. The button background changes only on later
        // state changes, so its first look comes from the layout.
        checkBox.setChecked(false);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    agreeButton.setBackgroundResource(R.drawable.round_enable_btn_bg);
                } else {
                    agreeButton.setBackgroundResource(R.drawable.round_disable_btn_bg);
                }
            }
        });
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps while unchecked are ignored; when the box is checked the listener runs
                // before the dialog is dismissed.
                if (!checkBox.isChecked()) {
                    return;
                }
                if (listener != null) {
                    listener.onAgree();
                }
                dismiss();
            }
        });
        return view;
    }

    public interface OnAgreeListener {
        void onAgree();
    }
}
