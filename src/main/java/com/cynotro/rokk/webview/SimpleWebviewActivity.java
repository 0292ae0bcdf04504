/*
 * Shows one web page in a WebView with a title bar and an error overlay. onCreate reads the title
 * and URL extras, handleInputUrl adds common parameters and a signature, and initUI builds the
 * views and loads the URL. The WebViewClient shows a waiting dialog while loading and switches the
 * overlay to Error on failure; the chrome client copies page titles into the title bar and sends
 * upload requests to a system chooser, whose answer returns through onActivityResult via
 * mFilePathCallback. Back presses go first to JDJSInterface, then to WebView history, and finally
 * release the WebView and finish. The static sWebView exposes the WebView of the most recently
 * created or resumed instance.
 */
package com.cynotro.rokk.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cynotro.common.datacenter.network.RequestUtils;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.util.AppMarketUtil;
import com.cynotro.common.util.ResourceUtil;
import com.cynotro.common.view.dialog.WaitingDialog;
import com.cynotro.rokk.R;
import com.cynotro.rokk.commonview.JDExceptionLayout;
import com.cynotro.rokk.commonview.TitleBarCommon;
import com.cynotro.rokk.datatype.event.SwitchPageEvent;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.tool.AnalyticsEvents;
import com.cynotro.rokk.tool.share.JDShareInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SimpleWebviewActivity extends BaseActivity {

    private static final String TAG = SimpleWebviewActivity.class.getSimpleName();
    /**
     * Extra keys written by startActivity and read back in onCreate.
     */
    protected static final String INTENT_EXTRA_URL = "URL";
    protected static final String INTENT_EXTRA_TITLE = "TITLE";

    /**
     * Error overlay; its state decides whether doback schedules mRunnable.
     */
    private JDExceptionLayout mJDExceptionLayout;

    protected TitleBarCommon mTitleBarCommon;
    private WebView mWebView;

    private String mUrl;
    private String mTitle;
    /**
     * Reset to null whenever a new page starts loading.
     */
    private JDShareInfo mShareInfo; // 分享用的info

    /**
     * Upload callback pending between doOpenFileChooser and onActivityResult; kept raw so it can
     * hold both the single-Uri and the Uri[] callback forms.
     */
    private ValueCallback mFilePathCallback;

    /**
     * Request code that onActivityResult matches to recognise the chooser's result.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;

    /**
     * Shared by all instances: set in onCreate and onResume, and cleared by releaseWebContent only
     * while it still refers to that instance's WebView.
     */
    private static WebView sWebView;
    public static WebView getWebView() {
        return sWebView;
    }

    /**
     * Restores the overlay to Normal; posted one second after a retry or back press, and removed
     * in onReceivedError so that a pending reset cannot hide a new error.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mJDExceptionLayout.setExceptionState(JDExceptionLayout.ExceptionState.Normal);
        }
    };

    /**
     * Any error overlay is reset one second later, so the previous page shows again after the
     * history step. With no history left, the WebView is released before finish.
     */
    private void doback() {
        if (mJDExceptionLayout.getCurState() != JDExceptionLayout.ExceptionState.Normal) {
            mJDExceptionLayout.postDelayed(mRunnable, 1000);
        }
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            // Releasing here detaches the WebView from its parent, so the parent check in
            // onDestroy fails and the release does not run twice.
            releaseWebContent();
            finish();
        }
    }

    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean ret = false;
            if (url.startsWith("market://")) {
                AppMarketUtil.startViewIntent(Uri.parse(url), "");
                ret = true;
            } else {
                ret = super.shouldOverrideUrlLoading(view, url);
            }
            return ret;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The dialog is dismissed again in onPageFinished or onReceivedError.
            WaitingDialog.showWaiting(SimpleWebviewActivity.this);
            mShareInfo = null;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            WaitingDialog.dismissWaiting();
            // A non-empty document title replaces the title passed in the intent.
            refreshTitle(view.getTitle());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Cancels a reset still pending from an earlier retry, so it cannot switch this new
            // Error state back to Normal.
            mJDExceptionLayout.removeCallbacks(mRunnable);
            super.onReceivedError(view, errorCode, description, failingUrl);
            mJDExceptionLayout.setExceptionState(JDExceptionLayout.ExceptionState.Error);
            WaitingDialog.dismissWaiting();
        }

    };

    WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            refreshTitle(title);
        }

        // Returning true claims the request, so the callback must later be answered in
        // onActivityResult.
        @Override
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams){
            doOpenFileChooser(filePathCallback);
            return true;
        }

        // The openFileChooser overloads carry no @Override; they are reached only if the WebView
        // calls these signatures, and each passes a single-Uri callback to the same helper.
        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            doOpenFileChooser(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            doOpenFileChooser(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            doOpenFileChooser(uploadMsg);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Logger.logDebug("newProgress=" + newProgress);
        }

        private void doOpenFileChooser(ValueCallback valueCallback) {
            // Stored so that onActivityResult can answer the page once the user picks a file.
            mFilePathCallback = valueCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==FILECHOOSER_RESULTCODE)
        {
            // Without a pending callback, a chooser result is ignored.
            if (mFilePathCallback == null) return;

            // A cancelled pick, or one with no data, answers null, which the page receives as no
            // file chosen.
            if (null == data || resultCode != android.app.Activity.RESULT_OK )
            {
                mFilePathCallback.onReceiveValue(null);
                return;
            }

            Uri uri = data.getData();
            try {
                // On Lollipop and later the callback came from onShowFileChooser and expects
                // Uri[]: an empty array when no Uri was returned, otherwise a one-element array.
                // Older versions expect a bare Uri.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    if (uri == null) {
                        mFilePathCallback.onReceiveValue(new Uri[] {});
                    }else{
                        mFilePathCallback.onReceiveValue(new Uri[] {data.getData()});
                    }
                } else {
                    mFilePathCallback.onReceiveValue(data.getData());
                }
            } catch (Exception e) {
                // If delivering the value throws, the page still gets a null answer instead of
                // waiting forever.
                mFilePathCallback.onReceiveValue(null);
                Logger.logException(e);
            }
            mFilePathCallback = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The page's script handler gets the first chance at the back press; doback runs only when
        // it reports the event unhandled.
        JDJSInterface.onBackPressed(mWebView, new JDJSInterface.IBackEventHandleListener() {
            @Override
            public void onHandled(boolean isHandled) {
                if (!isHandled) {
                    doback();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The extras are read and the URL is decorated before initUI, because initUI loads mUrl.
        mTitle = intent.getStringExtra(INTENT_EXTRA_TITLE);
        mUrl = intent.getStringExtra(INTENT_EXTRA_URL);
        handleInputUrl();
        initUI();
        EventBus.getDefault().register(this);
        AndroidBug5497Workaround.assistActivity(this);
        // Assigned after initUI, because mWebView is only found during initUI.
        sWebView = mWebView;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Skips the release when doback has already detached and destroyed the WebView.
        if (mWebView != null && mWebView.getParent() != null) {
            releaseWebContent();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        AnalyticsEvents.logPageView("WebPage");
        super.onStart();
    }

    private void handleInputUrl() {
        if (!TextUtils.isEmpty(mUrl)) {
            if (!mUrl.contains("?")) {
                mUrl = mUrl + "?" + RequestUtils.buildCommonParamsWithLogin(this);
            } else {
                mUrl = mUrl + "&" + RequestUtils.buildCommonParamsWithLogin(this);
            }
            mUrl = RequestUtils.appendSignKey(mUrl, true);
            Logger.logWithTag(TAG, "mUrl=" + mUrl);
        }
    }

    @SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
    private void initUI() {
        setContentView(R.layout.activity_simple_webview);

        mTitleBarCommon = (TitleBarCommon) findViewById(R.id.webview_title_bar);
        mWebView = (WebView) findViewById(R.id.webview);
        mJDExceptionLayout = (JDExceptionLayout) findViewById(R.id.webview_error);

        mJDExceptionLayout.setBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // After a retry the overlay returns to Normal one second later, unless
                // onReceivedError fires first and cancels that reset.
                mWebView.reload();
                mJDExceptionLayout.postDelayed(mRunnable, 1000);
            }
        });
        mTitleBarCommon.setLeftImageResource(R.mipmap.ic_back_gray);
        mTitleBarCommon.setTitleTextColor(ResourceUtil.getColor(R.color.com_si1));
        mTitleBarCommon.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                doback();
            }
        });
        // An empty intent title leaves the bar alone until the page reports its own title.
        if(!TextUtils.isEmpty(mTitle)) {
            mTitleBarCommon.setTitle(mTitle);
        }
        initWebView();

        // A null URL leaves the WebView blank.
        if (mUrl!= null) {
            mWebView.loadUrl(mUrl);
        }

    }

    @SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes each load fetch from the network, not from the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);// 设置显示缩放按钮
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setBlockNetworkImage(false);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setAppCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(mWebView.getSettings().getMixedContentMode());
        }

        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.requestFocus();
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            // Returns false, so the WebView still handles the touch after gaining focus.
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocus();
                return false;
            }
        });

        // Returning true consumes the long press, so the WebView's default long-press handling
        // never runs.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Don't handle
                return true;
            }
        });

        mWebView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Intentionally empty
            }
        });
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);

        // Page scripts reach this JDJSInterface under the name "rokk_js".
        mWebView.addJavascriptInterface(new JDJSInterface(getTopActivity(), mWebView), "rokk_js");

        mWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType,
                    long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger.logException(e);
                }
            }
        });
    }

    /**
     * Empty titles are ignored, so the bar keeps its previous text.
     */
    private void refreshTitle(String rawTitle) {
        if (!TextUtils.isEmpty(rawTitle) && mTitleBarCommon != null) {
            mTitleBarCommon.setTitle(rawTitle);
        }
    }

    private void refreshTitleBar() {
        if(mTitleBarCommon != null) {
            mTitleBarCommon.setRightVisible(View.INVISIBLE);
            mTitleBarCommon.setRightTextEnable(false);
        }
    }

    /**
     * The clients are detached first, so loading the blank page shows no waiting dialog and
     * changes no title. The WebView is removed from its parent before destroy.
     */
    private void releaseWebContent() {
        mWebView.setWebViewClient(null);
        mWebView.setWebChromeClient(null);
        mWebView.loadData("<html></html>", "text/html", "utf-8");
        mWebView.clearHistory();
        if (mWebView.getParent() != null) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        }
        mWebView.destroy();
        mUrl = null;
        if (sWebView == mWebView) {
            sWebView = null;
        }
    }

    /**
     * The caller's Activity is used both as the intent's context and to start the page; a null
     * title is allowed, because initUI skips empty titles.
     */
    public static void startActivity(Activity thisActivity, String title, String url) {
        Intent intent = new Intent();
        intent.setClass(thisActivity, SimpleWebviewActivity.class);
        intent.putExtra(INTENT_EXTRA_TITLE, title);
        intent.putExtra(INTENT_EXTRA_URL, url);
        thisActivity.startActivity(intent);
    }

    // 监听EventBus
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SwitchPageEvent event) {
        Logger.logDebug("event=" + event);
        if (event != null) {
            switch (event.toPage) {
                case 100:
                case 104:
                case 105:
                case 106:
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        mWebView.onPause();
        // pauseTimers pauses JavaScript timers for every WebView in the process, so onResume must
        // resume them again.
        mWebView.pauseTimers();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mWebView.onResume();
        mWebView.resumeTimers();
        super.onResume();
        // Points the shared field back at this instance whenever it returns to the foreground.
        sWebView = mWebView;
    }

    public void reloadCurUrl() {
        // The reload is wrapped in a Runnable and handed to post, not called inline.
        post(new Runnable() {
            @Override
            public void run() {
                mWebView.reload();
            }
        });
    }
}
