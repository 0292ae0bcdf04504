/*
 * Overlay that shows an error, empty or loading placeholder over a content area and hides itself
 * for normal content. Its inner views come from a ViewStub that is inflated only on the first
 * setExceptionState call, which also wires click handling. After that, each state change toggles
 * the text, image, refresh link and loading animation. The setters that touch the inner views
 * therefore need setExceptionState to have run once first.
 */
package com.cynotro.rokk.commonview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynotro.rokk.R;

public class JDExceptionLayout extends RelativeLayout {
    private View exceptionView;
    private LinearLayout loadingLayout;
    private TextView exceptionText;
    private ImageView exceptionImage;
    private TextView refreshText;
    private ImageView loadingImage;

    /**
     * Error offers the refresh link, Empty shows only the image and text, Refresh shows the
     * loading animation, and Normal hides the whole layout.
     */
    public static enum ExceptionState {
        Error, // 出错
        Empty, // 没有数据
        Refresh, // 刷新状态
        Normal; // 正常
    }

    /**
     * Starts null, so the first setExceptionState call always runs.
     */
    private ExceptionState state;
    private View.OnClickListener btnClickListener;

    public JDExceptionLayout(Context context) {
        this(context, null);
    }

    public JDExceptionLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JDExceptionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private void initLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.exception_layout,
                this);
        setBackgroundResource(R.color.com_bg_white);
    }

    /**
     * Both the whole layout and the refresh link forward to btnClickListener, read at click time,
     * so a listener set later still takes effect; with none set, clicks do nothing.
     */
    private void bindClickListeners() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnClickListener != null) {
                    btnClickListener.onClick(v);
                }

            }
        });

        refreshText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnClickListener != null) {
                    btnClickListener.onClick(v);
                }

            }
        });
    }

    private void initViews() {
        // The stub can be inflated only once, so the null check makes later calls reuse the views
        // already found.
        if (exceptionView == null) {
            exceptionView = ((ViewStub) this.findViewById(R.id.exception_viewstub))
                    .inflate();
            loadingLayout = (LinearLayout) exceptionView.findViewById(R.id.loading_layout);
            exceptionText = (TextView) exceptionView.findViewById(R.id.exception_text);
            exceptionImage = (ImageView) exceptionView.findViewById(R.id.exception_image);
            refreshText = (TextView) exceptionView.findViewById(R.id.exception_refresh_text);
            loadingImage = (ImageView) exceptionView.findViewById(R.id.loading_image);

            bindClickListeners();
        }
    }

    /**
     * 设置异常文本描述信息
     *
     * @param totalText 文本信息
     * @param isAnchor 未使用
     */
    public void setExceptionMessage(CharSequence totalText, boolean isAnchor) {
        // exceptionText is null until setExceptionState has run, so calling this earlier throws
        // NullPointerException.
        exceptionText.setText(totalText);
    }

    public ExceptionState getCurState() {
        return state;
    }

    public void setBtnClickListener(OnClickListener listener) {
        btnClickListener = listener;
    }

    /**
     * Like the text setters, this needs the views inflated by an earlier setExceptionState call.
     */
    public void setExceptionImage(int resId) {
        exceptionImage.setImageResource(resId);
    }

    public void setExceptionState(ExceptionState state) {
        // Repeating the current state returns early, so a custom message set through
        // setExceptionText is not reset and the animation is not restarted.
        if (this.state == state) {
            return;
        }

        this.state = state;
        initViews();

        switch (this.state) {
            case Error:
                exceptionText.setText(R.string.exception_error_text);
                refreshText.setVisibility(View.VISIBLE);
                exceptionImage.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                this.setVisibility(View.VISIBLE);
                break;
            case Empty:
                exceptionText.setText(R.string.exception_empty_text);
                exceptionImage.setVisibility(View.VISIBLE);
                refreshText.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                this.setVisibility(View.VISIBLE);
                break;
            case Refresh:
                exceptionText.setText("");
                refreshText.setVisibility(View.GONE);
                exceptionImage.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                this.setVisibility(View.VISIBLE);

                // The loading image's drawable must be an AnimationDrawable; it is started here on
                // each change into Refresh.
                AnimationDrawable anim = (AnimationDrawable)loadingImage.getDrawable();
                if(anim!=null){
                    anim.start();
                }

                break;
            case Normal:
                // Only the container is hidden; the inner views keep their last settings for the
                // next visible state.
                this.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    public void setExceptionText(int resId) {
        exceptionText.setText(resId);
    }

    public void setExceptionText(String text){
        exceptionText.setText(text);
    }
}
