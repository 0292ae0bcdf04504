/*
 * Bottom popup that lets the user report another user for one of three reasons. show() inflates
 * the report layout, labels the rows from the match_report_reason array and shows the popup at the
 * bottom of the activity's window; picking a reason notifies the callback, sends the report in the
 * background, shows a confirmation toast and dismisses. setUserId must be called before a reason
 * is picked, otherwise no request is sent.
 */
package com.cynotro.rokk.commonview;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestCallback;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.util.ResourceUtil;
import com.cynotro.common.view.PopupHelper;
import com.cynotro.common.view.ToastUtil;
import com.cynotro.rokk.R;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.protocol.user.HttpReportUser;

public class ReportDialog {
    private ReportCallback callback;

    /**
     * Only used as the argument to setDimEnabled in show(), so it controls whether the background
     * is dimmed; defaults to true.
     */
    private boolean cancelable = true;
    private PopupHelper dialog;
    private Activity activity;

    /**
     * Id of the user being reported; while null, reports are skipped.
     */
    private String userId;

    public ReportDialog(@NonNull Activity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Builds a request pairing the reported id with the current account's id and the chosen reason
     * text; success is only logged and errors are ignored.
     */
    private void reportUser(String content) {
        HttpReportUser reportTargetUser;
        if (userId != null) {
            reportTargetUser = new HttpReportUser();
            HttpReportUser.ReportUserParam reportUserParam = new HttpReportUser.ReportUserParam();
            reportUserParam.reportUserId = userId;
            reportUserParam.userId = UserAccountManager.getInstance().getUserId();
            reportUserParam.content = content;
            Logger.logDebug("reportUserID " + userId);
            Logger.logDebug("userID " + reportUserParam.userId);

            reportTargetUser.execute(reportUserParam, new RequestCallback<BaseType>() {
                @Override
                public void onSuccess(BaseType response) {
                    Logger.logDebug("reportTargetUser onSuccess ");
                }

                @Override
                public void onBizError(int errno, String errmsg) {

                }

                @Override
                public void onHttpError(int errcode, String errmsg) {

                }
            });
        }
    }

    public void show() {
        View contentView = LayoutInflater.from(activity)
                .inflate(R.layout.report_layout, null);

        // The popup is created lazily on the first show and reused afterwards.
        if (dialog == null) {
            dialog = new PopupHelper(activity, contentView);
        }

        // The array needs at least three entries, indexed 0 to 2 for the rude, spam and other
        // rows.
        final String[] reportReasons = ResourceUtil.getStringArray(R.array.match_report_reason);
        TextView reportTitle = (TextView) contentView.findViewById(R.id.report_title_text);
        final TextView rudeText = (TextView) contentView.findViewById(R.id.report_rude_text);
        final TextView spamText = (TextView) contentView.findViewById(R.id.report_spam_text);
        final TextView otherText = (TextView) contentView.findViewById(R.id.report_other_text);
        TextView cancelText = (TextView) contentView.findViewById(R.id.bottom_view_cancel);

        reportTitle.setText(ResourceUtil.getString(R.string.match_report_notify));
        rudeText.setText(reportReasons[0]);
        spamText.setText(reportReasons[1]);
        otherText.setText(reportReasons[2]);

        rudeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback fires and the toast appears whether or not the request is sent or
                // succeeds.
                if (callback != null) {
                    callback.onReportSubmitted();
                }

                // The row's displayed text is sent as the report content, so the localized reason
                // string is what the server receives.
                reportUser(rudeText.getText().toString());
                ToastUtil.showToast(ResourceUtil.getString(R.string.chat_report_submitted));
                dialog.dismiss();
            }
        });

        spamText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onReportSubmitted();
                }

                reportUser(spamText.getText().toString());
                ToastUtil.showToast(ResourceUtil.getString(R.string.chat_report_submitted));
                dialog.dismiss();
            }
        });

        otherText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onReportSubmitted();
                }

                reportUser(otherText.getText().toString());
                ToastUtil.showToast(ResourceUtil.getString(R.string.chat_report_submitted));
                dialog.dismiss();
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Anchors the popup to the activity's decor view so it sits at the bottom of the whole
        // window.
        View parentView = activity.getWindow().getDecorView();
        dialog.setDimEnabled(cancelable);
        dialog.showAtBottom(parentView);
    }

    public void setCallback(ReportCallback callback) {
        this.callback = callback;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * Only valid after show() has created the popup.
     */
    public void dismiss() {
        dialog.dismiss();
    }

    public interface ReportCallback {
        public void onReportSubmitted();
    }
}
