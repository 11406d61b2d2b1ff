/*
 * Lists radio-broadcast games fetched with Retrofit and plays the chosen game's audio stream
 * through a shared MediaPlayer. Player, URL and on/off flags live in static AppConfig fields, and
 * the crests in StringConstants, so they outlive a recreated view. onCreateView binds views,
 * starts loading when sound was off, restores the crests, requests audio focus and calls
 * loadGames. onResponse filters the games into the adapter. A row tap hands the game's URL to a
 * MediaLoaderTask, which prepares the stream off the main thread and starts it in onPostExecute.
 * The start/stop button and audio focus changes pause, reset or resume that same player.
 */
package br.com.dortedor.PlacarFI.radio;

import android.app.ProgressDialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.dortedor.PlacarFI.R;
import br.com.dortedor.PlacarFI.model.GamesRadio;
import br.com.dortedor.PlacarFI.model.RadioChannel;
import br.com.dortedor.PlacarFI.model.RadioGames;
import br.com.dortedor.PlacarFI.model.RadioTable;
import br.com.dortedor.PlacarFI.api.RadioScoreboardService;
import br.com.dortedor.PlacarFI.sync.SyncAdapter;
import br.com.dortedor.PlacarFI.utils.RecyclerViewEmptySupport;
import br.com.dortedor.PlacarFI.utils.StringConstants;
import br.com.dortedor.PlacarFI.viewhelpers.DividerItemDecoration;

import butterknife.BindView;
import butterknife.ButterKnife;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static br.com.dortedor.PlacarFI.utils.AppConfig.audioManager;
import static br.com.dortedor.PlacarFI.utils.AppConfig.playing;
import static br.com.dortedor.PlacarFI.utils.AppConfig.soundEnabled;
import static br.com.dortedor.PlacarFI.utils.AppConfig.streamNeedsLoading;
import static br.com.dortedor.PlacarFI.utils.AppConfig.streamPlayer;
import static br.com.dortedor.PlacarFI.utils.AppConfig.streamUrl;

