/*
 * Shows a themed progress dialog with a title, a progress bar and an optional left button. The
 * button starts hidden, and its default listener dismisses the dialog. The click path stores the
 * current listener in the button's tag and calls it with this dialog and 0.
 */
package com.cynotro.common.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynotro.common.R;

public class ProgressDialog2 extends SafeDialog {
    private ProgressBar progressBar;
    private TextView titleView;
    private TextView leftButton;
    private Context context;

    public ProgressDialog2(Context context) {
        super(context, R.style.jd_dialog);
        this.context = context;
        initViews();
    }

    private void initViews() {
        View v = LayoutInflater.from(context).inflate(R.layout.jd_progress_dialog, null);
        titleView = (TextView)v.findViewById(R.id.jd_dlg_title);
        progressBar = (ProgressBar)v.findViewById(R.id.jd_dlg_progress_bar);
        leftButton = (TextView)v.findViewById(R.id.jd_dlg_left_btn);

        // Hidden until setLeftButtonVisibility(View.VISIBLE) is called.
        leftButton.setVisibility(View.GONE);
        setLeftListener(new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        this.setContentView(v);
    }

    public void setTitleText(String str) {
        titleView.setText(str);
    }

    /**
     * Clamps the value to the range 0 to 100 before passing it on; for example, -5 becomes 0 and
     * 150 becomes 100.
     */
    public void setProgress(int value) {
        if(value < 0) {
            progressBar.setProgress(0);
        } else if(value <= 100){
            progressBar.setProgress(value);
        } else {
            progressBar.setProgress(100);
        }
    }

    public void setLeftButtonVisibility(int visible) {
        // The value is passed straight to the view, so VISIBLE, INVISIBLE and GONE all apply as
        // given.
        leftButton.setVisibility(visible);
    }

    /**
     * A null listener is ignored and keeps the previous one. The click handler reads the tag at
     * click time, so the latest listener wins.
     */
    public void setLeftListener(OnClickListener listener) {
        if(leftButton != null && listener != null) {
            leftButton.setTag(listener);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnClickListener listener = (OnClickListener)(leftButton.getTag());
                    // The which argument is always 0.
                    listener.onClick(ProgressDialog2.this, 0);
                }
            });
        }
    }
}
