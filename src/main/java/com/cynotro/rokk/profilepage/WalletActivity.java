/*
 * Wallet screen shown as a web page. start takes the wallet address from ApiUrls and launches this
 * activity with an empty title, and onCreate adds a title-bar button that opens the payment
 * history page.
 */
package com.cynotro.rokk.profilepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cynotro.common.datacenter.network.ApiUrls;
import com.cynotro.common.util.ResourceUtil;
import com.cynotro.rokk.R;
import com.cynotro.rokk.tool.AnalyticsEvents;
import com.cynotro.rokk.webview.SimpleWebviewActivity;
import com.cynotro.rokk.webview.SimpleWebviewUtil;

/**
 * 钱包界面 H5
 */
public class WalletActivity extends SimpleWebviewActivity {

    public static void start(Activity activity) {
        String walletUrl = ApiUrls.getWalletUrl();
        startWithUrl(activity, "", walletUrl);
    }

    /**
     * Passes the title and address as the TITLE and URL intent extras. The wallet page view is
     * logged here, at launch time, so it is counted once per start call rather than on every
     * onStart.
     */
    public static void startWithUrl(Activity activity, String title, String url) {
        Intent intent = new Intent();
        intent.setClass(activity, WalletActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("URL", url);
        activity.startActivity(intent);

        AnalyticsEvents.logPageView("Wallet");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // mTitleBarCommon is used right after super.onCreate returns, so the base web view
        // activity must have set it up by then.
        mTitleBarCommon.setRightVisible(View.VISIBLE);
        mTitleBarCommon.setRightImageResource(R.mipmap.wallet_billlist_ic);
        mTitleBarCommon.setLeftImageResource(R.mipmap.ic_back_gray);
        mTitleBarCommon.setTitleTextColor(ResourceUtil.getColor(R.color.com_si2));
        mTitleBarCommon.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPayHistoryClick();
                SimpleWebviewUtil.startActivityPayHistory();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
