/*
 * Shows a championship's matches as an expandable list of phase headers, where each match row is
 * itself a small expandable list whose children are that match's goals. loadGames fetches scores
 * through the Retrofit client and parses the JSON tree into the shared phases and gamesByPhase
 * collections. Along the way it writes rounds, subtitles and standings to the content provider,
 * then rebuilds PhaseAdapter and plays a goal sound when the summed score grows. A cursor loader
 * reads the stored rounds into phasePickerAdapter, which backs the phase and round picker; that
 * picker sets roundFilter and reloads. While a Firebase user is signed in, one listener reloads on
 * changes under the refresh node and another mirrors the user's goal-sound setting. Long-pressing
 * a match queues it in pendingGames and opens an options dialog that can save it as a favourite or
 * open team selection.
 */
package br.com.dortedor.PlacarFI.games;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.CursorLoader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.dortedor.PlacarFI.NotificationPublisher;
import br.com.dortedor.PlacarFI.R;
import br.com.dortedor.PlacarFI.api.ApiService;
import br.com.dortedor.PlacarFI.championship.ChampionshipActivity;
import br.com.dortedor.PlacarFI.data.PlacarFIContract.ClassificationEntry;
import br.com.dortedor.PlacarFI.data.PlacarFIContract.MyGamesEntry;
import br.com.dortedor.PlacarFI.data.PlacarFIContract.MyTeamsEntry;
import br.com.dortedor.PlacarFI.data.PlacarFIContract.RoundsEntry;
import br.com.dortedor.PlacarFI.data.PlacarFIContract.SubtitleChampionshipEntry;
import br.com.dortedor.PlacarFI.model.ClassificationRow;
import br.com.dortedor.PlacarFI.model.ClubInfo;
import br.com.dortedor.PlacarFI.model.GamesContainer;
import br.com.dortedor.PlacarFI.model.Goal;
import br.com.dortedor.PlacarFI.model.ListItem;
import br.com.dortedor.PlacarFI.model.Match;
import br.com.dortedor.PlacarFI.model.PhaseInfo;
import br.com.dortedor.PlacarFI.model.Standings;
import br.com.dortedor.PlacarFI.model.Subtitle;
import br.com.dortedor.PlacarFI.model.TableInfo;
import br.com.dortedor.PlacarFI.myteams.SelectTeamsActivity;
import br.com.dortedor.PlacarFI.sync.SyncAdapter;
import br.com.dortedor.PlacarFI.utils.AppConfig;
import br.com.dortedor.PlacarFI.utils.PreferencesHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.json.JSONException;

/**
 * Implements the loader callbacks that feed the rounds picker and the swipe-to-refresh callback.
 * The inner adapters are non-static, so they read and write the fragment's fields directly,
 * including expandedGames, pendingGames, lastGoalCount, roundFilter, roundsButton and
 * phasePickerAdapter.
 */
