/*
 * Robolectric tests of the music tab. Songs put into a fake media store with MediaStoreHost are
 * listed, played and shown with their album art. The app buttons open installed apps or report
 * missing ones, and the media helpers handle empty stores and songs without art. setUp installs a
 * ShadowMediaPlayer create listener so that tests can reach each player the app makes; tap clicks
 * and drains the main looper, and the after hook closes the activities.
 */
package com.quamerix.btlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamerix.btlight.activity.TabActivity;
import com.quamerix.btlight.music.SetMusicInFo;
import com.quamerix.btlight.util.MediaUtil;

import host.MediaStoreHost;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import host.StartApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // Records each MediaPlayer the app creates, in creation order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private static void tap(View view) {
        view.performClick();
        // Runs every queued main-looper task without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TabActivity openMusicTab() {
        TabActivity activity = StartApp.setup(TabActivity.class, null);
        // layout_02 switches to the music tab.
        tap(activity.findViewById(R.id.layout_02));
        return activity;
    }

    private static Bitmap shownArt(TabActivity activity) {
        ImageView art = (ImageView) activity.findViewById(R.id.iv_art);
        // Fails with a ClassCastException if the shown art is not a bitmap drawable.
        return ((BitmapDrawable) art.getDrawable()).getBitmap();
    }

    private DataSource song(long id) {
        // Expected source: the external audio content URI with the song id appended.
        return DataSource.toDataSource(app, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
    }

    @After
    public void closeAll() {
        StartApp.closeAll();
    }

    @Test
    public void tappedSongPlaysAndShowsItsAlbumArt() throws Exception {
        // A 7x7 blue PNG; PNG is lossless, so the decoded art still compares equal with sameAs.
        Bitmap art = Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888);
        art.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        art.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Song 1 has art and song 2 has none.
        MediaStoreHost.install()
                .addSong(1, 11, "Morning", "Ann", 180000, png.toByteArray())
                .addSong(2, 12, "Night", "Bob", 200000, null);
        TabActivity activity = openMusicTab();

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_music);
        View first = list.getChildAt(0);
        View second = list.getChildAt(1);
        // Rows follow the order in which the songs were added.
        assertEquals("Morning", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Ann", ((TextView) first.findViewById(R.id.tv_artist)).getText().toString());
        assertEquals("Night", ((TextView) second.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Bob", ((TextView) second.findViewById(R.id.tv_artist)).getText().toString());

        tap(first);
        // The first tap creates the player checked below.
        MediaPlayer player = players.get(0);
        assertTrue(player.isPlaying());
        assertEquals(song(1), shadowOf(player).getDataSource());
        assertTrue(shownArt(activity).sameAs(art));

        tap(second);
        // The first player is reused for song 2.
        assertTrue(player.isPlaying());
        assertEquals(song(2), shadowOf(player).getDataSource());
        // A song without art shows the default cloud drawable.
        assertTrue(shownArt(activity).sameAs(BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_def_cloud)));

        // Tapping the playing song again stops playback.
        tap(second);
        assertFalse(player.isPlaying());
    }

    @Test
    public void appButtonOpensInstalledAppAndTellsOfMissingOne() {
        ComponentName spotify = new ComponentName("com.spotify.music", "com.spotify.music.MainActivity");
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        // A launcher activity is registered so that the package counts as installed and
        // launchable.
        packageManager.addActivityIfNotPresent(spotify);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(spotify, launcher);
        TabActivity activity = openMusicTab();
        // layput_cloud reveals the app icons.
        tap(activity.findViewById(R.id.layput_cloud));
        assertTrue(activity.findViewById(R.id.iv_spotify).isShown());
        ShadowApplication shadowApp = shadowOf(app);
        // Cleared so that only the start caused by the tap is read below.
        shadowApp.clearNextStartedActivities();

        tap(activity.findViewById(R.id.iv_spotify));
        Intent started = shadowApp.getNextStartedActivity();
        assertEquals(spotify, started.getComponent());
        // The app is launched in a new task.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The second app is not installed, so nothing starts and a toast names the missing
        // package.
        tap(activity.findViewById(R.id.iv_pandora));
        assertNull(shadowApp.getNextStartedActivity());
        assertEquals("com.pandora.android is not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noSongsGivesEmptyListAndNoSongsView() {
        // Before any media store is installed the list is empty, with no error.
        assertTrue(SetMusicInFo.getMedioList(app, "ALLMUSICNAME").isEmpty());
        MediaStoreHost.install();
        TabActivity activity = openMusicTab();
        assertTrue(SetMusicInFo.getMedioList(activity, "ALLMUSICNAME").isEmpty());
        // An empty store shows the no-music view.
        assertTrue(activity.findViewById(R.id.tv_no_music).isShown());
    }

    @Test
    public void songWithoutArtHasNoArtwork() throws Exception {
        MediaStoreHost.install().addSong(3, 13, "Plain", "Cy", 1000, null);
        // With the last argument false, a song without art yields null rather than an image.
        assertNull(MediaUtil.getArtwork(app, 3, 13, false));
    }
}