public class RadioFragment extends Fragment implements AudioManager.OnAudioFocusChangeListener, ItemClickListener, Callback<RadioGames> {
    @BindView(R.id.fab_control_radio)
    ImageView start_stop;
    @BindView(R.id.empty_radio_list)
    TextView emptyView;
    @BindView(R.id.table_games_radio)
    RecyclerViewEmptySupport mRecyclerView;
    @BindView(R.id.games_list_text)
    TextView text_games_list;
    @BindView(R.id.team_home)
    ImageView teamHome;
    @BindView(R.id.team_visitor)
    ImageView teamVisitor;
    private GamesAdapter adapter;
    /**
     * Shared by reference with the adapter; onResponse clears and refills it, and onItemClick
     * indexes it with the adapter's position.
     */
    private List<RadioTable> games = new ArrayList<>();
    /** The loader started last; only it may start the shared player. */
    private static MediaLoaderTask loader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_radio, container, false);

        setHasOptionsMenu(true);
        ButterKnife.bind(this, rootView);
        // If sound was off when the view is created, playback of streamUrl starts right away, so
        // opening this screen turns the radio on.
        if (!soundEnabled) {
            // streamNeedsLoading means the stream has to be (re)loaded before playing
            streamNeedsLoading = true;
            start_stop.setImageDrawable(getResources().getDrawable(R.mipmap.ic_pause));
            if (streamNeedsLoading) {
                new MediaLoaderTask().execute(streamUrl);
            } else {
                if (!streamPlayer.isPlaying()) {
                    streamPlayer.start();
                }
            }
            soundEnabled = true;
        }
        // Sets the shared player to the music stream, the same stream type for which audio focus
        // is requested below.
        streamPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        start_stop.setOnClickListener(startStopListener);

        // playing is set by a row tap and cleared by stop, so the crests of the last chosen game
        // come back only while that game is still selected.
        if (soundEnabled) {
            if (playing) {
                Glide.with(getContext()).load("http://www.crests.example/Escudo/" + StringConstants.homeShield + "/60x0")
                        .into(teamHome);
                Glide.with(getContext()).load("http://www.crests.example/Escudo/" + StringConstants.awayShield + "/60x0")
                        .into(teamVisitor);

                teamHome.setVisibility(View.VISIBLE);
                teamVisitor.setVisibility(View.VISIBLE);
            }
            // The button shows pause while sound is on and play while it is off.
            start_stop.setImageDrawable(getResources().getDrawable(R.mipmap.ic_pause));
        } else {
            start_stop.setImageDrawable(getResources().getDrawable(R.mipmap.ic_play));
        }

        // Focus is requested only when the shared manager is unset, so only the fragment that
        // finds it null registers itself as the focus listener; later instances reuse the stored
        // manager.
        if (audioManager == null) {
            audioManager = (AudioManager) getContext().getSystemService(getContext().AUDIO_SERVICE);
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }

        // Asynchronous: Retrofit calls onResponse or onFailure later on the main thread, and the
        // list is filled only then.
        loadGames();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_radio, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        int id = item.getItemId();

        // The info item shows a message dialog whose OK button only dismisses it; any other item
        // gets the default handling.
        if (id == R.id.action_info_radio) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(R.string.radio_message_info)
                    .setPositiveButton(R.string.button_ok, null);

            builder.show();
            returnValue = true;
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    /**
     * Builds a fresh Retrofit client for each call, with a lenient Gson so slightly malformed JSON
     * from SyncAdapter.baseUrl still parses; this fragment is the callback.
     */
    public void loadGames() {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        Call<RadioGames> call = new Retrofit.Builder()
                .baseUrl(SyncAdapter.baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(RadioScoreboardService.class)
                .getRadioScoreboard();

        call.enqueue(this);
    }

    @Override
    public void onResponse(Call<RadioGames> call, Response<RadioGames> response) {
        // Responses that are not successful show nothing. Only transport failures reach onFailure
        // and its toast. A fragment already left shows nothing either.
        if (!isAdded()) return;
        if (response.isSuccessful()) {
            // Clearing first keeps repeated loads from duplicating rows; the adapter from an
            // earlier load also points at this same list.
            games.clear();
            // Channels are keyed by radio; a game whose radio key has no channel keeps its current
            // extra info.
            Map<String, RadioChannel> channelMap = response.body().getChannels();
            // The data map holds lists of scoreboards, each with a table of games; all of them are
            // flattened into one list.
            for (Map.Entry<String, List<GamesRadio>> dataEntry : response.body().getData().entrySet()) {

                for (GamesRadio scoreboard : dataEntry.getValue()) {
                    for (RadioTable entry : scoreboard.getTable()) {
                        // The channel's urlAndroid becomes the game's extra info, which
                        // onItemClick later uses as streamUrl.
                        if (channelMap.containsKey(entry.getRadio()))
                            entry.setExtraInfo(channelMap.get(entry.getRadio()).urlAndroid);

                        // Finished and postponed games are dropped by comparing status with string
                        // resources, so a status must match those strings exactly. Example: three
                        // games with statuses live, finished and postponed give one row.
                        if (!entry.getStatus().equals(getString(R.string.status_finish)) &&
                                !entry.getStatus().equals(getString(R.string.status_adiado)))
                            games.add(entry);
                    }
                }
            }
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

            // A fresh adapter wraps the refilled list, with this fragment as the click listener.
            adapter = new GamesAdapter(getContext(), games, this);
            // The heading stays hidden for an empty list; one game selects the singular text, two
            // or more select the plural text.
            text_games_list.setVisibility(View.GONE);
            if (games != null) {
                if (games.size() > 0) {
                    if (games.size() == 1) {
                        text_games_list.setText(R.string.radio_game_unique);
                    } else {
                        text_games_list.setText(R.string.radio_games_list);
                    }
                    text_games_list.setVisibility(View.VISIBLE);
                }
            } else {
                teamHome.setVisibility(View.GONE);
                teamVisitor.setVisibility(View.GONE);
            }

            mRecyclerView.setEmptyView(emptyView);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setAdapter(adapter);
            RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getContext());
            mRecyclerView.addItemDecoration(itemDecoration);
        }
    }

    @Override
    public void onFailure(Call<RadioGames> call, Throwable t) {
        // getContext is null once the fragment is detached, so no toast is shown then.
        if (getContext() != null)
            Toast.makeText(getContext(), R.string.msg_error_internet, Toast.LENGTH_LONG).show();
    }

    /**
     * Toggles playback. Starting reloads the stream when streamNeedsLoading is true and otherwise
     * resumes the prepared player. Stopping clears playing, so the crests are not restored on the
     * next view creation.
     */
    private final View.OnClickListener startStopListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Start branch: the icon turns to pause at once, before any load finishes; a failed
            // load turns it back to play in onLoaded.
            if (!soundEnabled) {
                start_stop.setImageDrawable(getResources().getDrawable(R.mipmap.ic_pause));
                if (streamNeedsLoading) {
                    new MediaLoaderTask().execute(streamUrl);
                } else {
                    if (!streamPlayer.isPlaying()) {
                        streamPlayer.start();
                    }
                }
                soundEnabled = true;
            } else {
                // Stop branch: a player is created if none exists, so the calls below always have
                // one.
                if (streamPlayer == null) {
                    streamPlayer = new MediaPlayer();
                    streamPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                }
                start_stop.setImageDrawable(getResources().getDrawable(R.mipmap.ic_play));
                // reset() returns the player to idle, so streamNeedsLoading must become true; the next
                // start then calls setDataSource and prepare again.
                if (streamPlayer.isPlaying()) {
                    streamPlayer.pause();
                    streamPlayer.reset();
                    streamNeedsLoading = true;
                }
                // With soundEnabled false, a loader still preparing returns from onLoaded without
                // starting the player.
                soundEnabled = false;
                playing = false;

                teamHome.setVisibility(View.GONE);
                teamVisitor.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Ducking drops the volume to 10% and GAIN restores full volume, starting the player if it
     * holds a prepared stream (streamNeedsLoading false) that is not playing; a stopped player stays
     * stopped. Both transient and permanent loss pause the player and mark sound off.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (!streamNeedsLoading && !streamPlayer.isPlaying()) {
                    streamPlayer.start();
                }
                streamPlayer.setVolume(1.0f, 1.0f);
                // soundEnabled is set back only when a prepared stream exists, so a player that
                // stayed stopped is not shown as on.
                if (!streamNeedsLoading) soundEnabled = true;
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                if (streamPlayer.isPlaying()) streamPlayer.pause();
                soundEnabled = false;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (streamPlayer.isPlaying()) streamPlayer.setVolume(0.1f, 0.1f);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (streamPlayer.isPlaying()) streamPlayer.pause();
                soundEnabled = false;
                break;
        }
    }

    /**
     * A prepared stream, playing or paused, is paused and reset first, because MediaPlayer accepts
     * setDataSource only while idle; a stream still loading is left to its loader thread. After
     * that, the clicked game's URL and crests become the shared state.
     */
    @Override
    public void onItemClick(View view, int position) {
        RadioTable game = games.get(position);
        if (!streamNeedsLoading) {
            streamPlayer.pause();
            streamPlayer.reset();
            streamNeedsLoading = true;
            soundEnabled = false;

            start_stop.setImageDrawable(getResources().getDrawable(R.mipmap.ic_play));
        }
        // playing and the shields stored below let onCreateView restore these crests when the view
        // is created again.
        playing = true;
        streamUrl = game.getExtraInfo();
        start_stop.setImageDrawable(getResources().getDrawable(R.mipmap.ic_pause));

        StringConstants.homeShield = game.getHomeShield();
        StringConstants.awayShield = game.getAwayShield();

        Glide.with(getContext()).load("http://www.crests.example/Escudo/" + StringConstants.homeShield + "/60x0")
                .into(teamHome);
        Glide.with(getContext()).load("http://www.crests.example/Escudo/" + StringConstants.awayShield + "/60x0")
                .into(teamVisitor);

        teamHome.setVisibility(View.VISIBLE);
        teamVisitor.setVisibility(View.VISIBLE);

        // The new task becomes the static loader in onPreExecute, so an earlier loader still
        // preparing will not start the player when it finishes.
        new MediaLoaderTask().execute(streamUrl);
        // Set after execute returns; onLoaded still sees it true unless stop or a loss of focus
        // clears it first.
        soundEnabled = true;
    }

    /**
     * setDataSource and prepare block on network I/O, so they run off the main thread, after a
     * reset to idle; loaders run one at a time. The progress dialog is shown and cancelled only
     * while the fragment is attached.
     */
    class MediaLoaderTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Created with the fragment's context when the task is constructed, which happens on the
         * main thread.
         */
        private ProgressDialog dialog = new ProgressDialog(getContext());

        protected Boolean loadStream(String... urlLink) {
            boolean result;
            try {
                streamPlayer.reset();
                streamPlayer.setDataSource(urlLink[0]);
                // When the stream ends, the player is marked for reloading and reset, so the next
                // start goes through a new loader. The icon is changed only while the fragment is
                // attached.
                streamPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        streamNeedsLoading = true;
                        soundEnabled = false;
                        if (isAdded()) start_stop.setImageDrawable(getResources().getDrawable(R.mipmap.ic_play));
                        streamPlayer.stop();
                        streamPlayer.reset();
                    }
                });
                // prepare blocks until the stream is ready. Any of the caught exceptions makes the
                // result false.
                streamPlayer.prepare();
                result = true;
            } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException ex) {
                result = false;
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread inside execute, so the newest task claims loader before any
            // earlier task's onPostExecute can compare itself with it.
            loader = this;

            if (isAdded()) {
                dialog.setMessage(getString(R.string.message_radio_loading));
                dialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return loadStream(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onLoaded(result);
        }

        /**
         * Example: loader A is preparing game 1 when game 2 is tapped. B's onPreExecute sets
         * loader to B, so A's onLoaded returns early and only B starts the player.
         */
        protected void onLoaded(Boolean result) {
            super.onPostExecute(result);
            if (isAdded()) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            }
            // A later loader, or the user's stop, has taken the player over.
            if (loader != this || !soundEnabled) return;
            // A failed prepare leaves streamNeedsLoading true, so the next start click runs
            // another loader instead of starting an unprepared player.
            if (!result) {
                soundEnabled = false;
                if (isAdded()) start_stop.setImageDrawable(getResources().getDrawable(R.mipmap.ic_play));
                return;
            }
            streamPlayer.start();
            // Set to false only after a successful start. onItemClick and onAudioFocusChange read
            // false as a prepared player that they may pause, reset or resume.
            streamNeedsLoading = false;
        }
    }
}
