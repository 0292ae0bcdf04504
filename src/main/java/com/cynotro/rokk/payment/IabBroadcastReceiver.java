package com.cynotro.rokk.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that notifies a listener when purchases have been updated.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

    /**
     * The IntentFilter in IabPayActivity matches only this action.
     */
    public static final String ACTION_PURCHASES_UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";

    /**
     * May be null, in which case every broadcast is ignored.
     */
    private final PurchasesUpdatedListener mListener;

    /**
     * Constructor. A valid {@link PurchasesUpdatedListener} should be provided.
     *
     * @param listener listener that will be notified when broadcasts are received.
     */
    public IabBroadcastReceiver(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's contents are not read. Every delivered broadcast triggers the same
        // callback.
        if (mListener != null) {
            mListener.onPurchasesUpdated();
        }
    }

    /**
     * Interface that will be notified when purchases have been updated. The registered listener will
     * receive the notification through this interface.
     */
    public interface PurchasesUpdatedListener {
        /**
         * Called by {@link IabBroadcastReceiver} when a new intent has arrived,
         * signalling that the purchases have been updated.
         */
        void onPurchasesUpdated();
    }
}
