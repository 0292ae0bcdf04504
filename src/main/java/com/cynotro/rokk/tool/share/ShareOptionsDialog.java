/*
 * Shows a full-screen translucent sheet of share choices: fixed Facebook, Twitter and Instagram
 * rows, plus rows the caller adds at runtime that sit above the cancel row. A tap on any row
 * dismisses the sheet and then reports to the OptionClickListener, as a ShareType for a fixed row
 * or as the caller's own index for an added row. show() slides the content up from below over 300
 * ms. dismiss() slides it back down over 200 ms before the real dismissal, and isShowing keeps a
 * second dismiss from restarting the animation. addOption relies on the insertion index that
 * initViews() records at construction.
 */
package com.cynotro.rokk.tool.share;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.util.MediaScanUtil;
import com.cynotro.common.util.ResourceUtil;
import com.cynotro.common.view.dialog.SafeDialog;
import com.cynotro.rokk.R;
import com.cynotro.rokk.frame.BaseActivity;

public class ShareOptionsDialog extends SafeDialog {

    public static final String TAG = ShareOptionsDialog.class.getSimpleName();

    /**
     * Starts as true, so a dismiss before any show still animates; dismiss clears it and show sets
     * it again.
     */
    private boolean isShowing = true;

    private View rootView;
    private LinearLayout contentLayout;
    private TextView shareTitleText;
    private LinearLayout playerShareLayout;
    private TextView facebookText;
    private TextView twitterText;
    private TextView instagramText;
    private View cancelText;

    private Activity activity;
    private OptionClickListener listener;

    /**
     * Child index where the next added row goes. It starts just before the layout's last child and
     * moves on by two per added option (a row plus its divider).
     */
    private int userOptionIndex;

