/*
 * Drives the sound pages against the test server and checks what the user sees and what the server
 * records. Each test signs up a user and adds CategoryFragment to a bare BaseActivity. It opens a
 * category's SoundListActivity by clicking a row, then checks paging, pull-to-refresh, playback,
 * collecting, the error and empty views, and picking. A pick reaches the test two ways: as a
 * MusicInfoEvent on the default EventBus, gathered in picked, and as the page number passed to the
 * fragment's callback, gathered in switchedTo. showCategories registers the test on the bus, and
 * the @After method unregisters it.
 */
package com.cynotro.rokk.soundpage;

import static com.cynotro.rokk.AppHost.tap;
import static com.cynotro.rokk.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.cynotro.common.download.FileUtils;
import com.cynotro.common.tool.audio.MusicPlayer;
import com.cynotro.common.view.refreshview.JDPullToRefreshListView;
import com.cynotro.rokk.R;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.AppTest;
import com.cynotro.rokk.commonview.JDExceptionLayout;
import com.cynotro.rokk.datatype.MusicInfo;
import com.cynotro.rokk.datatype.event.MusicInfoEvent;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.profilepage.ContactUsActivity;
import com.cynotro.rokk.protocol.account.HttpEmailLoginAccount;
import com.cynotro.rokk.soundpage.category.CategoryFragment;
import com.cynotro.rokk.soundpage.music.SoundListActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The sound pages, which nothing in this version starts: the category page held by a screen (a
 * plain BaseActivity here), the music list it starts for a category or for the collection, and
 * the picked track coming back to it.
 */
public class SoundPagesTest extends AppTest {

    /**
     * Filled by the switchedTo::add callback set in showCategories; a successful pick is expected
     * to add exactly one entry, 1.
     */
    private final List<Integer> switchedTo = new ArrayList<>();
    /**
     * Only filled while this instance is registered on the default bus, which showCategories does
     * and stopListening undoes.
     */
    private final List<MusicInfo> picked = new ArrayList<>();
    /**
     * Set by signIn; the server's collection for this user id is what the collecting checks read.
     */
    private String user;

    /**
     * EventBus.getDefault() is one process-wide bus, so unregistering stops it from holding and
     * calling this test instance after the test ends.
     */
    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called by EventBus for each MusicInfoEvent posted while registered, keeping the order in
     * which they were posted.
     */
    @Subscribe
    public void onMusicInfo(MusicInfoEvent event) {
        picked.add(event.musicInfo);
    }

    @Test
    public void categoryTracksAreListedPlayedAndOnePicked() throws Exception {
        // Pop is added first and is expected as row 0, the row openCategory(screen, 0) clicks.
        String pop = host.server.addMusicCategory("Pop");
        host.server.addMusicCategory("Rock");
        // Eleven tracks, listed newest first (Song 11, Song 10, ...); Song 1 is only expected to
        // appear once the end of the list loads the next page.
        for (int i = 1; i <= 11; i++) {
            host.server.addMusic(pop, "Song " + i, "Band", 1);
        }
        BaseActivity screen = openCategories();
        assertTrue(texts(screen).contains("Pop\nRock\n"));

        SoundListActivity tracks = openCategory(screen, 0);
        ListView list = listOf(tracks);
        // texts gives the title bar text (the category name) before the rows, each row as name
        // then artist.
        assertTrue(texts(tracks).startsWith("Pop\nSong 11\nBand\nSong 10\n"));

        // The end of the list loads the next page.
        list.setSelection(list.getCount() - 1);
        assertTrue(host.runUntil(() -> texts(list).contains("Song 1\n"), 5000));

        // Pulled down, the list is read again: the operator's new track is first.
        host.server.addMusic(pop, "Song 12", "Band", 1);
        // The list is scrolled back to the top and given 100 ms before the swipe on the
        // pull-to-refresh view.
        list.setSelection(0);
        host.run(100);
        host.swipe(tracks.findViewById(R.id.list_view), 400);
        assertTrue(host.runUntil(() -> texts(list).startsWith("Song 12\n"), 5000));

        // Play: the track's file comes from the server and plays.
        MusicInfo song12 = (MusicInfo) list.getItemAtPosition(0);
        String path = FileUtils.getDownloadPath(song12.resUrl);
        // ShadowMediaPlayer only plays data sources it has media info for; this registers the
        // download path with a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        tap(list.getChildAt(0).findViewById(R.id.play_image));
        assertTrue(host.runUntil(() -> MusicPlayer.getInstance().isPlaying(), 5000));
        // The file must have the exact expected length at the download path, not merely exist.
        assertEquals(8044, new File(path).length());

        // Picked: the category page gets it and asks for page 1.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // After the row click, follow() runs before the checks that the list activity is gone and
        // the category screen is on top again.
        host.follow();
        assertSame(screen, host.top());
        assertEquals("Song 12", picked.get(0).name);
        // The callback must have been called once, with 1, for the single pick.
        assertEquals(Arrays.asList(1), switchedTo);
    }

