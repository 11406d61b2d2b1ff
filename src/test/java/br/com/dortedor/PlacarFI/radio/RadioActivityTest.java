/*
 * Checks RadioActivity, which lists today's games from run.api and plays a stream through the
 * MediaPlayer kept in AppConfig's static fields. setUp resets those fields so each test starts
 * like a new process, and it registers one hour of media for channels 1 and 2 so the shadow player
 * can prepare them. Tests drive the play button, row taps and audio focus changes, then read the
 * shadow player's state and data source and the button's icon. Others cover load order, an
 * unreachable stream or server, and leaving early.
 */
package br.com.dortedor.PlacarFI.radio;

import static br.com.dortedor.PlacarFI.AppRun.crest;
import static br.com.dortedor.PlacarFI.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import br.com.dortedor.PlacarFI.AppRun;
import br.com.dortedor.PlacarFI.R;
import br.com.dortedor.PlacarFI.utils.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class RadioActivityTest {

    @Rule
    public final AppRun run = new AppRun();

    /**
     * player is the shadow of the MediaPlayer that setUp installs in AppConfig, so it sees every
     * call the activity makes on that player.
     */
    private RadioActivity activity;
    private ShadowMediaPlayer player;

    @Before
    public void setUp() {
        // The radio state is static: start each test as a fresh process, the default stream on this run's server.
        AppConfig.soundEnabled = false;
        AppConfig.playing = false;
        AppConfig.streamNeedsLoading = true;
        AppConfig.audioManager = null;
        // A new player for each test, so no state from an earlier test's player carries over.
        AppConfig.streamPlayer = new MediaPlayer();
        AppConfig.streamUrl = run.api.baseUrl() + "/stream/1";
        player = shadowOf(AppConfig.streamPlayer);
        for (String channel : new String[]{"1", "2"}) {
            // MediaInfo takes a duration of 3600000 ms and a preparation delay of 0; the shadow
            // player can only prepare a source that has info registered.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(run.api.baseUrl() + "/stream/" + channel),
                    new ShadowMediaPlayer.MediaInfo(3600000, 0));
        }
    }

    private void open() {
        activity = run.start(RadioActivity.class);
        // Opening counts as done only once three games are listed and channel 1 plays, so every
        // test starts from a running stream.
        run.idleUntil(() -> games().getAdapter() != null && games().getChildCount() == 3 && playsChannel("1"));
    }

    private RecyclerView games() {
        return (RecyclerView) activity.findViewById(R.id.table_games_radio);
    }

    private boolean playsChannel(String channel) {
        // STARTED alone isn't enough: the data source must also be that channel's URL, for example
        // channel 2 after the second game is tapped.
        return player.getState() == State.STARTED
                && player.getDataSource().equals(DataSource.toDataSource(run.api.baseUrl() + "/stream/" + channel));
    }

    private int icon() {
        // Reads which mipmap the button's drawable came from, to tell ic_play from ic_pause.
        return shadowOf(((ImageView) activity.findViewById(R.id.fab_control_radio)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensWithTodaysGamesAndPlaysTheDefaultStream() {
        open();

        assertEquals(activity.getString(R.string.radio_games_list), text(activity.findViewById(android.R.id.content), R.id.games_list_text));
        View row = games().getChildAt(0);
        assertEquals("Esporte Clube Vale", text(row, R.id.jogo_mandante));
        assertEquals("União Praiana", text(row, R.id.jogo_visitante));
        // Only the time is checked, since the part before it depends on the day the test runs.
        assertTrue(text(row, R.id.jogo_inicio).endsWith(" 16:00"));
        // crest reads the URL loaded into the image view.
        assertEquals("http://www.crests.example/Escudo/2/60x0", crest(row.findViewById(R.id.jogo_escudo_mandante)));
        assertEquals("http://www.crests.example/Escudo/3/60x0", crest(row.findViewById(R.id.jogo_escudo_visitante)));
        assertEquals("Ferroviário do Norte", text(games().getChildAt(2), R.id.jogo_visitante));

        // The loading dialog shown while the stream prepared must be closed once the stream plays.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.message_radio_loading), shadowOf(loading).getMessage().toString());
        assertFalse(loading.isShowing());
        assertEquals(R.mipmap.ic_pause, icon());
    }

    @Test
    public void playPauseStopsTheStreamEvenThroughARegainedFocusAndReloadsIt() {
        open();
        View button = activity.findViewById(R.id.fab_control_radio);

        // Pausing returns the player to IDLE, and a regained focus afterwards must not restart
        // what the user stopped.
        button.performClick();
        assertEquals(State.IDLE, player.getState());
        assertEquals(R.mipmap.ic_play, icon());
        shadowOf(AppConfig.audioManager).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(State.IDLE, player.getState());

        // A second tap loads the stream again from IDLE and shows the pause icon at once.
        button.performClick();
        assertEquals(R.mipmap.ic_pause, icon());
        run.idleUntil(() -> playsChannel("1"));
    }

    @Test
    public void tappingAGameShowsItsCrestsAndPlaysItsChannel() {
        open();

        // The second game plays channel 2 and puts its two crests in the header.
        games().getChildAt(1).performClick();
        run.idleUntil(() -> playsChannel("2"));

        View header = activity.findViewById(android.R.id.content);
        assertEquals(View.VISIBLE, header.findViewById(R.id.team_home).getVisibility());
        assertEquals("http://www.crests.example/Escudo/5/60x0", crest(header.findViewById(R.id.team_home)));
        assertEquals("http://www.crests.example/Escudo/6/60x0", crest(header.findViewById(R.id.team_visitor)));
        assertEquals(R.mipmap.ic_pause, icon());
    }

    @Test
    public void audioFocusLowersPausesAndResumesTheStream() {
        open();
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(AppConfig.audioManager).getLastAudioFocusRequest().listener;

        // Ducking lowers the volume to 0.1, a full loss pauses, and regaining focus restarts at
        // volume 1.0.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.1f, player.getLeftVolume(), 0.001f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(State.PAUSED, player.getState());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(State.STARTED, player.getState());
        assertEquals(1.0f, player.getLeftVolume(), 0.001f);
    }

    @Test
    public void gameTappedAfterFocusLossPlaysThatGame() {
        open();
        player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // a call in the wrong state fails, as on a device
        // After a full loss the player is paused; the tap must switch channel from that state
        // without any call the emulated player rejects.
        shadowOf(AppConfig.audioManager).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        games().getChildAt(1).performClick();
        run.idleUntil(() -> playsChannel("2"));
    }

    @Test
    public void theLastGameTappedWhileAStreamLoadsIsPlayed() {
        open();
        player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        List<Runnable> loading = new ArrayList<>(); // the streams load once the test lets them
        // Using the list's add as the AsyncTask executor queues each load instead of running it.
        ShadowPausedAsyncTask.overrideExecutor(loading::add);
        // Two taps queue two loads; running them in tap order must still end on channel 1, the
        // game tapped last.
        games().getChildAt(1).performClick();
        games().getChildAt(0).performClick();
        loading.forEach(Runnable::run);
        run.idleUntil(() -> playsChannel("1"));
    }

    @Test
    public void unreachableStreamShowsPlayAndAGameStillPlays() {
        AppConfig.streamUrl = run.api.baseUrl() + "/stream/9";
        // Stream 9 has no media info and its source throws an IOException, so the default stream
        // fails to load.
        ShadowMediaPlayer.addException(DataSource.toDataSource(AppConfig.streamUrl), new IOException("unreachable"));
        activity = run.start(RadioActivity.class);
        // The test waits for the games and for the loading dialog to close after the failure; the
        // button then offers play.
        run.idleUntil(() -> games().getChildCount() == 3 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(R.mipmap.ic_play, icon());

        // Channel 2 still plays, because a game's stream loads apart from the failed default.
        games().getChildAt(1).performClick();
        run.idleUntil(() -> playsChannel("2"));
    }

    @Test
    public void leavingBeforeTheGamesArriveIsQuiet() {
        // The stand-in answers one request at a time: held here, it answers once the screen is gone.
        synchronized (run.api) {
            ActivityController<RadioActivity> screen = Robolectric.buildActivity(RadioActivity.class).setup();
            screen.pause().stop().destroy();
        }
        // Delivers the request answered after the destroy; the test passes only if that late
        // answer raises nothing.
        run.idle();
    }

    @Test
    public void unreachableServerShowsTheErrorMessage() throws Exception {
        // With the server shut, the games request fails: the screen shows the internet error and
        // never sets an adapter.
        run.api.shutdown();
        activity = run.start(RadioActivity.class);
        run.idleUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals(activity.getString(R.string.msg_error_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(null, games().getAdapter());
    }
}
