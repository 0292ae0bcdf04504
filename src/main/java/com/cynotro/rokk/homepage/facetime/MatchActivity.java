/*
 * Runs the random-match screen. MatchManager searches for a partner and reports through the
 * MatchListener callbacks, which this activity re-posts to the UI thread to swap between the
 * searching animation and a card showing the found user. Two UI-handler runnables drive the loop:
 * startMatchTask begins a search, and retryTask, armed for 10 s after Accept, drops the current
 * match and schedules a new search 1 to 3 s later. Reject, onMatchRejected and a back press while
 * matched all return to the searching view; finish and onStop remove pending tasks.
 */
package com.cynotro.rokk.homepage.facetime;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.util.RandomUtil;
import com.cynotro.common.view.WaveView;
import com.cynotro.rokk.R;
import com.cynotro.rokk.commonview.JDCommonHeadView;
import com.cynotro.rokk.datatype.UserInfo;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.profilepage.view.ConstellationView;
import com.cynotro.rokk.tool.AnalyticsEvents;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Locale;

public class MatchActivity extends BaseActivity implements MatchCallbacks.MatchListener {

  private static final String EXTRA_GENDER_CHOICE = "gender_choice";
  private static final String EXTRA_MATCH_DELAY = "match_delay";

  @BindView(R.id.match_back_btn)
  ImageView mMacthBackBtn;

  @BindView(R.id.match_ufo_anim)
  UFOAnimView mUfoAnimView;

  @BindView(R.id.match_waveview)
  WaveView mMatchWaveView;

  @BindView(R.id.match_view)
  View mMatchView;

  @BindView(R.id.match_userinfo)
  View mUserInfoView;

  @BindView(R.id.match_icon)
  ImageView mMatchViewIcon;

  @BindView(R.id.match_user_head)
  JDCommonHeadView mHeadView;

  @BindView(R.id.match_user_sex)
  ImageView mUserSexView;

  @BindView(R.id.match_user_location)
  TextView mLocTextView;

  @BindView(R.id.match_user_constenll)
  ConstellationView mConstellationView;

  @BindView(R.id.match_user_name)
  TextView mUserNameView;

  @BindView(R.id.match_handle_ly)
  View mHandleLy;

  @BindView(R.id.match_userhead_waveview)
  WaveView mUserHeadWaveView;

  @BindView(R.id.waiting_anim)
  AVLoadingIndicatorView mWaittingAnim;

  @BindView(R.id.match_accept)
  TextView mAcceptBtn;

  @BindView(R.id.match_reject)
  TextView mRejectBtn;

  private MatchManager matchController;
  /**
   * True while a found user's card is shown. It is set in onRoomFound, cleared by
   * setMatching(true), and decides whether a back press restarts the search.
   */
  private boolean matched = false;

  public static void start(Activity from, int choice) {
    startWithDelay(from, choice, 0);
  }

  public static void startWithDelay(Activity from, int choice, int delay) {
    startWithTransition(from, choice, delay, false);
  }

  /**
   * choice and delay travel as int extras read in onCreate. choice becomes the MatchManager match
   * type, and delay, in ms, postpones the first search.
   */
  public static void startWithTransition(Activity from, int choice, int delay, boolean anim) {
    Intent intent = new Intent();
    intent.setClass(from, MatchActivity.class);
    intent.putExtra(EXTRA_GENDER_CHOICE, choice);
    intent.putExtra(EXTRA_MATCH_DELAY, delay);
    from.startActivity(intent);
    if (anim) {
      from.overridePendingTransition(R.anim.translate_between_interface_right_in,
          R.anim.translate_between_interface_left_out);
    } else {
      from.overridePendingTransition(-1, -1);
    }

  }

  /**
   * A null userInfo switches back to the searching view and stops the card's wave. Otherwise it
   * hides the searching view and fills in the card.
   */
  private void showUserInfo(final UserInfo userInfo, boolean isFriend) {

    if (userInfo != null) {
      mMatchView.setVisibility(View.GONE);
      mUserInfoView.setVisibility(View.VISIBLE);
      // sex 0 picks the male icon; any other value picks the female icon.
      if (userInfo.sex == 0) {
        mUserSexView.setImageResource(R.mipmap.discovery_male_ic);
      } else {
        mUserSexView.setImageResource(R.mipmap.discovery_female_ic);
      }
      mLocTextView.setText(userInfo.locInfo.getLocString());
      mConstellationView.setBirthDay(userInfo.birthday);
      mHeadView.setUserInfo(userInfo);
      // Locale.ENGLISH keeps the age in ASCII digits; for example, age 24 gives "nickname, 24".
      mUserNameView.setText(String.format(Locale.ENGLISH, "%s, %d", userInfo.nickname,
          userInfo.getAge()));
      mUserHeadWaveView.setStyle(Paint.Style.FILL);
      mUserHeadWaveView.setColor(Color.parseColor("#50561191"));
      mUserHeadWaveView.setInterpolator(new LinearOutSlowInInterpolator());
      mUserHeadWaveView.start();
      mAcceptBtn.setVisibility(View.VISIBLE);
      mWaittingAnim.setVisibility(View.GONE);
    } else {
      mWaittingAnim.setVisibility(View.GONE);
      mUserInfoView.setVisibility(View.GONE);
      mMatchView.setVisibility(View.VISIBLE);
      mUserHeadWaveView.stop();
    }
  }

