package com.zenririx.android.minutapominute.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenririx.android.minutapominute.AppTestRunner;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.Host;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.audio.AudioManager;
import com.zenririx.android.minutapominute.audio.AudioPlayerService;
import com.zenririx.android.minutapominute.ui.auth.RegisterLauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * The timeline's play button (hidden by the code, so tapped as a view) queues the posts with audio
 * and starts AudioPlayerService; its notification drives it. A minute of audio for the server's
 * file; the host's clock moves only when the test lets time pass.
 */
@RunWith(AppTestRunner.class)
public class AudioTest {

    private static final int PAUSE = 2, FORWARD = 3, NEXT = 4;

    @Test
    public void timelineAudioPlaysAfterLoginWithNotificationSpeedAndNextPage() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppTestRunner.SERVER.url() + "/media/tone.wav"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        // the host cannot finish a smooth scroll to the playing row, so that setting is off
        main.findViewById(R.id.menu_switchAudio).performClick();
        // a stored limit of the queue (50 list rows by default) at the page size lets it go on to the next page
        BaseApplication.getInstance().getSharedPrefsData().setAudioQueCount(10);
        AudioManager audio = BaseApplication.getInstance().getAudioManager();
        MediaPlayer player = audio.getMediaPlayer();

        main.findViewById(R.id.audio_play_click).performClick();
        Host.settle();
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RegisterLauncherActivity.class.getName(), login.intent.getComponent().getClassName());
        assertFalse(player.isPlaying());
        Host.logIn("jana@mpm.example", "heslo-jana");
        shadowOf(main).receiveResult(login.intent, RegisterLauncherActivity.RESULT_LOGGED_IN, null);
        Host.settleFor(150);
        assertTrue(player.isPlaying());
        assertEquals("3014", audio.getPlayingPostId());
        assertTrue(title(), title().contains("09:45 • Poslanci schválili"));

        int position = player.getCurrentPosition();
        press(FORWARD);
        assertEquals(position + 15000, player.getCurrentPosition(), 100);
        // the position stands still, so the stream counts as buffering; pause still pauses
        assertTrue(audio.mIsBuffering);
        press(PAUSE);
        assertFalse(player.isPlaying());

        main.findViewById(R.id.menu_playbackSpeedHolder).performClick();
        pickInDialog(3);
        assertEquals(1.5f, audio.getMediaSession().getController().getPlaybackState().getPlaybackSpeed(), 0f);

        press(NEXT);
        assertEquals("3010", audio.getPlayingPostId());
        assertTrue(player.isPlaying());
        press(NEXT);
        assertEquals("3007", audio.getPlayingPostId());
        // a headset's button sends a press and a release, which go back one post
        headset(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("3010", audio.getPlayingPostId());
        press(NEXT);
        assertEquals("3007", audio.getPlayingPostId());

        // the last post of the loaded page ends
        listen(600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Host.settle();
        assertEquals("Vypočuli ste všetky načítané správy", Host.texts(main.findViewById(R.id.choice_dialog)).get(0));
        main.findViewById(R.id.choice_dialog_positive).performClick();
        Host.settle();
        assertEquals("3004", audio.getPlayingPostId());
        assertTrue(player.isPlaying());
    }

    private static Notification notification() {
        return shadowOf(Host.RUNNING.get(Host.RUNNING.size() - 1)).getLastForegroundNotification();
    }

    private static String title() {
        return String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static void press(int action) throws PendingIntent.CanceledException {
        notification().actions[action].actionIntent.send();
        Host.settle();
    }

    private static void headset(int keyCode) {
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
            Host.settle();
        }
    }

    /** Lets the audio play for a while, in small steps, so the app's timers see it move on. */
    private static void listen(int millis) {
        for (int i = 0; i < millis; i += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Host.sleep(60);
        }
    }

    private static void pickInDialog(int item) {
        Host.settle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getRecyclerView().getChildAt(item).performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Host.settle();
    }
}