    public ShareOptionsDialog(Activity activity) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);

        this.activity = activity;
        initViews();
    }

    /**
     * Static, and copies to the clipboard through the current top activity rather than this
     * dialog.
     */
    public static void copyShareContent(JDShareInfo shareInfo){
        // Content and link are joined with no separator in between.
        MediaScanUtil.copyToClipboard(BaseActivity.getTopActivity(), shareInfo.content + shareInfo.url);
    }

    private void initViews() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.share_topic_dialog, null);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.content_ll);

        shareTitleText = (TextView) rootView.findViewById(R.id.share_title_text);
        playerShareLayout = (LinearLayout) rootView.findViewById(R.id.live_player_share_layout);
        facebookText = (TextView) rootView.findViewById(R.id.share_facebook_text);
        instagramText = (TextView) rootView.findViewById(R.id.share_instagram_text);
        twitterText = (TextView) rootView.findViewById(R.id.share_twitter_text);
        cancelText = rootView.findViewById(R.id.share_cancel_text);

        // -1 is MATCH_PARENT, so the root fills the translucent window and its click listener can
        // catch taps outside the rows.
        setContentView(rootView, new ViewGroup.LayoutParams(-1, -1));

        // 记录动态增加的选项，要加在分割线的下面，取消按钮的上面
        // 所以，要加在Cancel的前面
        userOptionIndex = contentLayout.getChildCount() - 1;

        initListeners();
    }

    private void initListeners() {
        // Each fixed row dismisses first and then reports its ShareType; with no listener set, a
        // tap only dismisses.
        facebookText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onShareTypeClick(JDShareAPIUtil.ShareType.FACEBOOK);
                }
            }
        });
        twitterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onShareTypeClick(JDShareAPIUtil.ShareType.TWITTER);
                }
            }
        });
        instagramText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onShareTypeClick(JDShareAPIUtil.ShareType.INSTAGRAM);
                }
            }
        });

        // 整个区域接收 1 个点击事件
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


    }

    /**
     * Shows or hides the title text and the player share layout together, using one View
     * visibility value.
     */
    public void setTitleVisibility(int visibility) {
        playerShareLayout.setVisibility(visibility);
        shareTitleText.setVisibility(visibility);
    }

    public void setShareTypes(JDShareAPIUtil.ShareType[] shareTypes) {
    }

    public void setShareListener(OptionClickListener listener) {
        this.listener = listener;
    }

    /**
     * Adds a row in the default text colour, since a colour of 0 selects that default.
     */
    public void addOption(final String optionTitle, final int optionIndex) {
        addOptionWithColor(optionTitle, 0, optionIndex);
    }

    /**
     * Inserts a text row and a 1 px divider at userOptionIndex, moving the index on by one after
     * each insert, so options appear in the order they were added. A click dismisses the sheet and
     * then passes the caller's optionIndex. optionTitleColor is a colour resource id, resolved
     * through ResourceUtil.getColor.
     */
    public void addOptionWithColor(final String optionTitle, int optionTitleColor, final int optionIndex) {
        final TextView optionText = new TextView(getContext());
        optionText.setBackgroundResource(R.drawable.share_btn_selector);
        optionText.setGravity(Gravity.CENTER);
        optionText.setText(optionTitle);
        if (optionTitleColor != 0) {
            optionText.setTextColor(ResourceUtil.getColor(optionTitleColor));
        } else {
            optionText.setTextColor(ResourceUtil.getColor(R.color.com_text_tx1));
        }
        optionText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ResourceUtil.getDimensionPixelSize(R.dimen.com_text_fl));

        optionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onOptionClick(optionIndex);
                }
            }
        });

        Logger.logErrorWithTag("", "mUserOperaBtnIndex = " + userOptionIndex);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ResourceUtil.getDimensionPixelSize(R.dimen.com_space_unit6));
        // Example: with five initial children the index is 4. The row goes in at 4 and the divider
        // at 5, which leaves the index at 6, again just before the last child.
        contentLayout.addView(optionText, userOptionIndex++, lp);

        View dividerBlack = new View(getContext());
        dividerBlack.setBackgroundResource(R.color.com_bg_li1);
        LinearLayout.LayoutParams dividerlp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        contentLayout.addView(dividerBlack, userOptionIndex++, dividerlp);
    }

    /**
     * Dismisses through the parent class with no animation; dismiss() calls it once its animation
     * time has passed.
     */
    protected void dismissImmediately() {
        super.dismiss();
    }

    /**
     * Moves the content down by its own height, then really dismisses after 200 ms, the length of
     * the animation. The isShowing check turns repeat calls, such as a row click followed by the
     * back key, into no-ops.
     */
    @Override
    public void dismiss() {
        if (!isShowing) {
            return;
        }

        isShowing = false;

        TranslateAnimation trans = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        trans.setDuration(200);
        trans.setInterpolator(new DecelerateInterpolator());
        // fillAfter keeps the content in its off-screen end position until the delayed real
        // dismissal.
        trans.setFillAfter(true);
        contentLayout.startAnimation(trans);

        final ShareOptionsDialog self = this;
        contentLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                self.dismissImmediately();
            }
        }, 200);
    }

    /**
     * A back key down runs the animated dismiss and consumes the key; every other key goes to the
     * parent.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        boolean handled = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction()
                == KeyEvent.ACTION_DOWN)) {
            dismiss();

            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Calls the parent show first, then resets isShowing and slides the content up from one
     * own-height below.
     */
    @Override
    public void show() {
        super.show();

        isShowing = true;
        TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        trans.setDuration(300);
        trans.setInterpolator(new DecelerateInterpolator());
        trans.setFillAfter(true);
        contentLayout.startAnimation(trans);
    }

    /**
     * onOptionClick receives the index given to addOption, and onShareTypeClick receives the
     * ShareType of a fixed row.
     */
    public interface OptionClickListener {
        void onOptionClick(int optionIndex);

        void onShareTypeClick(JDShareAPIUtil.ShareType shareType);
    }
}
