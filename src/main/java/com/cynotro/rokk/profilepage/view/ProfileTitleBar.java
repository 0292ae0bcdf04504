/*
 * Title bar for the profile page. It inflates a layout into this frame and finds the root, the
 * left and right text buttons, the user name, the user ID and the container around name and ID.
 * Its setters forward to those children. Every constructor runs initView, which also sizes the
 * status-bar spacer from the top activity's translucent-status setting, so a top activity must
 * exist when the bar is built.
 */
package com.cynotro.rokk.profilepage.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cynotro.common.util.ScreenUtils;
import com.cynotro.common.util.TextViewDrawables;
import com.cynotro.rokk.R;
import com.cynotro.rokk.frame.BaseActivity;

/**
 *
 * 个人资料页的标题栏
 *
 */
public class ProfileTitleBar extends FrameLayout {

    private View rootView;

    private TextView userName;
    private TextView userId;

    private TextView leftText;
    private TextView rightText;

    /**
     * Container wrapping the name and ID; it receives both the title click listener and the
     * long-click listener.
     */
    private View userNameLayout;

    public ProfileTitleBar(Context context) {
        super(context);
        initView(context);
    }

    public ProfileTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ProfileTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.profile_titlebar, this);

        rootView = findViewById(R.id.root_rl);

        leftText  = (TextView) findViewById(R.id.left_text);
        rightText = (TextView) findViewById(R.id.right_text);

        userName = (TextView) findViewById(R.id.user_name);
        userId = (TextView) findViewById(R.id.user_id);

        userNameLayout = findViewById(R.id.user_name_ly);

        // Reads the current top activity at construction time; setStatusBarVisible can resize the
        // spacer later.
        setStatusBarVisible(BaseActivity.getTopActivity().isStatusBarTranslate());
    }

    public TextView getLeftView() {
        return this.leftText;
    }

    public TextView getRightView() {
        return this.rightText;
    }

    /**
     * Sets the background of the inflated root child, not of this FrameLayout itself.
     */
    public void setBackground(int resId) {
        rootView.setBackgroundResource(resId);
    }

    /**
     * Puts the image in the first compound-drawable slot of leftText and passes -1 for the other
     * three slots; setRightImageResource uses the third slot instead.
     */
    public void setLeftImageResource(int resId) {
        TextViewDrawables.setCompoundDrawableRes(leftText, resId, -1, -1, -1);
    }

    public void setLeftListener(OnClickListener listener) {
        leftText.setOnClickListener(listener);
    }

    /**
     * resId is a color resource id, resolved here to a color value; a raw color int would be
     * looked up as a resource.
     */
    public void setLeftTextColor(int resId) {
        leftText.setTextColor(getResources().getColor(resId));
    }

    public void setLeftTextResource(int resId) {
        leftText.setText(resId);
    }

    public void setLeftVisible(int visibility) {
        leftText.setVisibility(visibility);
    }

    public void setOnTitleClickListener(OnClickListener listener) {
        userNameLayout.setOnClickListener(listener);
    }

    public void setRightImageResource(int resId) {
        TextViewDrawables.setCompoundDrawableRes(rightText, -1, -1, resId, -1);
    }

    public void setRightListener(OnClickListener listener) {
        rightText.setOnClickListener(listener);
    }

    public void setRightText(String text) {

        rightText.setText(text);

    }

    public void setRightTextColor(int resId) {
        rightText.setTextColor(getResources().getColor(resId));
    }

    public void setRightTextEnable(boolean enable) {
        rightText.setEnabled(enable);
    }

    public void setRightTextResource(int resId){
        rightText.setText(resId);
    }

    public void setRightVisible(int visibility){
        rightText.setVisibility(visibility);
    }

    /**
     * Changes only the spacer's height: the system status-bar height when visible, 0 otherwise.
     * The spacer stays in the layout either way.
     */
    public void setStatusBarVisible(boolean visible) {
        View statusBar = findViewById(R.id.status_bar);
        ViewGroup.LayoutParams params = statusBar.getLayoutParams();
        if (visible) {
            // 状态栏透明时，为状态栏预留高度
            params.height = ScreenUtils.getStatusBarHeight();
        } else {
            params.height = 0;
        }
        statusBar.setLayoutParams(params);
    }

    /**
     * Null or empty hides the ID line entirely. Otherwise the text gets the prefix "ID: ", e.g.
     * "ID: 1024".
     */
    public void setUserID(String id) {
        if (TextUtils.isEmpty(id)) {
            userId.setVisibility(GONE);
        } else {
            userId.setVisibility(VISIBLE);
            userId.setText("ID: " + id);
        }
    }

    public void setUserIDLongClickListener(OnLongClickListener listener) {
        userNameLayout.setOnLongClickListener(listener);
    }

    public void setUserName(String name) {
        userName.setText(name);
    }
}
