/*
 * Shows a dialog that offers to charge gold, with a message about the gender filter. The charge
 * button logs a wallet event chosen by gender, opens the wallet page and dismisses the dialog. The
 * cancel button reports onCancel, and any dismissal reports onDismiss through the dismiss
 * listener. listener may be null, in which case nothing is reported.
 */
package com.cynotro.rokk.account;

import android.app.FragmentManager;
import android.content.DialogInterface;

import com.cynotro.common.util.ResourceUtil;
import com.cynotro.common.view.dialog.AlertFragment;
import com.cynotro.rokk.R;
import com.cynotro.rokk.tool.AnalyticsEvents;
import com.cynotro.rokk.webview.SimpleWebviewUtil;

public class GoldChargeDialog {

    public interface GoldDialogListener {
        void onDismiss();

        void onCancel();
    }

    /**
     * gender 2 logs the female event and gender 1 the male one; any other value logs nothing but
     * still opens the wallet. The message string is formatted with the fixed argument 5.
     */
    public static void showGoldDialog(FragmentManager fm, final int gender, final GoldDialogListener listener) {
        AlertFragment dialog = AlertFragment.create(fm)
                    .setTitleRes(R.string.gold_notify_title)
                    .setMessage(ResourceUtil.getFormattedString(R.string.gold_gender_filter, 5))
                    .setPositiveButton(R.string.gold_charge, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // gender is final so the anonymous click listener can read it when the
                            // button is pressed.
                            if (2 == gender) {
                                AnalyticsEvents.logWallet("match_dialog_female");
                            } else if (1 == gender) {
                                AnalyticsEvents.logWallet("match_dialog_male");
                            }
                            // Opens the wallet and then dismisses. Dismissing also fires
                            // onDismiss through the dismiss listener below.
                            SimpleWebviewUtil.startActivityWallet();
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel reports onCancel. onDismiss comes separately from the
                            // dismiss listener when the dialog closes.
                            if (listener != null) {
                                listener.onCancel();
                            }
                        }
                    }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (listener != null) {
                                listener.onDismiss();
                            }
                        }
                    });

        dialog.showSafely();
    }
}
