/*
 * Drives the app under Robolectric from the signed-in home page into the record screen, and checks
 * its camera, mask panel, filters, music and captures from end to end. Each test opens the screen
 * through openFromHome or openFromProfile, which call startSignedIn only when the home page is not
 * on top, and then wait in awaitPreview until the fragment's camera previews. Checks read private
 * state of singletons by reflection: appliedMask, rendererFilter, camera and playing read fields
 * of the face tracker manager, its render thread's pipeline, the camera manager and the music
 * player. Most mask checks rely on masks 101 and 102 being served; some tests change the server
 * before the screen opens.
 */
package com.cynotro.rokk.homepage.record;

import static com.cynotro.rokk.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynotro.common.tool.audio.MusicPlayer;
import com.cynotro.facear.filter.ImageFilterType;
import com.cynotro.facear.tracker.FaceTracker;
import com.cynotro.facear.tracker.FaceTrackerManager;
import com.cynotro.rokk.AppHost;
import com.cynotro.rokk.AppTest;
import com.cynotro.rokk.R;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.datatype.MaskInfo;
import com.cynotro.rokk.homepage.HomePageActivity;
import com.cynotro.rokk.homepage.PhotoPreviewActivity;
import com.cynotro.rokk.protocol.account.HttpEmailLoginAccount;
import com.cynotro.rokk.tool.CameraManager;
import com.cynotro.rokk.tool.cache.table.MaskInfoTable;
import com.cynotro.rokk.videoplayer.VideoPlayActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The record screen from the app's start: its camera preview, the server's masks (downloaded with
 * progress, checked, applied, deleted in the edit screen), filters and beauty levels that are
 * kept, the mask's sound, and a photo, a GIF and a video each opening its preview screen.
 */
public class RecordScreenTest extends AppTest {

    @Test
    public void masksAreDownloadedAppliedAndDeletedInTheEditScreen() throws Exception {
        // The view returned is the record fragment's root, so every later findViewById searches
        // only that screen.
        View record = openFromHome(host);
        // The front camera previews; the face-tracking SDK refuses its licence, so no face is reported.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // awaitPreview has already waited for previewing, so this checks that the front camera, id
        // 0, is the one left previewing.
        assertTrue(shadowOf(camera()).isPreviewing());
        assertFalse(FaceTracker.isLicensed());

        // openMaskPanel returns whichever pager page is on screen, which is the hot category when
        // the panel first opens.
        RecyclerView hot = openMaskPanel(record);
        TabLayout tabs = record.findViewById(R.id.mask_cate_tab);
        // Later steps depend on this tab order: tab 3 is the fun category and tab 4 opens the edit
        // screen.
        assertEquals(5, tabs.getTabCount());
        // The hot category: "none", then the server's Ears and Glasses, both still to download.
        assertEquals(3, hot.getAdapter().getItemCount());
        // Child indices match adapter positions only while all three rows are laid out; child 0 is
        // the "none" row.
        View ears = hot.getChildAt(1);
        View glasses = hot.getChildAt(2);
        assertTrue(ears.findViewById(R.id.download).isShown() && glasses.findViewById(R.id.download).isShown());

        // downloaded taps the row, waits for its progress ring to appear and then hide, and
        // reports true when the download icon is gone; a finished download is applied at once.
        assertTrue(downloaded(ears));
        assertEquals("101", appliedMask().maskID);
        // The tracker reports no face, so the outline asking for one stays.
        assertTrue(record.findViewById(R.id.face_model).isShown());
        assertTrue(downloaded(glasses));
        assertEquals("102", appliedMask().maskID);
        // The server log proves the first mask's zip was really fetched, not taken from a cache.
        assertTrue(host.server.logLines().contains("GET /rokkdata/mask/m101.zip -> 200"));
        // Tapped again, the mask gives way to none.
        tap(glasses);
        // Gives the tap time to clear the mask before the tracker's field is read.
        host.run(200);
        assertEquals(MaskInfo.MASK_ID_NONE, appliedMask().maskID);

        // The edit screen (the last tab) lists both: one selected, then all, then the first again.
        tap(tabs.getTabAt(4).getCustomView());
        host.follow();
        Activity edit = host.top();
        assertTrue(edit instanceof MaskEditActivity);
        // Lets the edit list bind its rows before they are counted and tapped.
        host.run(300);
        RecyclerView mine = edit.findViewById(R.id.mask_list);
        assertEquals(2, mine.getAdapter().getItemCount());
        MaskInfo earsInfo = MaskManager.getInstance().getMaskList().get(1);
        assertEquals("Ears", earsInfo.name);
        String earsFolder = earsInfo.getResFolder();
        // The unpacked folder must exist before the delete, otherwise the absence check below
        // would prove nothing.
        assertTrue(new File(earsFolder, "animations.json").isFile());
        // Trace: row 0 is selected, then select all selects both rows, then tapping row 0 again
        // clears it, so the delete removes only row 1, the Ears mask.
        tap(mine.getChildAt(0));
        tap(edit.findViewById(R.id.select_all));
        tap(mine.getChildAt(0));
        tap(edit.findViewById(R.id.btn_delete));
        host.run(300);
        assertEquals(1, mine.getAdapter().getItemCount());
        // The delete must remove both the unpacked folder and its downloaded zip.
        assertFalse(new File(earsFolder).exists() || new File(earsFolder + ".zip").exists());
        List<String> stored = new ArrayList<>();
        // Reads the stored table so the persisted list is checked as well as the one on screen.
        for (MaskInfo mask : MaskInfoTable.getInstance().loadAll()) {
            stored.add(mask.name);
        }
        assertEquals("[Glasses]", stored.toString());

        tap(edit.findViewById(R.id.btn_close));
        host.run(300);
        // Told of the deletion, the record screen offers Ears for download again.
        assertTrue(host.top() instanceof RecordActivity && row(hot, 1).findViewById(R.id.download).isShown());
        // The Glasses row shows neither the ring nor the download icon, so it still counts as
        // downloaded.
        assertFalse(row(hot, 2).findViewById(R.id.progress_bar).isShown() || row(hot, 2).findViewById(R.id.download).isShown());
    }