public class GamesFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static, so the goal-sound flag is shared by every instance of this fragment and survives a
     * recreated one. It is written by the sound menu toggle and by the Firebase sound listener,
     * and loadGames reads it before deciding whether to play the goal sound.
     */
    private static boolean soundEnabled = false;
    private final String TAG = GamesFragment.class.getSimpleName();

    /**
     * Bound by ButterKnife in onCreateView, so none of these views exist before then. Code that
     * touches them, such as onStart and the loadGames callbacks, depends on onCreateView having
     * run first; emptyView is installed as the list's empty view after each successful draw.
     */
    @BindView(R.id.empty_placar)
    ViewStub emptyView;
    @BindView(R.id.rodada)
    LinearLayout mLinearLayout;
    /**
     * Shows the current round label and opens the phase picker, then the round picker.
     * PhaseAdapter.getGroupView sets both its text and its click handler each time a phase header
     * is drawn.
     */
    @BindView(R.id.rounds_spinner)
    Button roundsButton;
    @BindView(R.id.table_games)
    ExpandableListView mListView;
    @BindView(R.id.swipe_refresh_games)
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Ids of matches whose goal list is open. PhaseAdapter builds a fresh nested list for a match
     * every time its child view is drawn, so this list is what carries the open state across
     * redraws and full reloads; ids are added on expand and removed on collapse.
     */
    public List<String> expandedGames = new ArrayList<>();

    /**
     * First visible position of the outer list, recorded when the scroll state changes. The value
     * -1 means nothing has been recorded yet; otherwise loadGames restores it after installing a
     * new adapter, so a reload doesn't jump back to the top.
     */
    private int scrollPosition = -1;
    /**
     * Menu captured in onCreateOptionsMenu and null until then. The sound listener checks it
     * before touching item 2, while the options handler uses it without a check because it only
     * runs once the menu exists.
     */
    private Menu optionsMenu;
    private SpinnerCursorAdapter phasePickerAdapter;
    /**
     * Row of the merged picker cursor chosen in the phase dialog; column 2 is read as the step id
     * and column 4 as the number of rounds in that step.
     */
    private Cursor selectedPhase;
    /**
     * Points at the top-level refresh node, resolved once in onCreate; soundRef points at the
     * signed-in user's sound setting and is only assigned in bindSoundSetting.
     */
    private DatabaseReference refreshRef;
    private DatabaseReference soundRef;
    /**
     * Non-null exactly while registered on refreshRef. subscribeListeners and unsubscribeListeners
     * test this, so a listener is never added twice and a later subscribe adds it again.
     */
    private ChildEventListener childListener;
    /**
     * Non-null exactly while registered on soundRef, following the same rule as childListener.
     */
    private ValueEventListener soundListener;
    /**
     * Classification link of the last loaded championship, also stored in preferences under
     * pref_championship_url while the fragment is attached; setupViews resets it to empty.
     */
    private String championshipUrl;
    /**
     * Created in setupViews and shown by addFavoriteGames while the upload runs; uploadFavorites
     * cancels it when the request ends.
     */
    private ProgressDialog progressDialog;
    private String lastKey = "";
    private FirebaseAuth auth;
    private FirebaseAuth.AuthStateListener authListener;
    /**
     * Current Firebase user as last reported to authListener. It is null when signed out, and then
     * saveSoundSetting writes nothing.
     */
    private FirebaseUser user;
    private FirebaseDatabase database;
    /**
     * Matches queued by a long-press for addFavoriteGames. The long-press handler replaces the
     * list with a one-item list, and addFavoriteGames empties it when it finishes, whether the add
     * went ahead or was refused.
     */
    private List<ClubInfo> pendingGames;
    /**
     * Phase headers in the order the response lists them, and each header's matches keyed by the
     * same ListItem object. loadGames replaces both with new collections on every successful
     * response, and PhaseAdapter reads them through those references.
     */
    private List<ListItem> phases = new ArrayList<>();
    private HashMap<ListItem, List<Match>> gamesByPhase = new HashMap<>();
    /**
     * Sum of all score fields at the last successful draw, used as the baseline for the goal
     * sound. Zero means no baseline: it is reset by setupViews, unsubscribeListeners and every
     * pick in the phase dialog, so the first load after any of those never plays the sound.
     */
    private int lastGoalCount = 0;
    /**
     * Empty means load the saved championship. Otherwise it holds a round key built by the round
     * picker as championshipKey_stepId_roundNumber; for example, championship key abc, step 5 and
     * round 3 give abc_5_3.
     */
    private String roundFilter = "";
    /**
     * Set only when a request made from the round picker comes back with an unsuccessful status.
     * In that case the list is not redrawn and an error toast is shown instead.
     */
    private boolean loadFailed = false;

    /**
     * Lenient Gson is used both by the Retrofit converter and directly in loadGames, where it maps
     * pieces of the JSON tree onto model classes.
     */
    Gson gson = new GsonBuilder().setLenient().create();
    /**
     * Built once for each fragment instance against SyncAdapter.baseUrl; api is the typed client
     * used for the scores request and the favourites upload.
     */
    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(SyncAdapter.baseUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build();
    ApiService api = retrofit.create(ApiService.class);

    /**
     * Builds the round adapter and the Firebase handles before any view exists, since the loader
     * and picker use phasePickerAdapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        phasePickerAdapter = new SpinnerCursorAdapter(getContext());
        auth = FirebaseAuth.getInstance();
        database = FirebaseDatabase.getInstance();
        // Only the refresh node is resolved here. The per-user sound node needs the user id, so
        // soundRef waits until bindSoundSetting runs from the auth listener.
        refreshRef = database.getReference().child("refresh");

        // The score message dialog is shown on every creation for as long as its preference stays
        // on.
        if (PreferencesHelper.isScoreMessageEnabled(getContext())) {
            showScoreDialog();
        }

        // Listener para autenticacao do firebase
        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                // FirebaseAuth also calls the listener when it is registered, not only on sign-in
                // and sign-out. Registering it in onResume therefore subscribes the database
                // listeners for a user who is already signed in.
                user = firebaseAuth.getCurrentUser();

                if (user != null) {
                    bindSoundSetting();
                } else {
                    onSignedOut();
                }
            }
        };
    }

    /**
     * Builds the dialog from the message_elements layout and fills it with the score message.
     * Checking the box before pressing OK passes the score-message preference key to
     * PreferencesHelper.resetBoolean; leaving it unchecked stores nothing.
     */
    private void showScoreDialog() {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = li.inflate(R.layout.message_elements, null, false);
        TextView messageAlert = layout.findViewById(R.id.txt_msg_alert);
        messageAlert.setText(getResources().getString(R.string.msg_score));
        final CheckBox checkBox = layout.findViewById(R.id.chbx_message_placar);

        new AlertDialog.Builder(getContext())
                .setView(layout)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (checkBox.isChecked())
                            PreferencesHelper.resetBoolean(getContext(), getContext().getString(R.string.pref_msg_score_key));
                    }
                }).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Added in onStart too; removed first, so onPause's remove leaves none registered.
        auth.removeAuthStateListener(authListener);
        auth.addAuthStateListener(authListener);
    }

    @Override
    public void onStart() {
        // Adds the auth listener and starts a load with the refresh spinner on. The spinner is
        // stopped inside loadGames, either by its live-status branch or by the request callbacks.
        super.onStart();
        auth.addAuthStateListener(authListener);
        swipeRefreshLayout.setRefreshing(true);
        loadGames(false);
    }

    @Override
    public void onPause() {
        // Detaching the auth listener and both database listeners means no reloads or
        // sound-setting updates arrive while the fragment is paused. unsubscribeListeners also
        // clears the goal baseline.
        super.onPause();
        if (authListener != null)
            auth.removeAuthStateListener(authListener);
        unsubscribeListeners();
    }

    /**
     * Fetches scores for the current championship, or for roundFilter once a round has been
     * picked. It then rebuilds phases and gamesByPhase and redraws the list. When the status is
     * "agora" or "hoje" no request is made at all, and the refresh indicator is stopped.
     */
    private void loadGames(boolean isFilter) {

        // For these two status keys the method only stops the spinner. Nothing is fetched, and the
        // list keeps whatever it was showing.
        if (AppConfig.championshipKey.equals("agora") || AppConfig.championshipKey.equals("hoje")) {
            // AOVIVO
            swipeRefreshLayout.setRefreshing(false);
        } else {

            // Cleared before each request, so a failed round-picker load doesn't stop the next
            // response from being drawn.
            loadFailed = false;

            // A non-empty roundFilter takes precedence over the saved championship for every
            // reload, whether it comes from swipe, the menu or Firebase. This holds until the
            // picker's first entry clears the filter.
            Call<JsonObject> call = (!roundFilter.isEmpty()) ?
                    api.getScores(roundFilter) :
                    api.getScores(AppConfig.championshipKey);

            // Retrofit on Android delivers this callback on the main thread, so it updates views
            // directly. It can arrive after the fragment has been detached, and several calls
            // below are guarded by getContext() checks for that case.
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                    if (response.isSuccessful()) {

                        // New collections are created instead of clearing the old ones, so an
                        // adapter built from an earlier response keeps its own lists until it is
                        // replaced.
                        phases = new ArrayList<>();
                        gamesByPhase = new HashMap<>();

                        JsonObject json = response.body();

                        if (json.isJsonObject()) {

                            // CAMPEONATO
                            if (json.has("0") && json.get("0").isJsonObject()) {
                                // Key "0" holds the championship with its phases, and key "1"
                                // holds the stages list that feeds the rounds picker.
                                JsonObject championship = json.get("0").getAsJsonObject();

                                if (json.has("1")) {
                                    try {
                                        JsonObject stages = json.get("1").getAsJsonObject();

                                        // The championship's id_ano must be integer text, or
                                        // parseInt throws before any stage is saved.
                                        int referenceYear = Integer.parseInt(championship.get("id_ano").getAsString());

                                        saveStages(stages, referenceYear);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                if (championship.isJsonObject()) {

                                    // The championship's fases object maps each phase key to an
                                    // object. Every member of that object except campeonato and
                                    // nome_fase is one of the phase's tables.
                                    JsonObject stage = championship.get("fases").getAsJsonObject();
                                    // The whole body is also mapped to GamesContainer, which
                                    // supplies the round, year, subtitles, next-round flag and
                                    // classification link. The per-phase pieces are parsed
                                    // separately from the tree below.
                                    GamesContainer games = gson.fromJson(response.body(), GamesContainer.class);
                                    Set<Map.Entry<String, JsonElement>> listStages = stage.entrySet();

                                    // A championship without subtitles deletes every stored
                                    // subtitle row, using a null selection, while a championship
                                    // with subtitles inserts its own rows.
                                    if (games.getGames() != null) {
                                        if (games.getGames().getSubtitles() != null) {
                                            saveSubtitles(games.getGames().getSubtitles(),
                                                    games.getGames().getYear());
                                        } else {
                                            if (getContext() != null) {
                                                getContext().getContentResolver().delete(
                                                        SubtitleChampionshipEntry.CONTENT_URI,
                                                        null,
                                                        null);
                                            }
                                        }
                                    }

                                    // FASES
                                    for (Map.Entry<String, JsonElement> e : listStages) {

                                        // Each phase is parsed into PhaseInfo and set on the
                                        // container's steps. After this, getPhase below refers to
                                        // the phase currently being walked.
                                        JsonObject phaseObject = stage.get(e.getKey()).getAsJsonObject();
                                        PhaseInfo phase = gson.fromJson(phaseObject, PhaseInfo.class);
                                        games.getGames().getSteps().setPhase(phase);

                                        // The link comes from the container, so every phase
                                        // iteration writes the same value. It is saved to
                                        // preferences only while the fragment is attached to an
                                        // activity.
                                        GamesFragment.this.championshipUrl = games.getGames().getClassificationLink();

                                        FragmentActivity activity = getActivity();
                                        if (isAdded() && activity != null) {
                                            PreferencesHelper.putString(
                                                    activity,
                                                    getString(R.string.pref_championship_url),
                                                    GamesFragment.this.championshipUrl
                                            );
                                        }

                                        // ITENS DA FASE
                                        for (Map.Entry<String, JsonElement> entry : phaseObject.entrySet()) {

                                            String key = entry.getKey();

                                            // Every member other than the two named keys becomes
                                            // one list header. A phase holding groups A and B
                                            // therefore yields two headers that share the same
                                            // phase name and round.
                                            if (!key.equals("campeonato") && !key.equals("nome_fase")) {

                                                // All headers of one response carry the container's
                                                // round and next-round flag. Only the table key and
                                                // the phase name differ between them.
                                                ListItem item = new ListItem(games.getGames().getRound(), key, phase.getPhaseName(), games.getGames().isNextRound());
                                                phases.add(item);

                                                // Each table is set on the current phase, so
                                                // getTable further down returns this table's
                                                // matches.
                                                TableInfo table = gson.fromJson(phaseObject.get(entry.getKey()).getAsJsonObject(), TableInfo.class);
                                                games.getGames().getSteps().getPhase().setTable(table);

                                                // TABELA DE CLASSIFICACAO
                                                if (table.getStandings() != null) {
                                                    // Only tables with standings write classification
                                                    // rows to the provider; the header's flag records
                                                    // whether this table had any.
                                                    item.setHasStandings(true);

                                                    JsonObject standingsObject = entry.getValue().getAsJsonObject().get("classificacao").getAsJsonObject();
                                                    Set<Map.Entry<String, JsonElement>> entries = standingsObject.entrySet();

                                                    Integer index = 0;
                                                    List<String> grouplist = new ArrayList<>();

                                                    for (Map.Entry<String, JsonElement> standingEntry : entries) {
                                                        ClassificationRow row = gson.fromJson(standingsObject.get(standingEntry.getKey()).getAsJsonObject(), ClassificationRow.class);

                                                        // Position rule: when exibe_grupo is "1", a row
                                                        // whose nome_grupo hasn't been seen yet restarts one
                                                        // shared counter at 0, and a repeated name adds 1.
                                                        // Rows A, A, B, B therefore get positions 0, 1, 0,
                                                        // 1. When exibe_grupo isn't "1", or either key is
                                                        // missing, the parsed position is kept and the
                                                        // header's subtitle becomes the group name.
                                                        if (standingEntry.getValue().getAsJsonObject().has("exibe_grupo") && standingEntry.getValue().getAsJsonObject().has("nome_grupo")) {
                                                            if (standingEntry.getValue().getAsJsonObject().get("exibe_grupo").getAsString().equals("1")) {
                                                                if (!grouplist.contains(standingEntry.getValue().getAsJsonObject().get("nome_grupo").getAsString())) {
                                                                    grouplist.add(standingEntry.getValue().getAsJsonObject().get("nome_grupo").getAsString());
                                                                    index = 0;
                                                                } else {
                                                                    index++;
                                                                }

                                                                row.setGroupName(standingEntry.getValue().getAsJsonObject().get("nome_grupo").getAsString());
                                                                row.setPosition(index.toString());
                                                            } else {
                                                                row.setGroupName(item.getSubtitle());
                                                            }
                                                        } else {
                                                            row.setGroupName(item.getSubtitle());
                                                        }

                                                        // Each row is tagged with the header's title, which
                                                        // carries the round, and with the championship year
                                                        // before it is saved.
                                                        row.setRoundNumber(item.getTitle());
                                                        row.setYear(games.getGames().getYear());

                                                        Standings standings = new Standings();
                                                        standings.setLabel(standingEntry.getKey());
                                                        standings.setDetail(row);

                                                        // One classification row is inserted per standing.
                                                        // saveStanding throws if the position is not integer
                                                        // text.
                                                        saveStanding(standings);
                                                    }

                                                } else
                                                    item.setHasStandings(false);

                                                // JOGOS DA FASE
                                                List<Match> matches = new ArrayList<>();
                                                // Copied into a new list, so the header's matches
                                                // don't share a list with the parsed table object.
                                                for (Match m : games.getGames().getSteps().getPhase().getTable().getMatches()) {
                                                    matches.add(m);
                                                }
                                                // The header object itself is the key; PhaseAdapter
                                                // later looks up each header's matches with the same
                                                // object it received in phases.
                                                gamesByPhase.put(item, matches);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // An unsuccessful unfiltered response leaves loadFailed false. The list is
                        // then redrawn from the phases and gamesByPhase kept from the previous
                        // success.
                        if (isFilter)
                            loadFailed = true;
                    }
                    if (!loadFailed) {
                        PhaseAdapter adapter = new PhaseAdapter(getContext(), phases, gamesByPhase);

                        // gol efeito
                        int gameSum = 0;
                        // Sums every regular, extra-time and penalty score, with null counting as
                        // 0. For example, a 2-1 match with no extra time or penalties adds 3. Each
                        // present value must be integer text, or parseInt throws.
                        if (gamesByPhase != null) {
                            Collection<List<Match>> values = gamesByPhase.values();
                            Iterator<List<Match>> iter = values.iterator();

                            while (iter.hasNext()) {
                                List<Match> phaseMatches = iter.next();
                                for (Match m : phaseMatches) {

                                    String homePoints = m.getHomePoints() != null ? m.getHomePoints() : "0";
                                    String awayPoints = m.getAwayPoints() != null ? m.getAwayPoints() : "0";
                                    String homeExtraTime = m.getHomeExtraTime() != null ? m.getHomeExtraTime() : "0";
                                    String awayExtraTime = m.getAwayExtraTime() != null ? m.getAwayExtraTime() : "0";
                                    String homePenalties = m.getHomePenalties() != null ? m.getHomePenalties() : "0";
                                    String awayPenalties = m.getAwayPenalties() != null ? m.getAwayPenalties() : "0";

                                    gameSum += Integer.parseInt(homePoints);
                                    gameSum += Integer.parseInt(awayPoints);
                                    gameSum += Integer.parseInt(homeExtraTime);
                                    gameSum += Integer.parseInt(awayExtraTime);
                                    gameSum += Integer.parseInt(homePenalties);
                                    gameSum += Integer.parseInt(awayPenalties);
                                }
                            }
                        }

                        // The sound plays only when soundEnabled is on, the baseline isn't zero
                        // and the new total is larger. Going from 3 to 4 plays it; going from 0 to
                        // 1, or from 4 to 4, does not.
                        if (soundEnabled && lastGoalCount != 0) {
                            if (gameSum > lastGoalCount) {
                                // The player is kept in AppConfig.mediaPlayer, and the completion
                                // listener releases it once playback ends.
                                AppConfig.mediaPlayer = MediaPlayer.create(getContext(), R.raw.goal_sound);
                                AppConfig.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        mp.release();
                                    }
                                });
                                AppConfig.mediaPlayer.start();
                            }
                        }

                        // The baseline is replaced on every successful draw, including when the
                        // total goes down, for example after switching rounds.
                        lastGoalCount = gameSum;

                        // Expand todos os jogos, remover caso necessario
                        mListView.setAdapter(adapter);
                        // Every phase header is expanded right after the new adapter is set.
                        for (int i = 0; i < adapter.getGroupCount(); i++) {
                            mListView.expandGroup(i);
                        }

                        // Consuming group clicks keeps the phase headers from collapsing.
                        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                            @Override
                            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                                return true;
                            }
                        });

                        // Replaces the listener installed in setupViews. It keeps the same
                        // top-of-list rule for swipe refresh and adds the scroll-position tracking
                        // used for restoring.
                        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                                scrollPosition = absListView.getFirstVisiblePosition();
                            }

                            @Override
                            public void onScroll(
                                    AbsListView view,
                                    int firstVisibleItem,
                                    int visibleItemCount,
                                    int totalItemCount) {

                                // Swipe refresh is enabled only when the first row sits exactly at
                                // the top. A pull made while scrolled down therefore scrolls the
                                // list instead of refreshing it.
                                if (mListView.getChildAt(0) != null)
                                    swipeRefreshLayout.setEnabled(mListView.getFirstVisiblePosition() == 0 &&
                                            mListView.getChildAt(0).getTop() == 0);
                            }
                        });
                        // With no headers, the list shows the empty_placar stub in its place.
                        mListView.setEmptyView(emptyView);

                        // Restores the position recorded before the new adapter reset the list to
                        // the top.
                        if (scrollPosition != -1)
                            mListView.setSelection(scrollPosition);
                    } else {
                        // Reached only after a failed round-picker request; the list keeps its
                        // previous adapter.
                        if (getContext() != null)
                            Toast.makeText(
                                    getContext(),
                                    getString(R.string.error_rounds),
                                    Toast.LENGTH_LONG)
                                    .show();
                    }
                    // Runs for both outcomes of a completed response, so the spinner never stays
                    // on after a reply.
                    swipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // On a network failure the spinner is stopped and the toast shown only while
                    // attached; a detached fragment is left untouched.
                    if (getContext() != null) {
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(
                                getContext(),
                                R.string.msg_error_internet,
                                Toast.LENGTH_LONG)
                                .show();
                    }
                }
            });
        }
    }

    /**
     * Writes one rounds row for each element of the stages' fases array. Each row holds the given
     * year, the stage id and name, and its round count, and rodadas must be numeric. The rows are
     * inserted one at a time in array order, and onCreateLoader later reads them back for the
     * phase picker. The fragment must be attached, because getContext is used without a check.
     */
    private void saveStages(JsonObject stages, int year) throws JSONException {
        Vector<ContentValues> roundsVector;
        JsonArray stagesArray = stages.getAsJsonArray("fases");

        roundsVector = new Vector<>(stages.size() - 1);
        for (JsonElement element : stagesArray) {
            JsonObject object = element.getAsJsonObject();
            ContentValues rounds = new ContentValues();

            rounds.put("year", year);
            rounds.put("step", object.get("id_fase").getAsString());
            rounds.put("stepName", object.get("nome").getAsString());
            rounds.put("rounds_count", object.get("rodadas").getAsInt());

            roundsVector.add(rounds);
        }

        for (ContentValues rounds : roundsVector) {
            getContext().getContentResolver().insert(RoundsEntry.CONTENT_URI, rounds);
        }
    }

    /**
     * Builds one row per subtitle with its class, its name, the year as text, and orderSub taken
     * from indexOf, so the third subtitle gets 2. An empty list inserts nothing.
     */
    private void saveSubtitles(List<Subtitle> subtitles, int year) {
        Vector<ContentValues> subtitleVector;

        subtitleVector = new Vector<>(subtitles.size());
        for (Subtitle element : subtitles) {
            ContentValues subtitle = new ContentValues();

            subtitle.put("class", element.getClassName());
            subtitle.put("name", element.getName());
            subtitle.put("year", String.valueOf(year));
            subtitle.put("orderSub", subtitles.indexOf(element));

            subtitleVector.add(subtitle);
        }

        if (subtitleVector.size() > 0) {
            ContentValues[] subtitleArray = new ContentValues[subtitleVector.size()];
            subtitleVector.toArray(subtitleArray);
            // bulkInsert hands every row to the provider in a single call.
            getContext().getContentResolver().bulkInsert(SubtitleChampionshipEntry.CONTENT_URI, subtitleArray);
        }
    }

    /**
     * Maps one standing to a classification row. The standing's label becomes name, and the
     * detail's fields fill position, subtitle, round, year, step, grp, jg, pg, sg, vi and
     * nameGroup. The position is parsed before anything is built, and the insert is skipped when
     * the fragment is detached.
     */
    private void saveStanding(Standings standing) {
        int position = Integer.parseInt(standing.getDetail().getPosition());

        ContentValues values = new ContentValues();
        values.put("name", standing.getLabel());
        values.put("position", position);
        values.put("subtitle", standing.getDetail().getLegend());
        values.put("round", standing.getDetail().getRoundNumber());
        values.put("year", standing.getDetail().getYear());
        values.put("step", standing.getDetail().getPhaseId());
        values.put("grp", standing.getDetail().getGroupId());
        values.put("jg", standing.getDetail().getGames());
        values.put("pg", standing.getDetail().getPoints());
        values.put("sg", standing.getDetail().getGoalDiff());
        values.put("vi", standing.getDetail().getWins());
        values.put("nameGroup", standing.getDetail().getGroupName());

        if (getContext() != null)
            getContext().getContentResolver().insert(ClassificationEntry.CONTENT_URI, values);
    }

    /**
     * Wraps the user id as a form-typed multipart body.
     */
    private RequestBody toUserKey(String userId) {
        return RequestBody.create(MultipartBody.FORM, userId);
    }

    /**
     * Wraps each game id as its own form part, in input order; an empty input gives an empty list.
     */
    private List<RequestBody> toGameKeys(List<String> gameIds) {
        List<RequestBody> gameKeys = new ArrayList<>();

        for (String gameId : gameIds)
            gameKeys.add(RequestBody.create(MultipartBody.FORM, gameId));

        return gameKeys;
    }

    /**
     * Sends the signed-in user's id with the full list of favourite game ids in one request. It is
     * reached only through addFavoriteGames, from the option list built when auth.getCurrentUser() is non-null.
     * The progress dialog is closed on success, and on an error status or a failure while attached.
     */
    private void uploadFavorites(List<String> newItems) {
        // The uid is read here from auth again, not from the user field, so a signed-in user is
        // required at call time.
        RequestBody userKey = toUserKey(auth.getCurrentUser().getUid());
        List<RequestBody> gameKeys = toGameKeys(newItems);

        Call<Object> call = api.postMyGames(userKey, gameKeys);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    // On success the dialog is cancelled even when detached; only the toast needs
                    // a context.
                    progressDialog.cancel();

                    if (getContext() != null)
                        Toast.makeText(
                                getContext(),
                                R.string.game_added_sucess,
                                Toast.LENGTH_LONG)
                                .show();
                } else if (getContext() != null) {
                    // An error status that arrives while detached leaves the dialog as it is.
                    progressDialog.cancel();
                    Toast.makeText(
                            getContext(),
                            R.string.msg_error_internet,
                            Toast.LENGTH_LONG)
                            .show();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                if (getContext() != null) {
                    progressDialog.cancel();
                    Toast.makeText(
                            getContext(),
                            R.string.msg_error_internet,
                            Toast.LENGTH_LONG)
                            .show();
                }
            }
        });
    }

    /**
     * Registers each listener only when its field is null, so repeated calls from the auth
     * callback add no duplicates.
     */
    private void subscribeListeners() {
        if (childListener == null) {
            childListener = new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot snapshot, String s) {
                }

                @Override
                public void onChildChanged(DataSnapshot snapshot, String s) {
                    // Any change under the refresh node triggers a reload with isFilter false, so
                    // a failure there redraws the previous data instead of toasting. Additions,
                    // removals and moves are ignored.
                    loadGames(false);
                }

                @Override
                public void onChildRemoved(DataSnapshot snapshot) {
                }

                @Override
                public void onChildMoved(DataSnapshot snapshot, String s) {
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            };
            refreshRef.addChildEventListener(childListener);
        }

        if (soundListener == null) {
            soundListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A missing value leaves soundEnabled unchanged. A present value must be a
                    // Boolean, or the cast throws.
                    if (dataSnapshot.getValue() != null) {
                        soundEnabled = (boolean) dataSnapshot.getValue();

                        // The menu is touched only when the fragment is attached and the menu has
                        // at least three items, because item 2 is the sound toggle.
                        if (isAdded() && optionsMenu != null && optionsMenu.size() > 2) {
                            if (soundEnabled) {
                                optionsMenu.getItem(2).setTitle(getResources().getString(R.string.volume_info_enabled));
                                optionsMenu.getItem(2).setIcon(getResources().getDrawable(R.drawable.ic_volume_on_white_24dp));
                            } else {
                                optionsMenu.getItem(2).setTitle(getResources().getString(R.string.volume_info_disabled));
                                optionsMenu.getItem(2).setIcon(getResources().getDrawable(R.drawable.ic_volume_off_white_24dp));
                            }
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            };
            soundRef.addValueEventListener(soundListener);
        }
    }

    /**
     * Removes and forgets each registered listener, so a later subscribe adds it again.
     */
    private void unsubscribeListeners() {
        if (childListener != null) {
            refreshRef.removeEventListener(childListener);
            childListener = null;
        }

        if (soundListener != null) {
            soundRef.removeEventListener(soundListener);
            soundListener = null;
        }

        // Zeroing the baseline means the first load after re-subscribing only sets a new baseline
        // and never plays the sound.
        lastGoalCount = 0;
    }

    /**
     * Persists the toggle under the user's sound node. Firebase also reports local writes to
     * soundListener, which then sets the same value and menu state again.
     */
    private void saveSoundSetting(boolean enabled) {
        if (user != null)
            soundRef.setValue(enabled);
    }

    /**
     * The setting is kept at users / user.getUid() / notifications / notifications_goal_sounds.
     * subscribeListeners depends on soundRef being assigned here first.
     */
    private void bindSoundSetting() {
        // Rebuilt on every sign-in report, so switching users points the setting at the new uid.
        // subscribeListeners only attaches soundListener when none is registered, though.
        soundRef = database.getReference()
                .child("users")
                .child(user.getUid())
                .child("notifications")
                .child("notifications_goal_sounds");

        subscribeListeners();
    }

    /**
     * Signing out detaches both database listeners, so reloads from the refresh node happen only
     * while a user is signed in.
     */
    private void onSignedOut() {
        unsubscribeListeners();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared before inflating, so recreating it doesn't add the items twice. The
        // sound toggle is addressed by position 2, so the item order in menu_placar matters and
        // the menu needs at least three items.
        optionsMenu = menu;
        optionsMenu.clear();
        inflater.inflate(R.menu.menu_placar, optionsMenu);

        // The title and icon reflect the static flag, which may already hold a value loaded from
        // Firebase.
        if (soundEnabled) {
            menu.getItem(2).setTitle(getResources().getString(R.string.volume_info_enabled));
            menu.getItem(2).setIcon(getResources().getDrawable(R.drawable.ic_volume_on_white_24dp));
        } else {
            menu.getItem(2).setTitle(getResources().getString(R.string.volume_info_disabled));
            menu.getItem(2).setIcon(getResources().getDrawable(R.drawable.ic_volume_off_white_24dp));
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unknown item ids also return true, while refresh returns false and so leaves the
        // selection unconsumed.
        boolean handled = true;
        if (item.getItemId() == R.id.action_refresh) {
            swipeRefreshLayout.setRefreshing(true);
            loadGames(false);
            handled = false;
        } else if (item.getItemId() == R.id.action_championships) {
            Intent championships = new Intent(getContext(),ChampionshipActivity.class);
            startActivity(championships);
        } else if (item.getItemId() == R.id.action_sound) {

            // Flips the flag and updates item 2's title and icon right away; the toast is skipped
            // when the fragment is detached.
            if (soundEnabled) {
                optionsMenu.getItem(2).setTitle(getResources().getString(R.string.volume_info_disabled));
                optionsMenu.getItem(2).setIcon(getResources().getDrawable(R.drawable.ic_volume_off_white_24dp));
                if (getContext() != null)
                    Toast.makeText(
                            getContext(),
                            getResources().getString(R.string.sound_notification_disabled),
                            Toast.LENGTH_LONG)
                            .show();
                soundEnabled = false;
            } else {
                soundEnabled = true;
                optionsMenu.getItem(2).setTitle(getResources().getString(R.string.volume_info_enabled));
                optionsMenu.getItem(2).setIcon(getResources().getDrawable(R.drawable.ic_volume_on_white_24dp));

                if (getContext() != null)
                    Toast.makeText(
                            getContext(),
                            getResources().getString(R.string.sound_notification_enabled),
                            Toast.LENGTH_LONG)
                            .show();
            }

            // When signed out, the new value lives only in the static field and is not stored
            // anywhere.
            saveSoundSetting(soundEnabled);
        }
        return handled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_games, container, false);
        // setupViews needs the bound views, so it runs after bind.
        ButterKnife.bind(this, view);
        setupViews();
        return view;
    }

    /**
     * Swipe-to-refresh callback. It still honours roundFilter, because loadGames uses the round
     * key whenever one is set.
     */
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        loadGames(false);
    }

    /**
     * Resets the view state and reads the saved championship into AppConfig.championshipKey.
     * Because onCreateView runs before onStart, the first loadGames already sees this key. It also
     * creates the progress dialog used when saving favourites.
     */
    private void setupViews() {
        pendingGames = new ArrayList<>();
        lastGoalCount = 0;
        championshipUrl = "";
        setHasOptionsMenu(true);
        AppConfig.championshipKey = PreferencesHelper.getChampionship(getContext());

        progressDialog = new ProgressDialog(getContext());
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(
                getResources().getColor(R.color.colorPrimary));
        // This first listener only toggles swipe refresh at the top of the list; loadGames
        // replaces it after each successful draw.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(
                    AbsListView view,
                    int firstVisibleItem,
                    int visibleItemCount,
                    int totalItemCount) {

                if (mListView.getChildAt(0) != null)
                    swipeRefreshLayout.setEnabled(mListView.getFirstVisiblePosition() == 0 &&
                            mListView.getChildAt(0).getTop() == 0);
            }
        });
    }

    /**
     * Schedules a local reminder 30 minutes before kickoff. The time must hold day, month, hour
     * and minute as two digits at offsets 0, 3, 6 and 9. For example, "25/12 19:30" means 25
     * December at 19:30 in the current year. Shorter text throws before anything is scheduled, and
     * so does non-numeric text in those places.
     */
    private void scheduleAlert(ClubInfo game) {

        // The deprecated Date setters work in local time. setYear takes the same years-since-1900
        // value that getYear returns, so the current year carries over unchanged.
        Date alertTime = new Date();
        alertTime.setDate(Integer.parseInt(game.getTime().substring(0, 2)));
        alertTime.setMonth(Integer.parseInt(game.getTime().substring(3, 5)) - 1); // month starts at 0
        alertTime.setYear(Calendar.getInstance().getTime().getYear());
        alertTime.setHours(Integer.parseInt(game.getTime().substring(6, 8)));
        alertTime.setMinutes(Integer.parseInt(game.getTime().substring(9, 11)));
        alertTime.setSeconds(0);

        Calendar c = Calendar.getInstance();
        c.setTime(alertTime);
        long alertTimeInMilliseconds = c.getTimeInMillis();

        long currentTimeInMilliseconds = Calendar.getInstance().getTimeInMillis();

        // Example: kickoff at 19:30 with the time now 18:00 is 90 minutes away; subtracting 30
        // schedules the alarm in 60 minutes. At 19:10 the result is negative and nothing is
        // scheduled.
        long millisecondsUntilAlert = alertTimeInMilliseconds - currentTimeInMilliseconds - 30 * 60 * 1000;

        if (millisecondsUntilAlert > 0) {

            String title = game.getHomeTeam() + " X " + game.getAwayTeam();

            Notification notification = buildAlertNotification(title);
            scheduleNotification(notification, millisecondsUntilAlert);
        }
    }

    /**
     * Posts the notification through NotificationPublisher after the delay. The delay is measured
     * on the elapsed-realtime clock, so wall-clock changes don't move it, and the alarm wakes the
     * device. AppConfig.generateRandomId must return integer text for the request code. A repeated
     * code reuses the same pending intent, so FLAG_UPDATE_CURRENT swaps its extras and the new
     * alarm replaces the old one.
     */
    private void scheduleNotification(Notification notification, long milliseconds) {
        String requestCode = AppConfig.generateRandomId();

        Intent notificationIntent = new Intent(getContext(), NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID_EXTRA, 30);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_EXTRA, notification);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), Integer.parseInt(requestCode), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + milliseconds, pendingIntent);
    }

    /**
     * Builds a reminder with fixed text and the match title. Below Jelly Bean it returns null,
     * because Notification.Builder.build needs API 16.
     */
    private Notification buildAlertNotification(String title) {
        Notification.Builder builder = new Notification.Builder(getContext());

        builder.setContentTitle(title);
        builder.setContentText("30 minutos para o início da partida.");
        builder.setSmallIcon(R.drawable.ic_stat_fi);

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? builder.build() : null;
    }

    /**
     * When auth.getCurrentUser() is non-null, the dialog offers a news link if one exists, plus add-favourite
     * and pick-teams. Otherwise it offers only the news link, or a "Sem opções" message. The link
     * uses post-game news whenever present, and pre-game news otherwise.
     */
    private void showGameOptions(String preGameNews, String posGameNews, String homeShield, String awayShield) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(getContext().getString(R.string.action_options));
        // Item positions differ by branch. With a news link, position 0 opens it, 1 adds the
        // favourite and 2 opens team selection; without one, 0 adds the favourite and 1 opens team
        // selection.
        if (auth.getCurrentUser() != null) {
            if (preGameNews != null && posGameNews == null) {
                builder.setItems(new CharSequence[]{getContext().getString(R.string.action_options_1),
                                getContext().getString(R.string.action_options_5),
                                getContext().getString(R.string.action_options_6)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    Intent goToNetscore = new Intent(Intent.ACTION_VIEW);
                                    // The link is the url_site_jogo string with the news value
                                    // appended; the other branches build it the same way.
                                    goToNetscore.setData(Uri.parse(getContext().getString(R.string.url_site_jogo) + preGameNews));
                                    getContext().startActivity(goToNetscore);
                                }

                                if (which == 1)
                                    addFavoriteGames();

                                if (which == 2)
                                    openTeamSelection(homeShield, awayShield);
                            }
                        });
                builder.show();
            } else if (preGameNews == null && posGameNews != null) {
                builder.setItems(new CharSequence[]{getContext().getString(R.string.action_options_2),
                                getContext().getString(R.string.action_options_5),
                                getContext().getString(R.string.action_options_6)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    Intent goToNetscore = new Intent(Intent.ACTION_VIEW);
                                    goToNetscore.setData(Uri.parse(getContext().getString(R.string.url_site_jogo) + posGameNews));
                                    getContext().startActivity(goToNetscore);
                                }

                                if (which == 1)
                                    addFavoriteGames();

                                if (which == 2)
                                    openTeamSelection(homeShield, awayShield);
                            }
                        });
                builder.show();
            } else if (preGameNews != null && posGameNews != null) {
                builder.setItems(new CharSequence[]{getContext().getString(R.string.action_options_2),
                                getContext().getString(R.string.action_options_5),
                                getContext().getString(R.string.action_options_6)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    Intent goToNetscore = new Intent(Intent.ACTION_VIEW);
                                    goToNetscore.setData(Uri.parse(getContext().getString(R.string.url_site_jogo) + posGameNews));
                                    getContext().startActivity(goToNetscore);
                                }

                                if (which == 1)
                                    addFavoriteGames();

                                if (which == 2)
                                    openTeamSelection(homeShield, awayShield);
                            }
                        });
                builder.show();
            } else {
                // A signed-in user with neither news value still gets the favourite and
                // team-selection entries.
                builder.setItems(new CharSequence[]{getContext().getString(R.string.action_options_5), getContext().getString(R.string.action_options_6)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            addFavoriteGames();
                        }
                        if (which == 1) {
                            openTeamSelection(homeShield, awayShield);
                        }
                    }
                });
                builder.show();
            }
        } else {
            // With no signed-in user, the only entry opens the news link, so favourites and team
            // selection can't be reached from here.
            if (preGameNews != null && posGameNews == null) {
                builder.setItems(new CharSequence[]{getContext().getString(R.string.action_options_1)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    Intent goToNetscore = new Intent(Intent.ACTION_VIEW);
                                    goToNetscore.setData(Uri.parse(getContext().getString(R.string.url_site_jogo) + preGameNews));
                                    getContext().startActivity(goToNetscore);
                                }
                            }
                        });
                builder.show();
            } else if (preGameNews == null && posGameNews != null) {
                builder.setItems(new CharSequence[]{getContext().getString(R.string.action_options_2)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    Intent goToNetscore = new Intent(Intent.ACTION_VIEW);
                                    goToNetscore.setData(Uri.parse(getContext().getString(R.string.url_site_jogo) + posGameNews));
                                    getContext().startActivity(goToNetscore);
                                }
                            }
                        });
                builder.show();
            } else if (preGameNews != null && posGameNews != null) {
                builder.setItems(new CharSequence[]{getContext().getString(R.string.action_options_2)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    Intent goToNetscore = new Intent(Intent.ACTION_VIEW);
                                    goToNetscore.setData(Uri.parse(getContext().getString(R.string.url_site_jogo) + posGameNews));
                                    getContext().startActivity(goToNetscore);
                                }
                            }
                        });
                builder.show();
            } else {
                // When there is no user and neither news value, a plain message is shown and its
                // OK button only dismisses it.
                builder.setTitle("Sem opções");
                builder.setMessage("Não há opções para esse jogo");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                builder.show();
            }
        }
    }

    /**
     * Counts the stored favourite teams against maxSizeFavoritesTeams. At or above the limit it
     * shows a refusal; otherwise it opens SelectTeamsActivity with the championship key and the
     * two shield values joined by a comma, so 12 and 34 give "12,34". The cursor is closed on both
     * paths, and the query must not return null.
     */
    private void openTeamSelection(String mandante, String visitante) {
        int count = getResources().getInteger(R.integer.maxSizeFavoritesTeams);
        Cursor c = getContext().getContentResolver().query(
                MyTeamsEntry.CONTENT_URI,
                null,
                null,
                null,
                null
        );

        if (c.getCount() >= count) {
            c.close();
            new AlertDialog.Builder(getContext())
                    .setTitle("Não foi possivel adicionar times")
                    .setMessage("Você já possui a quantidate máxima de times adicionados")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();
        } else {
            c.close();

            Intent intent = new Intent(getContext(), SelectTeamsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("championship", AppConfig.championshipKey);
            bundle.putString("teams", mandante.concat(",").concat(visitante));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Adds the queued games as favourites, unless the stored favourite games already reach the
     * same maxSizeFavoritesTeams limit used for teams. Each queued game gets its topic
     * subscriptions, a local MyGames row with its id under nameGroup, and a reminder when the
     * 30-minute preference is on (it defaults to true). The new ids plus the cursor's stored ids
     * then go to uploadFavorites in one request.
     */
    private void addFavoriteGames() {
        int count = getResources().getInteger(R.integer.maxSizeFavoritesTeams);
        Cursor c = getContext().getContentResolver().query(
                MyGamesEntry.CONTENT_URI,
                null,
                null,
                null,
                null
        );

        // The limit check uses the count read before any insert, so with a limit of 5 and 4 stored
        // games the queued game is still added.
        if (c.getCount() >= count) {
            c.close();
            new AlertDialog.Builder(getContext())
                    .setTitle("Não foi possivel adicionar o jogo")
                    .setMessage("Você já possui a quantidate máxima de jogos adicionados")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();
        } else {
            // The dialog stays up until uploadFavorites cancels it.
            progressDialog.setMessage("Salvando...");
            progressDialog.show();

            boolean notifyMinutes = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("notifications_30min_before", true);
            List<String> newItems = new ArrayList<>();
            Context context = getContext();
            for (ClubInfo g : pendingGames) {
                subscribeGameNotifications(context,g.getId());
                ContentValues values = new ContentValues();
                values.put("nameGroup", g.getId());
                getContext().getContentResolver().insert(MyGamesEntry.CONTENT_URI, values);

                newItems.add(g.getId());

                if (notifyMinutes) {
                    scheduleAlert(g);
                }
            }

            // The stored ids are taken from cursor column 1 and appended after the new ids.
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                newItems.add(c.getString(1));
                c.moveToNext();
            }

            c.close();

            uploadFavorites(newItems);
        }

        // The queue is emptied whether the add went ahead or was refused.
        pendingGames = new ArrayList<>();
    }

    /**
     * Subscribes to one messaging topic for each enabled preference. Each topic is built from its
     * format string with "jogo" and the game id, and with every preference off nothing is
     * subscribed.
     */
    private void subscribeGameNotifications(Context context, String gameId){
        if(PreferencesHelper.isStartMatchNotificationEnabled(context)){
            String topic = getResources().getString(R.string.notifications_start_match, "jogo", gameId);
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }

        if(PreferencesHelper.isEndFirstRoundNotificationEnabled(context)){
            String topic = getResources().getString(R.string.notifications_end_first_round, "jogo", gameId);
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }

        if(PreferencesHelper.isStartSecondRoundNotificationEnabled(context)){
            String topic = getResources().getString(R.string.notifications_start_second_round, "jogo", gameId);
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }

        if(PreferencesHelper.isEndGameNotificationEnabled(context)){
            String topic = getResources().getString(R.string.notifications_end_game, "jogo", gameId);
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }

        if(PreferencesHelper.isExtraTimeNotificationEnabled(context)){
            String topic = getResources().getString(R.string.notifications_start_end_prorrogacao, "jogo", gameId);
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }

        if(PreferencesHelper.isGoalsNotificationEnabled(context)){
            String topic = getResources().getString(R.string.notifications_goals, "jogo", gameId);
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }

        if(PreferencesHelper.isPenaltiesNotificationEnabled(context)){
            String topic = getResources().getString(R.string.notifications_penaltis, "jogo", gameId);
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 is the rounds query; initLoader reuses an existing loader for that id
        // instead of creating a new one.
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Selects rounds whose year column equals AppConfig.championshipKey, ordered by step. The id is
     * the current time, so each creation gets a different URI.
     */
    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] selectionArgs = {AppConfig.championshipKey};
        Uri uri = RoundsEntry.buildUriWithId(System.currentTimeMillis());
        return new CursorLoader(
                getContext(),
                uri,
                AppConfig.roundsColumns,
                "year == ?",
                selectionArgs,
                "step ASC");
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor data) {
        if (data != null) {
            // Prepends a synthetic "Rodada Atual" row, so picker position 0 means the current
            // round and the stored rounds start at position 1. The row has five values, so
            // roundsColumns must have five columns; columns 2 and 4 are later read as the step id
            // and the round count.
            MatrixCursor matrix = new MatrixCursor(data.getColumnNames());
            matrix.addRow(new String[]{"-1", "0", "0", "Rodada Atual", "0"});

            Cursor[] cursors = {matrix, data};
            MergeCursor mergeCursor = new MergeCursor(cursors);

            phasePickerAdapter.swapCursor(mergeCursor);
        }
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
        // Drops the merged cursor when the loader is reset.
        phasePickerAdapter.swapCursor(null);
    }

    /**
     * Adapter for the nested list inside one match row. Groups are matches, and each group's
     * children are that match's goals from goalsByGame, looked up by the same Match object.
     * PhaseAdapter always gives it exactly one match.
     */
    public class GamesAdapter extends BaseExpandableListAdapter {

        private final Context context;
        private final List<Match> games;
        private final HashMap<Match, List<Goal>> goalsByGame;
        /**
         * currentGame and currentGoal only hold the item being drawn at that moment.
         */
        private Match currentGame;
        private Goal currentGoal;
        private LayoutInflater inflater;

        public GamesAdapter(Context context, List<Match> games, HashMap<Match, List<Goal>> goals) {
            this.context = context;
            this.games = games;
            this.goalsByGame = goals;
            this.inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public Object getGroup(int groupPosition) {
            return games.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return games.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(
                final int groupPosition,
                boolean isExpanded,
                View convertView,
                ViewGroup parent) {
            currentGame = (Match) getGroup(groupPosition);
            // A new view is inflated on every call, so convertView is never reused.
            convertView = inflater.inflate(R.layout.games_item, parent, false);

            TextView homeName =
                    convertView.findViewById(R.id.jogo_mandante);
            TextView awayName =
                    convertView.findViewById(R.id.jogo_visitante);
            TextView homeScore =
                    convertView.findViewById(R.id.jogo_gols_mandante);
            TextView awayScore =
                    convertView.findViewById(R.id.jogo_gols_visitante);
            TextView homeScoreProg =
                    convertView.findViewById(R.id.jogo_prog_mandante);
            TextView awayScoreProg =
                    convertView.findViewById(R.id.jogo_prog_visitante);
            TextView homeScorePeg =
                    convertView.findViewById(R.id.jogo_pen_mandante);
            TextView awayScorePeg =
                    convertView.findViewById(R.id.jogo_pen_visitante);
            TextView status =
                    convertView.findViewById(R.id.jogo_status);
            TextView time =
                    convertView.findViewById(R.id.jogo_inicio);
            TextView obs =
                    convertView.findViewById(R.id.jogo_obs);
            final LinearLayout obsLayout =
                    convertView.findViewById(R.id.obsLayout);
            final ImageView homeEscudo =
                    convertView.findViewById(R.id.jogo_escudo_mandante);
            final ImageView awayEscudo =
                    convertView.findViewById(R.id.jogo_escudo_visitante);

            // The status picks the text colour, and any status not listed shares Parcial's colour.
            switch (currentGame.getStatus()) {
                case "Finalizado":
                    status.setTextColor(context.getResources().getColor(R.color.finalizado));
                    break;
                case "Agendado":
                    status.setTextColor(context.getResources().getColor(R.color.agendado));
                    break;
                case "Adiado":
                    status.setTextColor(context.getResources().getColor(R.color.adiado));
                    break;
                case "Parcial":
                    status.setTextColor(context.getResources().getColor(R.color.parcial));
                    break;
                default:
                    status.setTextColor(context.getResources().getColor(R.color.parcial));
                    break;
            }

            // The extra-time and penalty views become visible only when the match has those
            // scores; otherwise they keep their visibility from the layout.
            if (currentGame.hasExtraTime()) {
                awayScoreProg.setVisibility(View.VISIBLE);
                homeScoreProg.setVisibility(View.VISIBLE);
                homeScoreProg.setText(currentGame.getHomeExtraTime());
                awayScoreProg.setText(currentGame.getAwayExtraTime());
            }
            if (currentGame.hasPenalty()) {
                awayScorePeg.setVisibility(View.VISIBLE);
                homeScorePeg.setVisibility(View.VISIBLE);
                homeScorePeg.setText(currentGame.getHomePenalties());
                awayScorePeg.setText(currentGame.getAwayPenalties());
            }

            status.setText(currentGame.getStatus());

            if (currentGame.getNote() != null) {
                obsLayout.setVisibility(View.VISIBLE);
                obs.setVisibility(View.VISIBLE);
                obs.setText(currentGame.getNote());
            }

            time.setText(currentGame.getTime());

            // Shield images load from a fixed image host, with each team's shield id placed in the
            // path.
            String urlEscudoMandante = "http://www.scores.example/Escudo/" + currentGame.getHomeShield() + "/60x0";
            String urlEscudoVisitante = "http://www.scores.example/Escudo/" + currentGame.getAwayShield() + "/60x0";

            Glide.with(context).load(urlEscudoMandante).into(homeEscudo);
            Glide.with(context).load(urlEscudoVisitante).into(awayEscudo);

            homeName.setText(currentGame.getHomeTeam());
            awayName.setText(currentGame.getAwayTeam());

            // Scheduled and postponed matches leave the score views with their text from the
            // layout.
            if (status.getText().equals("Agendado") ||
                    status.getText().equals("Adiado")) {
                // do nothing
            } else {
                homeScore.setText(currentGame.getHomePoints());
                awayScore.setText(currentGame.getAwayPoints());
            }
            return convertView;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // The goal list is found by the match object itself, as PhaseAdapter stores it under
            // that key.
            return goalsByGame.get(games.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(
                int groupPosition,
                final int childPosition,
                boolean isLastChild,
                View convertView,
                ViewGroup parent) {

            currentGoal = (Goal) getChild(groupPosition, childPosition);

            convertView = inflater.inflate(R.layout.gols_item, null);

            // Backgrounds alternate: even positions (0, 2, …) use gol_par and odd ones use
            // gol_impar.
            if (childPosition % 2 == 0)
                convertView.setBackgroundColor(context.getResources().getColor(R.color.gol_par));
            else
                convertView.setBackgroundColor(context.getResources().getColor(R.color.gol_impar));

            // The goal row handles its own long click and click, and both do nothing; returning
            // true marks the long click as consumed.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            TextView jogadorA =
                    convertView.findViewById(R.id.gol_mandante);

            TextView jogadorB =
                    convertView.findViewById(R.id.gol_visitante);

            // Team code "m" fills the home column and "v" the away column; any other code leaves
            // both empty.
            if (currentGoal.getTeam().equals("m")) {
                jogadorA.setText(currentGoal.getPlayer());
            }

            if (currentGoal.getTeam().equals("v")) {
                jogadorB.setText(currentGoal.getPlayer());
            }

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The child count is the size of the match's goal list.
            return goalsByGame.get(games.get(groupPosition)).size();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Outer adapter for the fragment's list. Groups are phase headers from phaseList, and children
     * are the matches stored under each header in phaseGames. Each child is drawn as its own
     * GamesListView holding one match and its goals.
     */
    public class PhaseAdapter extends BaseExpandableListAdapter {

        private final Context context;
        private final List<ListItem> phaseList;
        private final HashMap<ListItem, List<Match>> phaseGames;
        /**
         * These fields are overwritten by every getChildView call and only hold the child built
         * last.
         */
        private HashMap<Match, List<Goal>> gameGoals;
        private GamesListView gameListView;
        private GamesAdapter gameAdapter;
        private List<Match> gamesList;
        private ListItem currentPhase;
        private LayoutInflater inflater;

        public PhaseAdapter(Context context, List<ListItem> phases, HashMap<ListItem, List<Match>> games) {
            this.context = context;
            this.phaseList = phases;
            this.phaseGames = games;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return this.phaseGames.get(this.phaseList.get(groupPosition))
                    .get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(
                final int groupPosition,
                final int childPosition,
                boolean isLastChild,
                View convertView,
                ViewGroup parent) {
            final Match match = (Match) getChild(groupPosition, childPosition);

            // A one-match map and a one-match list make the nested adapter show this match as its
            // single group, with its history as the children.
            gameGoals = new HashMap<>();
            gameGoals.put(match, match.getHistory());

            gamesList = new ArrayList<>();
            gamesList.add(match);

            gameAdapter = new GamesAdapter(context, gamesList, gameGoals);

            // A new nested list is created for each child draw and returned as the child view.
            gameListView = new GamesListView(context);

            gameListView.setAdapter(gameAdapter);
            gameListView.setGroupIndicator(null);

            // Expanding or collapsing the nested list records or removes the match id in
            // expandedGames. A rebuilt child reopens when its id is in the list, so open goal
            // lists survive redraws.
            gameListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    if (!expandedGames.contains(match.getId()))
                        expandedGames.add(match.getId());
                }
            });

            gameListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                @Override
                public void onGroupCollapse(int groupPosition) {
                    if (expandedGames.contains(match.getId()))
                        expandedGames.remove(match.getId());
                }
            });

            if (!expandedGames.isEmpty()) {
                if (expandedGames.contains(match.getId()))
                    gameListView.expandGroup(0);
            }

            // Long-pressing the nested list queues this match and opens the options dialog;
            // returning true consumes the long press.
            gameListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(
                        AdapterView<?> parent, View view, int position, long id) {
                    // Reading the match through getChild again resolves the same header and
                    // position the view was built for.
                    Match game = (Match) getChild(groupPosition, childPosition);

                    String preGameNews = game.getPreGameNews();
                    String postGameNews = game.getPostGameNews();

                    // Kickoff time goes into time, the home team into homeTeam and the away team into
                    // awayTeam. scheduleAlert reads them in exactly that layout.
                    ClubInfo g = new ClubInfo(game.getId());
                    g.setTime(match.getTime());
                    g.setHomeTeam(match.getHomeTeam());
                    g.setAwayTeam(match.getAwayTeam());

                    // Only the game pressed last is queued for addFavoriteGames, so one whose
                    // dialog was dismissed is not added with it.
                    pendingGames = new ArrayList<>();
                    pendingGames.add(g);

                    // The shields are passed along so team selection can preselect both clubs.
                    showGameOptions(preGameNews, postGameNews, match.getHomeShield(), match.getAwayShield());

                    return true;
                }
            });

            return gameListView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return this.phaseGames.get(this.phaseList.get(groupPosition))
                    .size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this.phaseList.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return this.phaseList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            // A new header view is inflated on every call.
            currentPhase = (ListItem) getGroup(groupPosition);
            inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.games_fase, parent, false);

            TextView phase =
                    convertView.findViewById(R.id.fase_grupo);

            String roundText = currentPhase.getPhaseName();
            String groupText = currentPhase.getSubtitle();

            // Label rules: if both texts are empty the label is hidden, and if one is empty the
            // other is shown. A phase named Fase de Grupos, or one equal to the subtitle, shows a
            // single text. Otherwise both are joined, so Oitavas and Chave 1 give "Oitavas - Chave
            // 1".
            if (roundText.isEmpty() && groupText.isEmpty())
                phase.setVisibility(View.GONE);
            else if (roundText.isEmpty() && !groupText.isEmpty())
                phase.setText(groupText);
            else if (!roundText.isEmpty() && groupText.isEmpty())
                phase.setText(roundText);
            else if (!roundText.isEmpty() && !groupText.isEmpty() && roundText.equals("Fase de Grupos"))
                phase.setText(groupText);
            else if (!roundText.isEmpty() && !groupText.isEmpty() && roundText.equals(groupText))
                phase.setText(roundText);
            else
                phase.setText(roundText + " - " + groupText);

            // Sets the fragment's round button from this header's title on every header draw, for
            // example "7ª Rodada". All headers of one response share the same round, so the text
            // is the same whichever header is drawn last.
            roundsButton.setText(currentPhase.getTitle() + "ª Rodada");

            // Each draw replaces the click handler. It opens the phase picker backed by
            // phasePickerAdapter, whose first row is the synthetic current-round entry.
            roundsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Selecione a Fase");
                    builder.setNeutralButton("Cancelar", null);
                    builder.setAdapter(
                            phasePickerAdapter,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Position 0 is the synthetic current-round row, so the filter
                                    // is cleared and the saved championship is reloaded.
                                    if (which == 0) {
                                        // Zeroing the baseline keeps the score jump between
                                        // different rounds from playing the goal sound.
                                        lastGoalCount = 0;
                                        roundFilter = "";
                                        swipeRefreshLayout.setRefreshing(true);
                                        loadGames(false);
                                    } else {
                                        lastGoalCount = 0;

                                        // The adapter's item at this position is read as a row of
                                        // the merged cursor.
                                        selectedPhase = (Cursor) phasePickerAdapter.getItem(which);

                                        // Column 4 gives the number of rounds and column 2 the
                                        // step id. A count of 3 lists 1ª Rodada to 3ª Rodada, and
                                        // a count of 0 gives an empty dialog.
                                        int rounds = selectedPhase.getInt(4);
                                        String idStep = selectedPhase.getString(2);

                                        List<String> roundList = new ArrayList<>();
                                        for (int i = 0; i < rounds; i++) {
                                            roundList.add((i + 1) + "ª Rodada");
                                        }

                                        final RoundsAdapter roundsAdapter = new RoundsAdapter(getContext(), roundList);

                                        AlertDialog.Builder builderInner = new AlertDialog.Builder(getContext());
                                        builderInner.setTitle("Selecione a Rodada");
                                        builderInner.setAdapter(
                                                roundsAdapter,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        String round = roundsAdapter.getItem(which);
                                                        // Stripping non-digits turns "3ª Rodada" into "3",
                                                        // which completes the round key.
                                                        String roundNumber = round.replaceAll("\\D+", "");

                                                        roundFilter = AppConfig.championshipKey + "_" + idStep + "_" + roundNumber;

                                                        swipeRefreshLayout.setRefreshing(true);
                                                        // isFilter is true here, so an unsuccessful response
                                                        // keeps the current list and shows the rounds error
                                                        // instead.
                                                        loadGames(true);
                                                    }
                                                });

                                        AlertDialog alerta = builderInner.create();

                                        // Both pickers draw one-pixel dividers in the cinza
                                        // colour.
                                        ListView roundsListView = alerta.getListView();
                                        roundsListView.setDivider(new ColorDrawable(
                                                android.support.v4.content.ContextCompat.getColor(context,R.color.cinza)));
                                        roundsListView.setDividerHeight(1);

                                        alerta.show();
                                    }
                                }
                            });

                    AlertDialog alerta = builder.create();

                    ListView phasesListView = alerta.getListView();
                    phasesListView.setDivider(new ColorDrawable(
                            android.support.v4.content.ContextCompat.getColor(context,R.color.cinza)));
                    phasesListView.setDividerHeight(1);

                    alerta.show();
                }
            });

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    /**
     * Nested expandable list used as the child row of the outer list, holding one match and its
     * goals.
     */
    public class GamesListView extends ExpandableListView {
        public GamesListView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Measuring the height with a large AT_MOST bound instead of the parent's spec lets
            // the nested list report the full height of its match row and goals. Without it, the
            // list is cut down inside the outer list.
            int expandSpec = MeasureSpec.makeMeasureSpec(999999, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        }
    }
}
