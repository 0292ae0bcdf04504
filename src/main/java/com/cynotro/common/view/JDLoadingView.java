/*
 * A footer view for paged loading that switches one text line and one reload button between a
 * loading state, an error state and a plain-text state. Callers move it between states with
 * showLoading, showError, showText and clear, and reset clears the loading flag and hides the
 * button. The loading flag is the only state these methods share: showText resets only when it is
 * set, and setLoadingMessage refreshes the visible text only while it is set. Pressing reload
 * first switches the view back to loading and then reports ACTION_RELOAD to the listener.
 */
package com.cynotro.common.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cynotro.common.R;
import com.cynotro.common.util.ResourceUtil;

/**
 * 分页加载view.
 */
public class JDLoadingView extends FrameLayout {

    /**
     * Default texts are read from string resources when the view is built; showError compares its
     * argument with failMessage by value to decide whether to style part of it.
     */
    private String loadingMessage = ResourceUtil.getString(R.string.loading);       // 加载中文字
    private String failMessage = ResourceUtil.getString(R.string.load_fail);    // 加载失败文字
    private String noMoreMessage = ResourceUtil.getString(R.string.load_no_more);   // 底部文字
    private TextView progressText;
    private Button reloadButton;

    private static final int LINK_COLOR = 0xff576b95;

    /**
     * Set only by showLoading and cleared only by reset.
     */
    private boolean loading = false;    // 是否正在loading
    private LoadingEventListener loadingListener;

    public JDLoadingView(Context context) {
        super(context);
        initView();
    }

    public JDLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.jd_loading_view, this);
        this.progressText = (TextView) view.findViewById(R.id.progress_text);
        this.reloadButton = (Button) view.findViewById(R.id.reloading_btn);

        this.reloadButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The view is already in the loading state when the listener is called, so a retry
                // started from the callback does not need to set it again.
                JDLoadingView.this.showLoading();

                if (loadingListener != null) {
                    loadingListener.onLoadingAction(LoadingEventListener.ACTION_RELOAD);
                }
            }
        });
    }

    /**
     * 开始加载.
     */
    public void showLoading() {
        showLoading(loadingMessage);
    }

    /**
     * 开始加载.
     */
    public void showLoading(String str) {
        // Because reset clears the flag first, the check below always passes, so a second call
        // replaces the text instead of being ignored.
        this.reset();

        if (!this.loading) {
            reloadButton.setVisibility(View.GONE);
            progressText.setText(str);

            // 开始加载中
            loading = true;
        }
    }

    /**
     * 显示错误信息
     */
    public void showError(String str) {
        reset();
        progressText.setVisibility(View.VISIBLE);
        // Only the default failure text gets the colored span; any other message is shown plain.
        if (str.equals(failMessage)) {
            // 默认失败文字中第7到9个字符显示为链接颜色
            SpannableStringBuilder strBuilder = new SpannableStringBuilder(str);
            // The span covers characters 7 and 8 because the end index 9 is exclusive, so
            // failMessage must be at least 9 characters long or setSpan throws; its click handler
            // is empty, so the span only changes color.
            strBuilder.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View view) {

                }

                @Override
                public void updateDrawState(TextPaint textPaint) {
                    // linkColor takes the value given by setLinkTextColor below, so the span is
                    // drawn in LINK_COLOR.
                    textPaint.setColor(textPaint.linkColor);
                    textPaint.setUnderlineText(false);    //去除超链接的下划线
                }
            }, 7, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            progressText.setText(strBuilder);
            progressText.setLinkTextColor(LINK_COLOR);
            // ClickableSpan only receives touches with this movement method, and it stays set when
            // plain text is shown later.
            progressText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            progressText.setText(str);
        }
        reloadButton.setVisibility(View.VISIBLE);
    }

    /**
     * 获取当前是否正在加载状态
     */
    public boolean getLoading() {
        return this.loading;
    }

    /**
     * 显示默认错误信息
     */
    public void showError() {
        showError(failMessage);
    }

    /**
     * 显示文字
     */
    public void showText(String str) {
        reloadButton.setVisibility(View.GONE);

        // The flag is cleared only when it is set; the button is hidden above in either case.
        if (loading) {
            reset();
        }
        progressText.setVisibility(View.VISIBLE);
        progressText.setText(str);
    }

    /**
     * 加载结束、没有更多了
     */
    public void clear() {
        // An empty string leaves the view visible but blank.
        showText("");
    }

    /**
     * 重置
     */
    public void reset() {
        loading = false;

        reloadButton.setVisibility(View.GONE);
    }


    @Override
    protected void finalize() throws Throwable {
        loadingListener = null;

        super.finalize();
    }

    /**
     * 设置加载事件监听器.
     */
    public void setLoadingEventListener(LoadingEventListener listener) {
        this.loadingListener = listener;
    }

    /**
     * 设置加载中文字
     */
    public void setLoadingMessage(String loadingMessage) {
        this.loadingMessage = loadingMessage;

        if (loading) {
            progressText.setText(loadingMessage);
        }
    }

    /**
     * Writes the same field as setLoadingEventListener, so whichever of the two is called last
     * wins.
     */
    public void setStateChangeListener(LoadingEventListener stateChangeListener) {
        this.loadingListener = stateChangeListener;
    }

    /**
     * 加载事件监听器接口.
     */
    public interface LoadingEventListener {
        public static final int ACTION_RELOAD = 2;

        void onLoadingAction(int action);
    }
}