    @Test
    public void aFailedDownloadAndAZipThatFailsItsCheckLeaveTheMaskToDownload() throws Exception {
        // Mask 101 gets a 404 and mask 102 a 200 with a zip that fails its check; both failures
        // must look alike on screen.
        host.server.removeMaskFile("101");
        host.server.damageMaskFile("102");
        RecyclerView hot = openMaskPanel(openFromHome(host));
        String[] answers = {"GET /rokkdata/mask/m101.zip -> 404", "GET /rokkdata/mask/m102.zip -> 200"};
        // Pass 0 taps row 1 and waits for the 404 line; pass 1 taps row 2 and waits for the 200
        // line.
        for (int i = 0; i < answers.length; i++) {
            View row = hot.getChildAt(i + 1);
            tap(row);
            String answer = answers[i];
            assertTrue(host.runUntil(() -> host.server.logLines().contains(answer), 5000));
            // After the server has answered, an extra second lets the failure handling finish
            // before the row is checked.
            host.run(1000);
            assertTrue(row.findViewById(R.id.download).isShown() && !row.findViewById(R.id.progress_bar).isShown());
        }
        assertEquals(MaskInfo.MASK_ID_NONE, appliedMask().maskID);
        // Neither mask may reach the in-memory list or the stored table.
        assertTrue(MaskManager.getInstance().getMaskList().isEmpty());
        assertTrue(MaskInfoTable.getInstance().loadAll().isEmpty());
        // Index 2 of category 10000 is the row-2 mask; the zip it left in the cache must be
        // removed after the failed check.
        MaskInfo damaged = MaskCategoryManager.getInstance().getMaskInfos("10000").get(2);
        assertFalse(new File(damaged.getMaskCachePath()).exists());
    }

