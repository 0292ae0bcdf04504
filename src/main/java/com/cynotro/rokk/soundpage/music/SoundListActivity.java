/*
 * Hosts a SoundFragment for one category and returns the song the user picks to the caller. start
 * launches it from a fragment for a result, passing the category id and name as extras. onCreate
 * reads them and adds the fragment, which reports a pick through OnMusicSelectListener. A pick
 * ends the activity with RESULT_CODE_SELECTED and the song in the result intent. Back and dismiss
 * close it without calling setResult.
 */
package com.cynotro.rokk.soundpage.music;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cynotro.rokk.R;
import com.cynotro.rokk.datatype.MusicInfo;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.tool.EventTracker;

public class SoundListActivity extends BaseActivity {

    private SoundFragment soundFragment;

    public static final String MUSIC_INFO_KEY = "music_info";
    public static final String CATE_ID_KEY = "cate_id";
    public static final String CATE_NAME_KEY = "cate_name";

    public static final int REQUEST_CODE_SELECT = 1;
    public static final int RESULT_CODE_SELECTED = 2;

    @BindView(R.id.container)
    FrameLayout mContainer;

    /**
     * The result goes to the given fragment's onActivityResult, since that fragment starts the
     * activity; ctx only builds the intent and plays the bottom-in enter animation.
     */
    public static void start(Fragment activity, Activity ctx, int requestCode, String cateId, String cateName) {
        Intent intent = new Intent(ctx, SoundListActivity.class);
        intent.putExtra(CATE_ID_KEY, cateId);
        intent.putExtra(CATE_NAME_KEY, cateName);

        activity.startActivityForResult(intent, requestCode);

        ctx.overridePendingTransition(R.anim.translate_between_interface_bottom_in, -1);
    }

    private void finishWithResult(final MusicInfo musicInfo) {

        Intent resultIntent = new Intent();
        // putExtra needs MusicInfo to be Parcelable or Serializable; the caller reads it back
        // under MUSIC_INFO_KEY.
        resultIntent.putExtra(MUSIC_INFO_KEY, musicInfo);
        setResult(RESULT_CODE_SELECTED, resultIntent);

        dismiss();
    }

    private void showSoundFragment(String cateId, String cateName) {

        FragmentManager fragmentManager = getSupportFragmentManager();

        // After recreation the fragment manager has already put a new SoundFragment instance in
        // the container, and its listener field is empty. That instance is reused with the
        // listener attached again, and the early return avoids adding a second copy.
        if (soundFragment == null) {
            Fragment restored = fragmentManager.findFragmentById(R.id.container);
            boolean isRestored = restored instanceof SoundFragment;
            soundFragment = isRestored ? (SoundFragment) restored : new SoundFragment();

            soundFragment.setMusicSelectListener(new SoundFragment.OnMusicSelectListener() {
                @Override
                public void onMusicSelected(MusicInfo musicInfo) {
                    finishWithResult(musicInfo);

                    EventTracker.onMusicSelect();
                }
            });

            if (isRestored) {
                return;
            }
        }

        Bundle bundle = new Bundle();
        bundle.putString(SoundFragment.ID_KEY, cateId);
        bundle.putString(SoundFragment.NAME_KEY, cateName);
        soundFragment.setArguments(bundle);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.container, soundFragment);
        fragmentTransaction.addToBackStack(null);
        // commitAllowingStateLoss does not throw if state is already saved, at the cost that the
        // transaction may be lost.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void dismiss() {
        finish();
        this.overridePendingTransition(-1, R.anim.translate_between_interface_bottom_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sound_category_list_layout);
        ButterKnife.bind(this);

        String cateId = getIntent().getStringExtra(CATE_ID_KEY);
        String cateName = getIntent().getStringExtra(CATE_NAME_KEY);
        showSoundFragment(cateId, cateName);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, so it never pops the fragment's back-stack entry; the whole
        // activity closes with the exit animation instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
