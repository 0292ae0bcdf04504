/*
 * Dialog in the jd_dialog style that inflates the permission layout and, when its OK button is
 * tapped, only shows a fixed toast text; it neither requests any permission nor dismisses itself.
 */
package com.cynotro.rokk.commonview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.cynotro.common.view.ToastUtil;
import com.cynotro.common.view.dialog.SafeDialog;
import com.cynotro.rokk.R;

public class PermissionDialog extends SafeDialog {
    private Button okButton;

    public PermissionDialog(Context context) {
        super(context, R.style.jd_dialog);

        // initViews must run before bindListeners, since okButton is found there and stays null
        // until then.
        initViews();
        bindListeners();
    }

    private void initViews() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_permission, null);
        setContentView(contentView);

        okButton = (Button) contentView.findViewById(R.id.permission_ok_btn);
    }

    private void bindListeners() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtil.showToast("开启");
            }
        });
    }
}
