// Stand-in for Twitter Kit's TwitterCore (com.twitter.sdk.android.core), which is not served. A
// plain stand-in for the sign-in kit: it holds its config and signs no one in.
package com.twitter.sdk.android.core;

import io.fabric.sdk.android.Kit;

public class TwitterCore extends Kit {

    private final TwitterAuthConfig authConfig;

    public TwitterCore(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }
}