    @Test
    public void anUpdatedCategoryShowsItsRedDotUntilOpened() throws Exception {
        openMaskPanel(openFromHome(host));
        // The user leaves the app; an operator adds a mask to the "fun" category.
        for (int i = 0; i < 6 && host.top() != null; i++) {
            host.top().onBackPressed();
            host.run(300);
        }
        // The mask is added on the server while the app is closed, so only the relaunch below can
        // pick it up.
        host.server.addMask("40000", "Wig", 1, false);
        AppHost.restartProcess();
        host.launch();
        assertTrue(host.runUntil(() -> host.top() instanceof HomePageActivity, 10000));
        View record = openFromHome(host);
        openMaskPanel(record);
        TabLayout tabs = record.findViewById(R.id.mask_cate_tab);
        // Tab 3 is the category that gained a mask; tab 1, which did not change, must show no dot.
        View fun = tabs.getTabAt(3).getCustomView();
        assertTrue(fun.findViewById(R.id.red_dot).isShown());
        assertFalse(tabs.getTabAt(1).getCustomView().findViewById(R.id.red_dot).isShown());

        // The custom view sits inside the tab's own view, so the tap goes to its parent to select
        // the tab.
        tap((View) fun.getParent());
        host.run(500);
        assertFalse(fun.findViewById(R.id.red_dot).isShown());
        // shownPage now returns the fun page, which must hold two rows.
        assertEquals(2, shownPage(record).getAdapter().getItemCount());
    }

    @Test
    public void aChosenFilterAndSkinLevelAreKeptWhenTheScreenReopens() throws Exception {
        View record = openFromProfile();
        tap(record.findViewById(R.id.btn_filters));
        host.run(300);
        RecyclerView filters = record.findViewById(R.id.filter_list);
        // Before any choice, the mark sits on filter 0.
        assertTrue(filters.isShown() && filters.getChildAt(0).findViewById(R.id.filter_mask_icon).isShown());
        tap(filters.getChildAt(2));
        tap(record.findViewById(R.id.skin_beauty_chooser_image));
        tap(record.findViewById(R.id.skin_leve_three));
        // Choosing filter 2 must set the renderer to sweety; the wait polls for up to 2 s.
        assertTrue(host.runUntil(() -> rendererFilter() == ImageFilterType.sweety, 2000));
        // A mask without a filter of its own keeps the chosen one.
        Activity first = host.top();
        // This back press must leave the activity open, because the mask panel is opened next on
        // the same view.
        first.onBackPressed();
        // Row 2 of the hot page has no filter of its own, so applying it must not replace sweety.
        assertTrue(downloaded(openMaskPanel(record).getChildAt(2)));
        host.run(200);
        assertEquals(ImageFilterType.sweety, rendererFilter());
        // Back closes the panel first, then leaves.
        first.onBackPressed();
        host.run(300);
        assertFalse(record.findViewById(R.id.mask_ensemble).isShown());
        first.onBackPressed();
        host.run(500);
        // The third back press must destroy the activity, so the reopen below starts a new one.
        assertTrue(first.isDestroyed());

        record = openFromProfile();
        // The new screen reads back sweety with nothing chosen, so the choice outlives the
        // activity.
        assertTrue(host.runUntil(() -> rendererFilter() == ImageFilterType.sweety, 2000));
        tap(record.findViewById(R.id.btn_filters));
        host.run(300);
        filters = record.findViewById(R.id.filter_list);
        // The filter mark has moved from item 0 to item 2.
        assertTrue(filters.getChildAt(2).findViewById(R.id.filter_mask_icon).isShown());
        assertFalse(filters.getChildAt(0).findViewById(R.id.filter_mask_icon).isShown());
        tap(record.findViewById(R.id.skin_beauty_chooser_image));
        // imageOf compares the resource the drawable was built from, so the selected and empty
        // icons can be told apart.
        assertEquals(R.mipmap.filters_skin_sel, imageOf(record.findViewById(R.id.skin_leve_three)));
        assertEquals(R.mipmap.empty, imageOf(record.findViewById(R.id.skin_leve_none)));
    }