  /**
   * mMatchView's enabled state marks whether the searching animations are running. true starts
   * them only when the view is disabled, so repeated calls do not restart them; false disables the
   * view so the next true starts them again. onCreate disables the view first for the same reason.
   */
  private void setMatching(boolean match) {
    Logger.logDebug("show=" + match);
    if (match) {
      matched = false;
      if (mMatchView.isEnabled() == false) {
        mMatchView.setEnabled(true);
        mMatchView.setVisibility(View.VISIBLE);
        mUfoAnimView.setGifResource(R.raw.match_ufo_anim);
        mUfoAnimView.resume();
        mMatchWaveView.setStyle(Paint.Style.FILL);
        mMatchWaveView.setColor(Color.parseColor("#99eac9ff"));
        mMatchWaveView.setInterpolator(new LinearOutSlowInInterpolator());
        mMatchWaveView.start();
      }
    } else {
      mMatchView.setVisibility(View.INVISIBLE);
      mMatchView.setEnabled(false);
      mUfoAnimView.pause();
      mMatchWaveView.stop();
    }
  }

  private void bindClicks() {
    mMacthBackBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Unlike the system back key, this button always leaves: it removes the pending search and
        // cancels one in progress.
        AnalyticsEvents.logPageMatch("Back");
        getUIHandler().removeCallbacks(startMatchTask);
        if (matchController.isMatching()) {
          matchController.cancelMatching();
        }
        finish();
      }
    });
    mAcceptBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AnalyticsEvents.logPageMatch("Accept");
        mAcceptBtn.setVisibility(View.INVISIBLE);
        mWaittingAnim.setVisibility(View.VISIBLE);
        mWaittingAnim.show();
        // Removing before posting keeps at most one retry pending, so a repeated accept restarts
        // the 10 s window instead of stacking retries.
        getUIHandler().removeCallbacks(retryTask);
        matchController.acceptCall();
        getUIHandler().postDelayed(retryTask, 10 * 1000);
      }
    });
    mRejectBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AnalyticsEvents.logPageMatch("Reject");
        matchController.rejectAndReset();
        showUserInfo(null, false);
        setMatching(true);
        getUIHandler().removeCallbacks(retryTask);
        // RandomUtil.nextIntInRange(1000, 3000) waits roughly 1 to 3 s before the next search.
        getUIHandler().postDelayed(startMatchTask, RandomUtil.nextIntInRange(1000, 3000));
      }
    });
  }

  /**
   * Fires when an accepted match has not started a chat within 10 s. onRoomFound and
   * onChatStarting remove it.
   */
  private Runnable retryTask = new Runnable() {
    @Override
    public void run() {
      matchController.rejectAndReset();
      showUserInfo(null, false);
      setMatching(true);
      getUIHandler().postDelayed(startMatchTask, RandomUtil.nextIntInRange(1000, 3000));
    }
  };

  private Runnable startMatchTask = new Runnable() {
    @Override
    public void run() {
      matchController.startMatching();
    }
  };

  @Override
  public BaseActivity getActivity() {
    return this;
  }

  @Override
  public void onRoomFound(final UserInfo userInfo) {
    // Listener callbacks are re-posted with post() so that view changes run on the UI thread.
    post(new Runnable() {
      @Override
      public void run() {
        matched = true;
        showUserInfo(userInfo, false);
        getUIHandler().removeCallbacks(retryTask);
      }
    });
  }

  @Override
  public void onChatStarting() {
    post(new Runnable() {
      @Override
      public void run() {
        // Once a chat starts, no pending search or retry may reset the screen.
        getUIHandler().removeCallbacks(startMatchTask);
        getUIHandler().removeCallbacks(retryTask);
      }
    });
  }

  @Override
  public void onMatchRejected() {
    post(new Runnable() {
      @Override
      public void run() {
        showUserInfo(null, false);
        setMatching(true);
      }
    });
  }

  @Override
  public void finish() {
    // Pending tasks are removed first so that neither can start a search once the screen is
    // closing.
    getUIHandler().removeCallbacks(startMatchTask);
    getUIHandler().removeCallbacks(retryTask);
    super.finish();
    overridePendingTransition(-1, -1);
  }

  @Override
  public void onBackPressed() {
    if (matched) {
      matchController.rejectAndReset();
      showUserInfo(null, false);
      setMatching(true);
      getUIHandler().removeCallbacks(retryTask);
      getUIHandler().postDelayed(startMatchTask, RandomUtil.nextIntInRange(1000, 3000));
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setFullScreenEnable(true);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_match);
    ButterKnife.bind(this);

    int delay = getIntent().getIntExtra(EXTRA_MATCH_DELAY, 0);
    int choice = getIntent().getIntExtra(EXTRA_GENDER_CHOICE, 0);
    matchController = new MatchManager(this);
    matchController.setMatchType(choice);

    bindClicks();
    mMatchView.setEnabled(false);
    setMatching(true);
    // The delay from the intent (default 0 ms) postpones the first search.
    getUIHandler().postDelayed(startMatchTask, delay);
  }

  @Override
  protected void onDestroy() {
    // Listeners are unregistered here, after onStop has already cancelled matching.
    matchController.unregisterListeners();
    super.onDestroy();
  }

  @Override
  protected void onStart() {
    AnalyticsEvents.logPageView("Match");
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
    getUIHandler().removeCallbacks(startMatchTask);
    setMatching(false);
    matchController.cancelMatching();
    finish();
  }
}