    @Test
    public void collectedTrackShowsInTheCollection() throws Exception {
        String pop = host.server.addMusicCategory("Pop");
        host.server.addMusic(pop, "Song 1", "Band", 1);
        String song2 = host.server.addMusic(pop, "Song 2", "Band", 1);
        BaseActivity screen = openCategories();
        SoundListActivity tracks = openCategory(screen, 0);
        ListView list = listOf(tracks);

        // Row 0 is Song 2, the newer track, so the server's collection must become exactly
        // [song2].
        View collect = list.getChildAt(0).findViewById(R.id.collect_image);
        tap(collect);
        // The icon is selected at once, before the server has the change; the next assert waits
        // for the server.
        assertTrue(collect.isSelected());
        assertTrue(host.runUntil(() -> host.server.collectedMusic(user).equals(Arrays.asList(song2)), 5000));

        // titlebar_left leaves the track list; titlebar_right on the category screen then opens
        // the collection.
        tap(tracks.findViewById(R.id.titlebar_left));
        host.follow();
        tap(screen.findViewById(R.id.titlebar_right));
        host.follow();
        SoundListActivity collection = (SoundListActivity) host.top();
        // At once from what the app holds, then from the server.
        assertTrue(texts(collection).startsWith("My collection\nSong 2\nBand\n"));
        // Waits until the collection request reaches the server, then 200 ms more, so the list is
        // checked again after the server's answer.
        assertTrue(host.runUntil(() -> host.server.logLines().toString().contains("GET /media/listFavMusic"), 5000));
        host.run(200);
        assertTrue(texts(collection).startsWith("My collection\nSong 2\nBand\n"));
        ListView collected = listOf(collection);

        // Uncollected there, the server's collection is empty.
        tap(collected.getChildAt(0).findViewById(R.id.collect_image));
        assertTrue(host.runUntil(() -> host.server.collectedMusic(user).isEmpty(), 5000));

        // "Request a song" opens contact us.
        tap(collection.findViewById(R.id.response_song));
        host.follow();
        assertTrue(host.top() instanceof ContactUsActivity);
    }

    /** While the server is down both pages show the error view; its retry loads them. */
    @Test
    public void errorViewRetriesWhenTheServerIsBack() throws Exception {
        String pop = host.server.addMusicCategory("Pop");
        host.server.addMusic(pop, "Song 1", "Band", 1);
        int port = Integer.parseInt(host.server.baseUrl().replaceAll(".*:", ""));
        // Sign-up needs the server, so it happens before the stop; showCategories(false) then
        // skips waiting for rows that cannot come.
        signIn();
        host.server.stop();
        BaseActivity screen = showCategories(false);
        JDExceptionLayout error = screen.findViewById(R.id.music_list_rokk_data_exception);
        assertTrue(host.runUntil(() -> error.getCurState() == JDExceptionLayout.ExceptionState.Error, 5000));
        assertTrue(error.isShown());

        // Restarted on the same HTTP and MQTT ports before the error view's refresh text is
        // tapped.
        host.server.start(port, host.server.getMqttPort());
        tap(screen.findViewById(R.id.exception_refresh_text));
        assertTrue(host.runUntil(() -> texts(screen).contains("Pop\n"), 5000));
        assertFalse(error.isShown());

        host.server.stop();
        // listed is false because the track list cannot fill while the server is down.
        SoundListActivity tracks = openCategory(screen, 0, false);
        JDExceptionLayout trackError = tracks.findViewById(R.id.music_list_rokk_data_exception);
        assertTrue(host.runUntil(() -> trackError.getCurState() == JDExceptionLayout.ExceptionState.Error, 5000));
        host.server.start(port, host.server.getMqttPort());
        tap(tracks.findViewById(R.id.exception_refresh_text));
        assertTrue(host.runUntil(() -> texts(tracks).contains("Song 1\n"), 5000));
        assertFalse(trackError.isShown());
    }

