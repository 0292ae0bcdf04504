/*
 * Status view that inflates a layout with a progress text and a reload button, and switches
 * between a loading state, a message state with the reload button shown, and a text-only state.
 * The loading flag is the state the methods share: showLoading sets it, and resetState,
 * showMessage, showFailure and showTextOnly clear it. Pressing reload puts the view back into
 * loading and reports RELOAD_EVENT to the one registered listener.
 */
package com.cynotro.common.view.refreshview;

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

public class JDLoadingView extends FrameLayout {
    private static final int LINK_COLOR = -11048043;

    private String loadingMessage;
    private String loadFailMessage;
    private String noMoreMessage;

    private boolean loading;

    private TextView progressText;
    private Button reloadButton;

    public JDLoadingView(Context context) {
        super(context);

        loading = false;
        // The three default messages are read before initView, so the reload click handler and
        // showFailure can use them from the start.
        loadingMessage = ResourceUtil.getString(R.string.loading);
        loadFailMessage = ResourceUtil.getString(R.string.load_fail);
        noMoreMessage = ResourceUtil.getString(R.string.load_no_more);

        // initView must run before any show method, since those all use progressText and
        // reloadButton.
        initView();
    }
    public JDLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        loading = false;
        loadingMessage = ResourceUtil.getString(R.string.loading);
        loadFailMessage = ResourceUtil.getString(R.string.load_fail);
        noMoreMessage = ResourceUtil.getString(R.string.load_no_more);

        initView();
    }

    private void initView() {
        LayoutInflater mLayoutInflater = LayoutInflater.from(getContext());
        View mFrameView = mLayoutInflater.inflate(R.layout.jd_loading_view, this);
        progressText = (TextView)mFrameView.findViewById(R.id.progress_text);
        reloadButton = (Button)mFrameView.findViewById(R.id.reloading_btn);
        reloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view switches to loading before notifying, so a listener that calls
                // showMessage or showFailure right away replaces this state.
                showLoading();
                if(loadingListener != null) {
                    loadingListener.onLoadingEvent(LoadingListener.RELOAD_EVENT);
                }
            }
        });
    }

    public void showLoading() {
        showLoading(loadingMessage);
    }

    public void showLoading(String msg) {
        // resetState clears loading first, so the branch below runs on every call and the text is
        // always replaced.
        resetState();
        if(!loading) {
            reloadButton.setVisibility(View.GONE);
            progressText.setText(msg);
            loading = true;
        }
    }

    public void showMessage(String msg) {
        resetState();
        progressText.setVisibility(View.VISIBLE);
        // msg must not be null. Only text equal to the fail message gets a styled span; any other
        // text is set plain.
        if(msg.equals(loadFailMessage)) {
            SpannableStringBuilder ss = new SpannableStringBuilder(msg);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) { }
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ds.linkColor); //设置文字颜色
                    ds.setUnderlineText(false); //去掉下划线
                }
            };

            // Characters 7 and 8 (the end index 9 is exclusive) are drawn in the link colour
            // without underline; the fail message must be at least 9 characters long or setSpan
            // throws.
            ss.setSpan(clickableSpan, 7, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            progressText.setText(ss);
            progressText.setLinkTextColor(LINK_COLOR);
            // LinkMovementMethod is what lets the ClickableSpan receive touches, and it stays set
            // on the text view after later plain setText calls.
            progressText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            progressText.setText(msg);
        }
        // The reload button is shown for every message, not only the failure text.
        reloadButton.setVisibility(View.VISIBLE);
    }

    public boolean isLoading() {
        return loading;
    }

    public void showFailure() {
        showMessage(loadFailMessage);
    }

    public void showTextOnly(String msg) {
        reloadButton.setVisibility(View.GONE);
        if(loading) {
            resetState();
        }
        progressText.setVisibility(View.VISIBLE);
        progressText.setText(msg);
    }

    public void hideMessage() {
        // Clears the text but keeps the text view visible and ends any loading state.
        showTextOnly("");
    }

    public void resetState() {
        loading = false;
        reloadButton.setVisibility(View.GONE);
    }

    private LoadingListener loadingListener;
    @Override
    protected void finalize() throws Throwable {
        loadingListener = null;
        super.finalize();
    }
    public interface LoadingListener {
        public static final int RELOAD_EVENT = 2;

        public void onLoadingEvent(int event);
    }


    /**
     * This setter and setStateChangeListener write the same field, so the later call replaces the
     * earlier listener; null stops reload notifications.
     */
    public void setLoadingEventListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setLoadingMessage(String msg) {
        loadingMessage = msg;

        // When not loading, the new text is only stored and appears on the next no-argument
        // showLoading call.
        if(loading) {
            progressText.setText(msg);
        }
    }

    public void setStateChangeListener(LoadingListener listener) {
        loadingListener = listener;
    }
}