    @Test
    public void aTapTakesAPhotoThatOpensInThePreview() throws Exception {
        View record = openFromHome(host);
        // A touch on the preview focuses there; the switch turns to the back camera.
        long now = SystemClock.uptimeMillis();
        // A down and an up at (100, 100), 50 ms apart, form a tap on the preview, which must
        // request autofocus.
        record.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        record.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        assertTrue(host.runUntil(() -> shadowOf(camera()).hasRequestedAutoFocus(), 2000));
        tap(record.findViewById(R.id.btn_switch));
        // After the switch, camera id 1 must be open and previewing again.
        assertTrue(host.runUntil(() -> ShadowCamera.getLastOpenedCameraId() == 1 && shadowOf(camera()).isPreviewing(), 2000));

        // A 100 ms hold counts as a tap, which takes a photo in the default mode.
        hold(host, record.findViewById(R.id.btn_record), 100);
        assertTrue(host.runUntil(() -> host.top() instanceof PhotoPreviewActivity, 5000));
        assertEquals(PhotoPreviewActivity.FROM_EDITOR, host.top().getIntent().getIntExtra("from_page", -1));
        // startsWith compares the photo file's first bytes with the given array.
        assertTrue(startsWith(host.top().getIntent().getStringExtra("photo_path"), new byte[] {(byte) 0xff, (byte) 0xd8}));
    }

    @Test
    public void aHoldInGifModeRecordsAGifThatOpensInThePreview() throws Exception {
        // Every media source reports a 3000 ms duration and no preparation delay, so the mask's
        // sound can start playing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        View record = openFromHome(host);
        // With music on, the applied mask's sound plays.
        tap(record.findViewById(R.id.btn_music));
        RecyclerView hot = openMaskPanel(record);
        assertTrue(downloaded(hot.getChildAt(1)));
        String sound = appliedMask().getResFolder() + "/default.mp3";
        assertTrue(host.runUntil(() -> playing(sound), 2000));
        // A tap on the preview closes the panel.
        record.performClick();
        host.run(300);

        tap(record.findViewById(R.id.record_gif_btn));
        host.run(300);
        // In GIF mode a tap takes no photo; it says to hold, and the sound stops.
        hold(host, record.findViewById(R.id.btn_record), 100);
        assertEquals(record.getContext().getString(R.string.tips_record_gif), ShadowToast.getTextOfLatestToast());
        assertTrue(host.runUntil(() -> !playing(sound), 2000));
        // A long press on the music button plays the mask's sound.
        record.findViewById(R.id.btn_music).performLongClick();
        assertTrue(host.runUntil(() -> playing(sound), 2000));
        tap(record.findViewById(R.id.btn_music));
        assertTrue(host.runUntil(() -> !playing(sound), 2000));

        // A 2 s hold is long enough to record a GIF.
        hold(host, record.findViewById(R.id.btn_record), 2000);
        assertTrue(host.runUntil(() -> host.top() instanceof PhotoPreviewActivity, 10000));
        String gif = host.top().getIntent().getStringExtra("photo_path");
        // The GIF file must start with the ASCII header GIF89a.
        assertTrue(gif.endsWith(".gif") && startsWith(gif, "GIF89a".getBytes()));
    }

