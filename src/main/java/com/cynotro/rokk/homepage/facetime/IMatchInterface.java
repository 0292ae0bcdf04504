/*
 * Holds the match state enum and a callback that receives each state change with its UserInfo and
 * exposes an Activity.
 */
package com.cynotro.rokk.homepage.facetime;

import android.app.Activity;

import com.cynotro.rokk.datatype.UserInfo;

public class IMatchInterface {

    public enum MatchState {
        IDEL,
        MATCH_PREPARE,
        MATCHING,
        MATCHED
    }

    public interface MatchCallback {

        Activity getActivity();
        void onMatchStateChanged(MatchState state, UserInfo userInfo);

    }

}
