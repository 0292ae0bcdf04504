/*
 * Asks whether to record a short video, showing an animated GIF with confirm and cancel buttons.
 * The buttons call whatever DialogActionListener is set when tapped; the constructor installs a
 * default that logs an analytics event, opens RecordActivity in MODE_LIMITED_B on confirm, and
 * dismisses the dialog either way.
 */
package com.cynotro.rokk.homepage.discovery;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.cynotro.common.view.JDGifView;
import com.cynotro.rokk.R;
import com.cynotro.rokk.homepage.record.RecordActivity;
import com.cynotro.rokk.homepage.record.RecordFragment;
import com.cynotro.rokk.tool.AnalyticsEvents;

/**
 * 提示对话框，开始录制小视频
 */

public class StartRecordDialog extends DialogFragment
{
    public static interface DialogActionListener
    {
        void onStartRecord();
        void onCancel();
    }

    /**
     * Read at click time, so setActionListener works even after the dialog is shown; as a plain
     * field it is lost when Android recreates the fragment through the no-arg constructor, which
     * brings the default back.
     */
    private DialogActionListener actionListener;

    public StartRecordDialog()
    {
        this.setActionListener(new DialogActionListener()
        {
            @Override
            public void onStartRecord()
            {
                AnalyticsEvents.logPageDiscovery("StartRecord");
                // getActivity() is read at tap time and needs the fragment to be attached.
                RecordActivity.startWithType(getActivity(), RecordFragment.MODE_LIMITED_B);
                dismiss();
            }

            @Override
            public void onCancel()
            {
                AnalyticsEvents.logPageDiscovery("CancelDialog");
                dismiss();
            }
        });
    }

    /**
     * A replacement listener has to dismiss the dialog itself; the buttons only forward to it.
     */
    public void setActionListener(DialogActionListener actionListener)
    {
        this.actionListener = actionListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.TranslucentDialog);
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_videocard, null);
        TextView positiveButton = (TextView) dialogView.findViewById(R.id.videocard_positive);
        TextView negativeButton = (TextView) dialogView.findViewById(R.id.videocard_negative);
        JDGifView gifView = (JDGifView) dialogView.findViewById(R.id.videocard_anim_image);

        gifView.setGifResource(R.raw.videocard_dialog_anim);
        // Starts the GIF animation while the view is built.
        gifView.resume();

        positiveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (actionListener != null)
                {
                    actionListener.onStartRecord();
                }
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (actionListener != null)
                {
                    actionListener.onCancel();
                }
            }
        });

        builder.setView(dialogView);
        return builder.create();
    }

}