    @Test
    public void aHoldRecordsAVideoThatOpensInThePlayer() throws Exception {
        // Ann, with no video card of her own, likes Bob's card: the app asks her to record one.
        host.editProfile(host.signUpByEmail("bob@example.com", "secret2"), "Bob", host.server.baseUrl() + "/videocard/bob.mp4", -1);
        startSignedIn(host);
        Activity home = host.top();
        tap(home.findViewById(R.id.home_discovery));
        RecyclerView cards = home.findViewById(R.id.discovery_cardlist);
        assertTrue(host.runUntil(() -> cards.getChildCount() > 0, 5000));
        // Swiping the first card shows the dialog that asks the signed-in user to record a card.
        host.swipe(cards, cards.getWidth() / 2, 0);
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 3000));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.videocard_positive));
        View record = awaitPreview(host);
        // Recorded for the video card: video only, so a double tap on the preview takes no photo.
        assertFalse(record.findViewById(R.id.record_gif_btn).isShown());
        // Two clicks in a row stand for a double tap, which must not open the photo preview in
        // this video-only mode.
        record.performClick();
        record.performClick();
        host.run(1000);
        // reached is checked rather than top, so a photo preview that opened and closed again
        // would also fail the test.
        assertFalse(host.reached().stream().anyMatch(a -> a instanceof PhotoPreviewActivity));

        hold(host, record.findViewById(R.id.btn_record), 2000);
        assertTrue(host.runUntil(() -> host.top() instanceof VideoPlayActivity, 10000));
        String video = host.top().getIntent().getStringExtra("video_path");
        assertTrue(video.endsWith(".mp4") && new File(video).isFile());
        // A 2 s hold must give at least 1500 ms of video.
        assertTrue(host.top().getIntent().getLongExtra("video_length", 0) >= 1500);
        assertEquals(VideoPlayActivity.PAGE_FRIEND_CARD, host.top().getIntent().getIntExtra("page_from", -1));
    }

    @Test
    public void aPushCardOpensTheRecordScreenWithItsMask() throws Exception {
        // The card's button target, mask:102, is what the record screen must apply when it opens.
        host.server.addPushCard("{\"type\":1,\"title\":\"New: Glasses\",\"content\":\"Try them on\",\"imageUrl\":\""
                + host.server.baseUrl() + "/rokkdata/mask/m102.png\",\"buttonTitle\":\"Try\",\"buttonAndroidUrl\":\"mask:102\"}");
        startSignedIn(host);
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn));
        host.follow();
        assertTrue(host.top() instanceof RecordActivity);
        // appliedMask can be null while the screen starts, so the null check comes first.
        assertTrue(host.runUntil(() -> appliedMask() != null && "102".equals(appliedMask().maskID), 10000));
        assertTrue(recordView(host).findViewById(R.id.mask_ensemble).isShown());
    }

    // ---- helpers

    /** Ann, signed in, on the home page; she has let the app use the camera and the microphone. */
    static void startSignedIn(AppHost host) throws Exception {
        // Camera and microphone are granted before launch, so the record screen can open the
        // camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        HttpEmailLoginAccount.Data ann = host.signUpByEmail("ann@example.com", "secret1");
        // Saving the session before the process restart makes the relaunch start signed in.
        UserAccountManager.getInstance().saveUserState(ann.userInfo, ann.sessionID, ann.sessionToken, ann.salt);
        AppHost.restartProcess();
        host.launch();
        assertTrue(host.runUntil(() -> host.top() instanceof HomePageActivity, 10000));
    }

    /** The record screen the match page's camera button opens, once it previews; its view. */
    static View openFromHome(AppHost host) throws Exception {
        // Sign-in runs only when the home page is not on top, so a test can call this again after
        // returning home.
        if (!(host.top() instanceof HomePageActivity)) {
            startSignedIn(host);
        }
        // Lets the home page settle before its camera button is tapped.
        host.run(500);
        tap(host.top().findViewById(R.id.home_camera));
        return awaitPreview(host);
    }

    /** The record screen the own profile's empty list opens (take a photo), once it previews. */
    private View openFromProfile() throws Exception {
        if (!(host.top() instanceof HomePageActivity)) {
            startSignedIn(host);
        }
        Activity home = host.top();
        tap(home.findViewById(R.id.home_profile));
        String takePhoto = home.getString(R.string.profile_take_photo_tips);
        assertTrue(host.runUntil(() -> home.findViewById(R.id.notify_text) != null && home.findViewById(R.id.notify_text).isShown()
                && takePhoto.equals(((TextView) home.findViewById(R.id.notify_text)).getText().toString()), 5000));
        tap(home.findViewById(R.id.notify_text));
        return awaitPreview(host);
    }

    /**
     * Brings up the activity that was started, checks that it is RecordActivity, waits up to 5 s
     * for the camera preview and returns the fragment's view.
     */
    static View awaitPreview(AppHost host) throws Exception {
        host.follow();
        assertTrue(host.top() instanceof RecordActivity);
        assertTrue(host.runUntil(() -> camera() != null && shadowOf(camera()).isPreviewing(), 5000));
        return recordView(host);
    }

    static View recordView(AppHost host) {
        return ((RecordActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.record_fragment).getView();
    }

    /** Opens the mask panel once the server's categories are in; returns the hot category's page. */
    private RecyclerView openMaskPanel(View record) throws Exception {
        tap(record.findViewById(R.id.btn_mask));
        // The wait ends only once all five category tabs exist and the shown page has rows, then
        // 300 ms more let the rows lay out.
        assertTrue(host.runUntil(() -> ((TabLayout) record.findViewById(R.id.mask_cate_tab)).getTabCount() == 5
                && shownPage(record).getAdapter().getItemCount() > 0, 5000));
        host.run(300);
        return shownPage(record);
    }

    private static RecyclerView shownPage(View record) {
        ViewPager pager = record.findViewById(R.id.mask_list_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page whose left edge equals the pager's scroll offset is the one on screen; for
            // example, a page at left 1080 with scrollX 1080 gives 0.
            if (page.getLeft() - pager.getScrollX() == 0) {
                return (RecyclerView) page;
            }
        }
        throw new AssertionError("no page shown");
    }

    private static View row(RecyclerView page, int position) {
        // Throws if the position is not laid out, because the view holder is then null.
        return page.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Taps the mask's row, then runs the app task by task while the row shows its progress ring;
     * true if the row then shows the mask ready, false if it offers the download again.
     */
    private boolean downloaded(View row) throws Exception {
        tap(row);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        View ring = row.findViewById(R.id.progress_bar);
        boolean ringShown = false;
        // The loop ends after 10 s of real time, or as soon as the ring has been seen and is then
        // no longer visible.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && !(ringShown && ring.getVisibility() != View.VISIBLE)) {
            if (looper.isIdle()) {
                // When the main looper is idle, a real 5 ms sleep leaves time for background work
                // to post results, and advancing the shadow clock by 5 ms makes delayed tasks due.
                Thread.sleep(5);
                ShadowSystemClock.advanceBy(Duration.ofMillis(5));
            } else {
                // Running one task at a time lets a ring that shows only briefly still be seen.
                looper.runOneTask();
            }
            ringShown |= ring.getVisibility() == View.VISIBLE;
        }
        assertTrue("no progress shown", ringShown);
        // After the ring hides, 200 ms let the row settle into its final state before it is read.
        host.run(200);
        return row.findViewById(R.id.download).getVisibility() != View.VISIBLE;
    }

    /** The mask the face tracker draws. */
    private static MaskInfo appliedMask() {
        // Reads the tracker manager's private mask field, which can be null before any mask is
        // set.
        return ReflectionHelpers.getField(FaceTrackerManager.getInstance(), "mask");
    }

    /** The colour filter the renderer draws with. */
    private static ImageFilterType rendererFilter() {
        Object thread = ReflectionHelpers.getField(FaceTrackerManager.getInstance(), "glRenderThread");
        // The filter is found through two private fields: the render thread, then its pipeline.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(thread, "pipeline"), "filterType");
    }

    private static Camera camera() {
        // Returns null until a camera manager exists, so callers can poll before the screen opens.
        return CameraManager.hasInstance() ? ReflectionHelpers.getField(CameraManager.getInstance("test"), "camera") : null;
    }

    private static boolean playing(String path) {
        MediaPlayer player = ReflectionHelpers.getField(MusicPlayer.getInstance(), "mediaPlayer");
        // True only when the player is playing and its data source is exactly this path.
        return player.isPlaying() && DataSource.toDataSource(path).equals(shadowOf(player).getDataSource());
    }

    private static int imageOf(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** The user's finger on the view for the time, then lifted. */
    static void hold(AppHost host, View view, long millis) throws Exception {
        long down = SystemClock.uptimeMillis();
        // The up event keeps the down event's time, so the pair reads as one press lasting millis.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        host.run(millis);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private static boolean startsWith(String path, byte[] magic) throws Exception {
        byte[] head = new byte[magic.length];
        try (FileInputStream in = new FileInputStream(path)) {
            // Returns false when the file is shorter than the magic bytes.
            return in.read(head) == head.length && java.util.Arrays.equals(head, magic);
        }
    }
}
