/*
 * Shows a themed dialog with a title, content text, optional extra text, an optional input field
 * and up to two buttons. Only the title and content are visible at first, and each setter reveals
 * the part it fills. The split image between the buttons is shown only when both buttons end up
 * visible. Each button keeps its current DialogInterface listener in its view tag, and a click
 * calls that listener with this dialog and 0; the default listener only dismisses.
 */
package com.cynotro.common.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynotro.common.R;
import com.cynotro.common.util.ResourceUtil;

public class MessageDialog extends SafeDialog {
    private final static String TAG = MessageDialog.class.getSimpleName();

    private TextView titleView;
    private TextView contentView;
    private TextView extraContentView;
    private EditText inputView;
    private TextView leftButton;
    private TextView rightButton;
    private ImageView divider;

    private Context context;

    public MessageDialog(Context context) {
        super(context, R.style.jd_dialog);
        this.context = context;
        initViews();
    }

    private void initViews() {
        View v = LayoutInflater.from(context).inflate(R.layout.jd_dialog, null);
        titleView = (TextView)v.findViewById(R.id.jd_dlg_title);
        contentView = (TextView)v.findViewById(R.id.jd_dlg_content);
        extraContentView = (TextView)v.findViewById(R.id.jd_dlg_content_ex);
        inputView = (EditText)v.findViewById(R.id.jd_dlg_edit_text);
        leftButton = (TextView)v.findViewById(R.id.jd_dlg_left_btn);
        rightButton = (TextView)v.findViewById(R.id.jd_dlg_right_btn);
        divider = (ImageView)v.findViewById(R.id.jd_dlg_btn_split);

        // Buttons, divider, extra text and input all start GONE, so an unconfigured dialog shows
        // only the title and content.
        leftButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);

        extraContentView.setVisibility(View.GONE);

        inputView.setVisibility(View.GONE);

        // Default for both buttons: a button made visible without its own listener just closes the
        // dialog.
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        setLeftListener(listener);
        setRightListener(listener);

        this.setContentView(v);
    }

    public void setTitleText(String str) {
        titleView.setText(str);
    }

    public void setContentText(String str) {
        contentView.setText(str);
    }

    public void setContentText(int strID) {
        contentView.setText(strID);
    }

    public void setContentText(SpannableString text) {
        contentView.setText(text);
    }

    /**
     * Setting the text also makes the extra view visible; showInputMode hides it again.
     */
    public void setExtraText(String str) {
        extraContentView.setText(str);
        extraContentView.setVisibility(View.VISIBLE);
    }

    public void setInputText(String str) {
        inputView.setText(str);
    }

    public void setInputHint(String str) {
        inputView.setHint(str);
    }

    /**
     * Swaps the message views for the input field; getInputText then reads what the user typed.
     */
    public void showInputMode() {
        contentView.setVisibility(View.GONE);
        extraContentView.setVisibility(View.GONE);
        inputView.setVisibility(View.VISIBLE);
    }

    public String getInputText() {
        return inputView.getText().toString();
    }

    /**
     * The divider appears only if the other button is already visible. For example, calling
     * setLeftButtonText then setRightButtonText shows the divider on the second call, whichever
     * order is used.
     */
    public void setLeftButtonText(String str) {
        leftButton.setText(str);
        leftButton.setVisibility(View.VISIBLE);
        if(rightButton.getVisibility() == View.VISIBLE) {
            divider.setVisibility(View.VISIBLE);
        }
    }

    public void setRightButtonText(String str) {
        rightButton.setText(str);

        rightButton.setVisibility(View.VISIBLE);
        if(leftButton.getVisibility() == View.VISIBLE) {
            divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any value other than VISIBLE, including INVISIBLE, sets the left button to GONE and hides
     * the divider.
     */
    public void setLeftButtonVisibility(int visible) {
        if(visible == View.VISIBLE) {
            leftButton.setVisibility(View.VISIBLE);
            if(rightButton.getVisibility() == View.VISIBLE) {
                divider.setVisibility(View.VISIBLE);
            }
        } else {
            leftButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
    }

    /**
     * A null listener is ignored and the previous one stays. The tag is replaced on each call, and
     * the click handler reads the tag at click time.
     */
    public void setLeftListener(OnClickListener listener) {
        if(leftButton != null && listener != null) {
            leftButton.setTag(listener);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnClickListener listener = (OnClickListener)(leftButton.getTag());
                    // The which argument is always 0, so a listener shared by both buttons cannot
                    // tell them apart by it.
                    listener.onClick(MessageDialog.this, 0);
                }
            });
        }
    }

    public void setRightListener(OnClickListener listener) {
        if(rightButton != null && listener != null) {
            rightButton.setTag(listener);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnClickListener listener = (OnClickListener)(rightButton.getTag());
                    listener.onClick(MessageDialog.this, 0);
                }
            });
        }
    }


    @Override
    public void setTitle(int titleId) {
        // Writes into the layout's title view, the same one setTitleText fills.
        titleView.setText(ResourceUtil.getString(titleId));
    }
}