    /**
     * Only a track whose file is here can be picked (one not played yet, one whose file the server
     * lost); leaving without a pick hands nothing back; an empty collection says so.
     */
    @Test
    public void onlyADownloadedTrackIsPickedAndAnEmptyCollectionSaysSo() throws Exception {
        String pop = host.server.addMusicCategory("Pop");
        host.server.addMusic(pop, "Song 1", "Band", 1);
        // Song 2 stays listed, but its file is removed on the server; as the newer track it is row
        // 0.
        host.server.removeMusicFile(host.server.addMusic(pop, "Song 2", "Band", 1));
        BaseActivity screen = openCategories();
        SoundListActivity tracks = openCategory(screen, 0);
        ListView list = listOf(tracks);

        // Row 1 is Song 1, never played and so never downloaded; clicking it must not pick it.
        list.performItemClick(list.getChildAt(1), 1, 1);
        tap(list.getChildAt(0).findViewById(R.id.play_image));
        // Waits for the server to log that the file request for the played track was answered 404,
        // then 200 ms for the app to handle it.
        assertTrue(host.runUntil(() -> host.server.logLines().toString().contains("music/3.wav -> 404"), 5000));
        host.run(200);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(tracks.isFinishing());
        assertFalse(new File(FileUtils.getDownloadPath(((MusicInfo) list.getItemAtPosition(0)).resUrl)).exists());
        assertFalse(MusicPlayer.getInstance().isPlaying());

        tap(tracks.findViewById(R.id.titlebar_left));
        host.follow();
        // Leaving the list without a pick must produce neither an event nor a callback.
        assertTrue(picked.isEmpty() && switchedTo.isEmpty());

        tap(screen.findViewById(R.id.titlebar_right));
        host.follow();
        // This user has collected nothing, so the collection page is expected to reach the Empty
        // state.
        JDExceptionLayout empty = host.top().findViewById(R.id.music_list_rokk_data_exception);
        assertTrue(host.runUntil(() -> empty.getCurState() == JDExceptionLayout.ExceptionState.Empty, 5000));
        assertTrue(texts(empty).contains("Nothing here yet"));
    }

    /** Signs in, then shows the category page in a screen, as the screen holding it would. */
    private BaseActivity openCategories() throws Exception {
        signIn();
        return showCategories(true);
    }

    /**
     * Signs up on the test server and stores the session in UserAccountManager, so the app's later
     * requests go out as this user.
     */
    private void signIn() throws Exception {
        HttpEmailLoginAccount.Data ann = host.signUpByEmail("ann@example.com", "secret1");
        UserAccountManager.getInstance().saveUserState(ann.userInfo, ann.sessionID, ann.sessionToken, ann.salt);
        user = ann.userInfo.userID;
    }

    /**
     * Registers on the bus before the fragment exists, so no event it posts is missed. commitNow
     * adds the fragment synchronously, so its views can be found right away. With listed false the
     * assert passes at once without waiting.
     */
    private BaseActivity showCategories(boolean listed) throws Exception {
        EventBus.getDefault().register(this);
        BaseActivity screen = (BaseActivity) host.launch(new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class));
        CategoryFragment page = new CategoryFragment();
        page.setCallback(switchedTo::add);
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ListView list = listOf(screen);
        assertTrue(!listed || host.runUntil(() -> list.getChildCount() > 0, 5000));
        return screen;
    }

    /**
     * Both the category screen and SoundListActivity keep their list inside a
     * JDPullToRefreshListView with id list_view; the inner ListView is returned.
     */
    private static ListView listOf(android.app.Activity activity) {
        return ((JDPullToRefreshListView) activity.findViewById(R.id.list_view)).getListView();
    }

    private SoundListActivity openCategory(BaseActivity screen, int position) throws Exception {
        return openCategory(screen, position, true);
    }

    private SoundListActivity openCategory(BaseActivity screen, int position, boolean listed) throws Exception {
        ListView list = listOf(screen);
        // The row position is passed as the id too; follow() then brings up the started activity,
        // which must be a SoundListActivity or the cast fails.
        list.performItemClick(list.getChildAt(position), position, position);
        host.follow();
        SoundListActivity tracks = (SoundListActivity) host.top();
        ListView trackList = listOf(tracks);
        assertTrue(!listed || host.runUntil(() -> trackList.getChildCount() > 0, 5000));
        return tracks;
    }
}
