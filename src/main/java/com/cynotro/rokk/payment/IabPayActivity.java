/*
 * Runs one Google Play in-app purchase for a single product id and reports the outcome to the web
 * view page. onCreate checks the id and Play Services, sets up an IabHelper and queries the
 * inventory. An owned purchase with a matching payload is consumed directly; otherwise the
 * purchase flow starts. A finished purchase is sent to the backend and consumed once the backend
 * accepts it, and the pay-result query then updates the user's gold. Asynchronous helper callbacks
 * chain these steps, most failure branches call finishWithResult, and keys are blocked while the
 * backend steps run.
 */
package com.cynotro.rokk.payment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.jni.MD5Sign;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.protocol.pay.HttpQueryPayResult;
import com.cynotro.rokk.protocol.pay.HttpSendOrderInfo;
import com.cynotro.rokk.tool.AnalyticsEvents;
import com.cynotro.rokk.tool.NativeKeyConfig;
import com.cynotro.rokk.webview.JDJSInterface;
import com.cynotro.rokk.webview.SimpleWebviewActivity;
import com.cynotro.common.datacenter.network.ResponseListener;

/**
 * Activity that buys a product, sends the purchase to the backend, consumes the purchase
 * after the backend accepts it and then queries the pay result.
 */
public class IabPayActivity
        extends BaseActivity
        implements IabBroadcastReceiver.PurchasesUpdatedListener {

    /**
     * Intent extra key that start writes and onCreate reads; a missing or empty value ends the
     * activity at once with a failed result.
     */
    private static final String EXTRA_PRODUCT_ID = "product_id";

    /**
     * Request code handed to launchPurchaseFlow for the Play purchase screen.
     */
    private static final int REQUEST_CODE_PURCHASE = 10001;

    // The helper object
    private IabHelper mHelper;
    // Provides purchase notification while this app is running
    private IabBroadcastReceiver mBroadcastReceiver;

    private String mProductId;

    /**
     * False from the moment the order is sent to the backend until finishWithResult runs. While it
     * is false, onKeyDown consumes every key, so the user cannot leave in the middle of the order.
     */
    private boolean mBackEnabled = true;

    /**
     * The caller supplies only the product id; the activity derives the payload from the current
     * user id itself.
     */
    public static void start(Context context, String productId) {

        Intent intent = new Intent();
        intent.setClass(context, IabPayActivity.class);

        intent.putExtra(EXTRA_PRODUCT_ID, productId);

        context.startActivity(intent);
    }

    /**
     * The payload is derived only from the user id, so verifyPayload can recompute it at check
     * time instead of storing the value sent with launchPurchaseFlow.
     */
    private String computePayload(String userId) {

        String payloadAll = MD5Sign.md5(userId);
        Logger.logDebug("userId=" + userId + "; payload=" + payloadAll);
        return payloadAll;
    }

    /**
     * Verifies the developer payload of a purchase.
     */
    private boolean verifyPayload(Purchase purchase) {

        // The check fails when the purchase payload is null or differs from the value computed
        // from the current user id in UserAccountManager. A purchase made under another user id is
        // therefore rejected.
        String payload = purchase.developerPayload;

        // 1.Get userId
        String userId = UserAccountManager.getInstance().getUserId();

        // 2.Compute expected payload
        String compPayload = computePayload(userId);

        Logger.logDebug("responsePayload=" + payload);
        Logger.logDebug("computedPayload=" + compPayload);
        //noinspection SimplifiableIfStatement,RedundantIfStatement
        if (payload == null || !payload.equals(compPayload)) {
            return false;
        }

        return true;
    }

    /**
     * Starts the Play purchase screen with the user's payload and registers
     * mPurchaseFinishedListener for the result, which comes back through onActivityResult. If the
     * helper is busy with another asynchronous operation, the activity ends as failed with an
     * empty order id.
     */
    private void launchPurchaseFlow() {

        // 1.Get UserId
        String userId = UserAccountManager.getInstance().getUserId();

        // 2. Calculate payload.
        String payload = computePayload(userId);

        try {
            mHelper.launchPurchaseFlow(this,
                      mProductId,
                      REQUEST_CODE_PURCHASE,
                      mPurchaseFinishedListener,
                      payload);

        } catch (IabHelper.IabAsyncInProgressException e) {
            AnalyticsEvents.logIabPayMessage("launch_purchase_flow_error");
            Logger.logError("Error launching purchase flow. Another async operation in progress.");
            finishWithResult("", false);
        }
    }

    /**
     * Consumption is asynchronous, and its outcome lands in mConsumeFinishedListener. This is
     * reached from sendOrderInfo after the backend accepts the order, and also from the inventory
     * check for an already owned purchase; that second path consumes without sending the order
     * info first.
     */
    private void consumeProduct(Purchase purchase) {
        Logger.logDebug("Purchase is product. Starting product consumption.");
        try {
            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            AnalyticsEvents.logIabPayMessage("consume_product_error");
            Logger.logError("Error consuming product. Another async operation in progress.");
            finishWithResult(purchase.orderId, false);
        }
    }

    private void sendOrderInfo(final Purchase purchase) {

        // Keys are disabled before the request so the user cannot leave while the backend records
        // the order; finishWithResult turns them back on.
        mBackEnabled = false;

        // 1.Send order to server
        HttpSendOrderInfo request = new HttpSendOrderInfo();
        HttpSendOrderInfo.SendOrderParam param = new HttpSendOrderInfo.SendOrderParam();
        param.googlePayInfo = new GooglePayInfo();
        // tradeId carries the requested product id, while googlePayInfo.productId below carries
        // the id that the purchase reports. The purchase listener only calls this method when the
        // two are equal.
        param.tradeId = mProductId;
        param.payType = 2;

        // Map purchase to param
        param.googlePayInfo.orderId = purchase.orderId;
        param.googlePayInfo.productId = purchase.productId;
        param.googlePayInfo.packageName = purchase.packageName;
        param.googlePayInfo.purchaseTime = purchase.purchaseTime;
        param.googlePayInfo.purchaseState = purchase.purchaseState;
        param.googlePayInfo.purchaseToken = purchase.purchaseToken;

        // On success, and on business error code 4, the purchase is consumed. Any other business
        // error, or an HTTP error, ends the activity as failed without consuming the purchase.
        request.execute(param, new ResponseListener<HttpSendOrderInfo.ResultData>() {
            @Override
            public void onBizError(int errorCode, String errorMsg) {

                // Error code 4 still consumes the product
                if (4 == errorCode) {
                    consumeProduct(purchase);
                } else {
                    finishWithResult(purchase.orderId, false);
                }
            }

            @Override
            public void onSuccess(HttpSendOrderInfo.ResultData resultData) {

                // send ok, consume this product
                consumeProduct(purchase);
            }

            @Override
            public void onHttpError(int errorCode, String errorMsg) {
                finishWithResult(purchase.orderId, false);
            }
        });
    }

    /**
     * Runs after a successful consumption and sends the same six purchase fields as sendOrderInfo,
     * but no tradeId.
     */
    private void queryPayResult(final Purchase purchase) {

        HttpQueryPayResult request = new HttpQueryPayResult();
        HttpQueryPayResult.QueryPayParam param = new HttpQueryPayResult.QueryPayParam();
        param.googlePayInfo = new GooglePayInfo();
        param.payType = 2;

        // Map purchase to param
        param.googlePayInfo.orderId = purchase.orderId;
        param.googlePayInfo.productId = purchase.productId;
        param.googlePayInfo.packageName = purchase.packageName;
        param.googlePayInfo.purchaseTime = purchase.purchaseTime;
        param.googlePayInfo.purchaseState = purchase.purchaseState;
        param.googlePayInfo.purchaseToken = purchase.purchaseToken;

        request.execute(param, new ResponseListener<HttpQueryPayResult.ResultData>() {
            @Override
            public void onBizError(int errorCode, String errorMsg) {

                // Finish pay
                finishWithResult(purchase.orderId, false);
            }

            @Override
            public void onSuccess(HttpQueryPayResult.ResultData resultData) {

                Logger.logDebug("resultData=" + resultData);

                // The gold balance returned by the backend replaces the local value before the
                // activity reports success with the order id.
                UserAccountManager.getInstance().setGold(resultData.gold);

                AnalyticsEvents.logIabPayState("success_order");
                finishWithResult(purchase.orderId, true);
            }

            @Override
            public void onHttpError(int errorCode, String errorMsg) {

                finishWithResult(purchase.orderId, false);
            }
        });
    }

    @Override
    public void onPurchasesUpdated() {
        Logger.logDebug("Received broadcast notification. Querying inventory.");
        try {
            mHelper.queryInventoryAsync(mQueryInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            AnalyticsEvents.logIabPayMessage("query_inventory_error");
            Logger.logError("Error querying inventory. Another async operation in progress.");
            finishWithResult("", false);
        }
    }

    /**
     * Reports the outcome to the web view: the product id, the order id (empty when no purchase
     * exists yet) and 0 for success or 1 for failure. It then turns keys back on and finishes the
     * activity.
     */
    public void finishWithResult(String orderNumber, boolean isSuccess) {

        mBackEnabled = true;
        JDJSInterface.updateOrderState(SimpleWebviewActivity.getWebView(), mProductId, orderNumber, isSuccess ? 0 : 1);
        this.finish();
    }

    /**
     * With no helper, as when onCreate ended early, any result fails the payment. Otherwise
     * onActivityResult hands each result to the helper first, and only results it reports as
     * unhandled reach the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logDebug("onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mHelper == null) {
            finishWithResult("", false);
        } else {
            // Pass on the activity result to the helper for handling
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                // Not handled by the helper, so let the super class handle it
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Logger.logDebug("onActivityResult handled by IABUtil.");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The two guards below finish at once with an empty order id and never create the helper,
        // so mHelper stays null in those cases.
        mProductId = intent.getStringExtra(EXTRA_PRODUCT_ID);

        Logger.logDebug("mProductId=" + mProductId);

        if (TextUtils.isEmpty(mProductId)) {
            AnalyticsEvents.logIabPayMessage("productid_empty");
            finishWithResult("", false);
            return;
        }

        // Billing needs Google Play Services, so any status other than SUCCESS ends the payment
        // before the helper is created.
        final int errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (ConnectionResult.SUCCESS != errorCode) {
            AnalyticsEvents.logIabPayMessage("google_service_not_available");
            Logger.logWarning("Google Play Services is not availale. code=" + errorCode);
            finishWithResult("", false);
            return;
        }

        // init pay service
        String key = NativeKeyConfig.getBillingKey();

        // Create the helper, passing it our context and the key
        Logger.logDebug("Creating IAB helper.");
        // The helper is built from the billing key that NativeKeyConfig returns. Setup is
        // asynchronous, so the inventory query is started from its callback rather than here.
        mHelper = new IabHelper(this, key);

        // enable debug logging
        mHelper.enableDebugLogging(true);

        // Initialize the service, then query the inventory.
        Logger.logDebug("Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Logger.logDebug("Setup finished.");

                if (!result.isSuccess()) {
                    // There was a problem.
                    AnalyticsEvents.logIabPayMessage("iab_setup_error");
                    Logger.logError("Problem setting up in-app billing: " + result);
                    finishWithResult("", false);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) {
                    finishWithResult("", false);
                    return;
                }

                // Register for broadcast messages about updated purchases
                // after the helper is set up and before the inventory is queried.
                mBroadcastReceiver = new IabBroadcastReceiver(IabPayActivity.this);
                IntentFilter broadcastFilter = new IntentFilter(IabBroadcastReceiver.ACTION_PURCHASES_UPDATED);
                // The receiver is registered only after a successful setup, which is why onDestroy
                // unregisters it only when it is non-null.
                registerReceiver(mBroadcastReceiver, broadcastFilter);

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Logger.logDebug("Setup successful. Querying inventory.");
                try {
                    mHelper.queryInventoryAsync(mQueryInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    Logger.logError("Error querying inventory. Another async operation in progress.");
                    AnalyticsEvents.logIabPayMessage("query_inventory_error");
                    finishWithResult("", false);
                }
            }
        });
    }

    // Listener that's called when we finish querying the items we own
    private IabHelper.QueryInventoryFinishedListener mQueryInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Logger.logDebug("Query inventory finished. inventory=" + inventory);

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) {
                finishWithResult("", false);
                return;
            }

            // Is it a failure?
            if (result.isFailure()) {
                AnalyticsEvents.logIabPayMessage("query_inventory_error");
                Logger.logError("Failed to query inventory: " + result);
                finishWithResult("", false);
                return;
            }

            Logger.logDebug("Query inventory was successful.");

            /*
             * If the device already has a verified purchase for the productId,
             * consume it; otherwise start the purchase flow.
             */

            Purchase purchase = inventory.getPurchase(mProductId);
            Logger.logDebug("purchase=" + purchase);
            // A purchase whose payload does not match is treated as if there were no purchase: the
            // flow launches a new purchase instead of consuming it.
            if (purchase != null && verifyPayload(purchase)) {
                Logger.logDebug("We have product. Consuming it.");
                AnalyticsEvents.logIabPayState("consume_product");
                consumeProduct(purchase);
            } else {
                AnalyticsEvents.logIabPayState("success_query");
                launchPurchaseFlow();
            }

            Logger.logDebug("Initial inventory query finished; enabling main UI.");
        }
    };

    // Listener that's called when we finish a purchase flow.
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Checks run in order. A null purchase fails with an empty order id; after that, a missing
        // helper, a failed result, a payload mismatch and a product id that differs from the
        // requested one each fail with the purchase's order id. Only a purchase that passes all of
        // them goes on to sendOrderInfo.
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Logger.logDebug("Purchase finished: " + result + ", purchase: " + purchase);

            if (purchase == null) {
                finishWithResult("", false);
                return;
            }

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) {
                finishWithResult(purchase.orderId, false);
                return;
            }

            if (result.isFailure()) { // fail
                AnalyticsEvents.logIabPayMessage("purchase_error");
                Logger.logError("Error purchasing: " + result);

                finishWithResult(purchase.orderId, false);
                return;
            }
            // fail
            if (!verifyPayload(purchase)) {
                AnalyticsEvents.logIabPayMessage("payload_error");
                Logger.logError("Error purchasing. Authenticity verification failed.");
                finishWithResult(purchase.orderId, false);
                return;
            }

            Logger.logDebug("Purchase successful.");

            // It is the requested product
            if (purchase.productId.equals(mProductId)) {
                AnalyticsEvents.logIabPayState("success_purchase");
                sendOrderInfo(purchase);
            } else {
                AnalyticsEvents.logIabPayMessage("productid_not_match");
                Logger.logDebug("productId is not matched");
                finishWithResult(purchase.orderId, false);
            }
        }
    };
    // Called when consumption is complete
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // A successful consumption leads to queryPayResult, which makes the final report to the
        // web view.
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Logger.logDebug("Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (purchase == null) {
                finishWithResult("", false);
                return;
            }

            // If we've been disposed of in the meantime,  quit.
            if (mHelper == null) {
                finishWithResult(purchase.orderId, false);
                return;
            }

            // Successfully consumed
            if (result.isSuccess()) {

                AnalyticsEvents.logIabPayState("success_consume");

                queryPayResult(purchase);

                Logger.logDebug("Consumption successful. Provisioning.");
            }
            // Error with consumption
            else {

                AnalyticsEvents.logIabPayMessage("consume_product_error");

                Logger.logError("Error while consuming: " + result);
            }

            Logger.logDebug("End consumption flow.");
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }

        Logger.logDebug("Destroying helper.");
        if (mHelper != null) {
            mHelper.dispose();
        }
    }

    /**
     * Returning true consumes the event, so while mBackEnabled is false no key reaches the
     * activity, the back key included.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (mBackEnabled) {
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsEvents.logPageView("IabPay");
    }
}
