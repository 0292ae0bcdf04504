/*
 * Reads and changes the gold and free-match counts on the current UserInfo, writing straight into
 * that object.
 */
package com.cynotro.rokk.account;

import com.cynotro.common.debug.Logger;
import com.cynotro.rokk.datatype.UserInfo;

/**
 * Single process-wide holder of the UserInfo that UserAccountManager holds at each getInstance(),
 * so a new login is seen.
 */
public class UserAccountState {

    private static UserAccountState instance;

    private UserInfo userInfo;


    private UserAccountState(){

    }

    public static UserAccountState getInstance(){
        if( instance==null ){
            synchronized (UserAccountState.class){
                if( instance==null ){
                    instance = new UserAccountState();
                }
            }
        }
        // Runs on every call, outside the lock, so each caller gets the manager's UserInfo as it
        // is at that moment.
        instance.userInfo = UserAccountManager.getInstance().getUserInfo();

        return instance;
    }

    public void setGold(int gold){
       if( userInfo!=null ){
           userInfo.gold = gold;
       }
    }


    public boolean hasFreeMatch(){
        return userInfo.freeMatchCnt > 0;
    }

    public boolean hasEnoughGold(int cost){
        // Returns false when no user is held; a cost equal to the gold is enough.
        return userInfo!=null && cost <= userInfo.gold;
    }

    public boolean consumeFreeMatch(){
        // Decrements with no lower bound and always returns true.
        userInfo.freeMatchCnt -= 1;

        return true;
    }

    public boolean deductGold(int gold){
        Logger.logDebug("before:"+userInfo.gold);
        // Clamps at zero: with 30 gold, deducting 50 leaves 0, and deducting 20 leaves 10.
        if( gold > userInfo.gold){
            userInfo.gold = 0;
        } else {
            userInfo.gold -= gold;
        }
        Logger.logDebug("after:"+userInfo.gold);
        return true;
    }

}
