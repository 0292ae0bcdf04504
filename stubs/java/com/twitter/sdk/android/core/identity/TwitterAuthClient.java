// Sign-in stand-in for Twitter Kit's TwitterAuthClient (com.twitter.sdk.android.core.identity),
// which is not served. authorize asks the user, in a dialog standing in for Twitter's authorisation
// screen, to allow the sign-in: allowed, the callback gets a session of this install's Twitter
// account (a user id made once, a new token and secret each time); cancelled, a failure, as the kit
// reports a cancelled authorisation.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import standin.SignInStandIn;

public class TwitterAuthClient {

    public void authorize(final Activity activity, final Callback<TwitterSession> callback) {
        SignInStandIn.ask(activity, "Twitter", new SignInStandIn.Answer() {
            @Override
            public void allowed() {
                TwitterAuthToken token = new TwitterAuthToken(SignInStandIn.newToken(), SignInStandIn.newToken());
                long userId = Long.parseLong(SignInStandIn.accountId(activity, "Twitter"));
                callback.success(new Result<>(new TwitterSession(token, userId)));
            }

            @Override
            public void cancelled() {
                callback.failure(new TwitterException("Authorization failed, request was canceled."));
            }
        });
    }

    /**
     * authorize answers through its dialog, not through an activity result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
