/*
 * Builds a plain alert dialog with the swipe guide text and one OK button, whose null listener
 * just lets the button close the dialog.
 */
package com.cynotro.rokk.homepage.discovery;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.cynotro.rokk.R;

/**
 * First-visit guide of the discovery tab: how the cards are swiped.
 */
public class DiscoveryGuideDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.discovery_guide_tips)
                .setPositiveButton(R.string.discovery_guide_ok, null)
                .create();
    }
}
