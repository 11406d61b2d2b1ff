/*
 * Lets the user pick several matches of the current championship, or of a chosen round, and add
 * them to their saved games. loadGames fetches scores through Retrofit and splits the JSON into
 * phase headers and per-phase match lists. PhasesAdapter shows these in an ExpandableListView, and
 * each child is a one-match nested list run by GamesAdapter. Tapping a match toggles it in
 * selectedGames, bounded by the saved count from loader 0 and a resource limit, and opens a
 * contextual action mode. Confirming stores each pick in the content provider, subscribes
 * messaging topics and schedules reminders, then sets pendingSave so the next loader 0 result
 * posts the whole saved list to the server; loader 1 fills the round picker, which changes
 * currentRoundKey and reloads.
 */
package br.com.dortedor.PlacarFI.mygames;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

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
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.dortedor.PlacarFI.NotificationPublisher;
import br.com.dortedor.PlacarFI.R;
import br.com.dortedor.PlacarFI.api.ApiService;
import br.com.dortedor.PlacarFI.data.PlacarFIContract;
import br.com.dortedor.PlacarFI.games.RoundsAdapter;
import br.com.dortedor.PlacarFI.games.SpinnerCursorAdapter;
import br.com.dortedor.PlacarFI.model.ClubInfo;
import br.com.dortedor.PlacarFI.model.GamesContainer;
import br.com.dortedor.PlacarFI.model.Goal;
import br.com.dortedor.PlacarFI.model.ListItem;
import br.com.dortedor.PlacarFI.model.Match;
import br.com.dortedor.PlacarFI.model.PhaseInfo;
import br.com.dortedor.PlacarFI.model.TableInfo;
import br.com.dortedor.PlacarFI.utils.PreferencesHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Loader 0 reads the user's saved game ids and loader 1 the rounds of championshipId; both feed
 * state that the click handlers, the round picker and the save flow read.
 */
public class SelectMultipleGamesFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    @BindView(R.id.table_select_my_games)
    ExpandableListView mListView;
    @BindView(R.id.empty_list_games)
    ViewStub emptyView;
    @BindView(R.id.rodada)
    LinearLayout roundLayout;
    @BindView(R.id.my_games_championship_selection)
    TextView championshipText;
    @BindView(R.id.rounds_spinner)
    Button roundsButton;

    private final String TAG = SelectMultipleGamesFragment.class.getSimpleName();
    /**
     * Backs the phase picker dialog; created in onCreate and given a cursor only when loader 1
     * finishes, with the synthetic current-round row first.
     */
    private SpinnerCursorAdapter roundsAdapter;
    private List<ListItem> phases = new ArrayList<>();
    /**
     * Match lists keyed by the ListItem header built for them; rebuilt, along with phases, on each
     * successful response.
     */
    private HashMap<ListItem, List<Match>> gamesByPhase;
    /**
     * Empty means the request uses championshipId; otherwise it holds championship id, phase and
     * round joined with underscores, as built in the round dialog.
     */
    private String currentRoundKey = "";
    private String championshipId = "";
    private String roundFilter = "";
    private Cursor selectedRoundCursor;
    /**
     * Set only when a round-specific request (hasRounds true) returns an error status; reset to
     * false on every successful response.
     */
    private boolean loadFailed = false;
    /**
     * Matches picked in the current action mode but not yet stored; entries carry the id plus the
     * time and team names that the reminder needs.
     */
    private List<ClubInfo> selectedGames;
    /**
     * Ids from column 1 of loader 0; its size counts toward the selection limit, and the whole
     * list is what saveFavorites posts.
     */
    private List<String> savedGroups;
    private ActionMode actionMode;
    private ProgressDialog progressDialog;

    /**
     * Lenient parsing lets the scores endpoint's JSON through even when not strictly formed; the
     * same instance also turns JsonObject pieces into model objects in loadGames.
     */
    Gson gson = new GsonBuilder()
            .setLenient()
            .create();
    /**
     * Field initializers run at construction, so the API client exists before any lifecycle method
     * uses it.
     */
    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(br.com.dortedor.PlacarFI.sync.SyncAdapter.baseUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build();
    ApiService gamesApi = retrofit.create(ApiService.class);

    // Firebase instance variables
    private FirebaseAuth auth;
    private FirebaseAuth.AuthStateListener authListener;

    /**
     * Set when the user confirms the selection; the next loader 0 result then calls saveFavorites
     * and clears it.
     */
    private boolean pendingSave;

    /**
     * Static, so its value is shared by every instance of this fragment. It is lowered around
     * startActionMode and before finishing after a save, so onDestroyActionMode skips clearing the
     * selection and reloading; onDestroyActionMode always sets it back to true.
     */
    private static boolean shouldReloadOnDestroy = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before views and loaders so loader 1 always has an adapter to swap its cursor
        // into.
        roundsAdapter = new SpinnerCursorAdapter(getContext());
        pendingSave = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_select_multiple_games,
                container, false);

        ButterKnife.bind(this, rootView);

        setupViews(rootView);

        return rootView;
    }

    /**
     * Runs from onCreateView, before onActivityCreated, so championshipId is read from preferences
     * before the loaders and the first loadGames use it.
     */
    private void setupViews(View view) {

        pendingSave = false;
        // Each new view starts with an empty selection and no pending save.
        selectedGames = new ArrayList<>();

        mListView.setEmptyView(emptyView);

        TextView emptyText = view.findViewById(R.id.txt_games_today_empty);
        emptyText.setVisibility(View.GONE);

        String champName = PreferencesHelper.getChampionshipName(getContext());
        // Stored id is later compared with lowercase "hoje" and "agora" in loadGames, while the
        // display name here is compared capitalized.
        championshipId = PreferencesHelper.getChampionship(getContext());

        // Shown by saveSelectedGames and cancelled only in saveFavorites' callbacks.
        progressDialog = new ProgressDialog(getContext());

        championshipText.setText(champName);

        // Esconde a seleção de rodada para "Hoje" e "Agora"
        if (champName.equals("Hoje") || champName.equals("Agora")) {
            roundLayout.setVisibility(View.GONE);
        }

        // Initialize Firebase Auth
        auth = FirebaseAuth.getInstance();
        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        auth.addAuthStateListener(authListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (authListener != null) {
            auth.removeAuthStateListener(authListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (authListener != null) {
            auth.removeAuthStateListener(authListener);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        auth.addAuthStateListener(authListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader 0 loads saved game ids and loader 1 the rounds for championshipId; the first
        // scores request starts alongside them and does not wait for either.
        getLoaderManager().initLoader(0, null, this);
        getLoaderManager().initLoader(1, null, this);
        loadGames(false);
    }

    /**
     * hasRounds is true only when a specific round was picked; it decides whether an error status
     * counts as a failure that shows the rounds error toast.
     */
    private void loadGames(final boolean hasRounds) {
        Call<JsonObject> call;
        // A picked round key takes precedence over the championship id; choosing the first picker
        // entry clears the key to return to the current round.
        if (!currentRoundKey.isEmpty())
            call = gamesApi.getScores(currentRoundKey);
        else
            call = gamesApi.getScores(championshipId);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The response can arrive after detach, when getContext() is null.
                if (getContext() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    loadFailed = false;
                    // Both collections are replaced rather than cleared, so an adapter built from
                    // the previous response keeps its own lists.
                    phases = new ArrayList<>();
                    gamesByPhase = new HashMap<>();
                    // Only a body whose key "0" holds an object is parsed; otherwise phases stays
                    // empty and the list shows its empty view.
                    JsonObject result = response.body();
                    // Para alguma temporada
                    if (result.isJsonObject() && result.has("0") && result.get("0").isJsonObject()) {
                        JsonObject data = result.get("0").getAsJsonObject();
                        // Se conter dados de uma temporada
                        if (data.isJsonObject()) {
                            // Each entry of "fases" is one phase; inside it, "campeonato" and
                            // "nome_fase" are metadata and every other key is one table of
                            // matches.
                            JsonObject phasesObj = data.get("fases").getAsJsonObject();
                            // The whole body is parsed once into container for the round number
                            // and next-round flag; its steps phase and table are then overwritten
                            // per table as a scratch holder.
                            GamesContainer container = gson.fromJson(response.body(), GamesContainer.class);
                            for (Map.Entry<String, JsonElement> entryPhase : phasesObj.entrySet()) {
                                JsonObject phaseJsonObj = phasesObj.get(entryPhase.getKey()).getAsJsonObject();
                                PhaseInfo phaseInfo = gson.fromJson(phaseJsonObj, PhaseInfo.class);
                                Set<Map.Entry<String, JsonElement>> entrySet = phaseJsonObj.entrySet();
                                // For these two views the header name comes from the "campeonato"
                                // value, set before any item of the phase is built so key order
                                // does not matter, and the table key is not passed on.
                                if (championshipId.equals("hoje") || championshipId.equals("agora")) {
                                    // Pega nome da fase
                                    for (Map.Entry<String, JsonElement> entryPhaseName : entrySet) {
                                        String key = entryPhaseName.getKey();
                                        if (key.equals("campeonato")) {
                                            phaseInfo.setPhaseName(entryPhaseName.getValue().getAsString());
                                            container.getGames().getSteps().setPhase(phaseInfo);
                                            break;
                                        }
                                    }
                                    // Cria objetos
                                    for (Map.Entry<String, JsonElement> entry : entrySet) {
                                        String key = entry.getKey();
                                        if (key.equals("campeonato") || key.equals("nome_fase")) {
                                            continue;
                                        }
                                        // Second argument is empty here, unlike the other branch
                                        // which passes the table key.
                                        ListItem item = new ListItem(container.getGames().getRound(), "", phaseInfo.getPhaseName(), container.getGames().isNextRound());
                                        phases.add(item);
                                        // Each table is parsed on its own into TableInfo; one
                                        // without standings marks its item with hasStandings
                                        // false.
                                        TableInfo tableInfo = gson.fromJson(phaseJsonObj.get(entry.getKey()).getAsJsonObject(), TableInfo.class);
                                        container.getGames().getSteps().getPhase().setTable(tableInfo);
                                        if (tableInfo.getStandings() != null)
                                            item.setHasStandings(true);
                                        else
                                            item.setHasStandings(false);
                                        // Copies the matches into a list owned by this item, since
                                        // container's table is replaced on the next key.
                                        List<Match> matchList = new ArrayList<>();
                                        for (Match m : container.getGames().getSteps().getPhase().getTable().getMatches()) {
                                            matchList.add(m);
                                        }
                                        gamesByPhase.put(item, matchList);
                                    }
                                } else {
                                    // Here the phase name comes from PhaseInfo as parsed from the
                                    // phase object itself.
                                    container.getGames().getSteps().setPhase(phaseInfo);
                                    for (Map.Entry<String, JsonElement> entry : entrySet) {
                                        String key = entry.getKey();
                                        if (key.equals("campeonato") || key.equals("nome_fase")) {
                                            continue;
                                        }
                                        // Example: a phase holding keys "nome_fase", "A" and "B"
                                        // gives two items, with "A" and "B" as second argument,
                                        // each mapped to its own match list.
                                        ListItem item = new ListItem(container.getGames().getRound(), key, phaseInfo.getPhaseName(), container.getGames().isNextRound());
                                        phases.add(item);
                                        TableInfo tableInfo = gson.fromJson(phaseJsonObj.get(entry.getKey()).getAsJsonObject(), TableInfo.class);
                                        container.getGames().getSteps().getPhase().setTable(tableInfo);
                                        if (tableInfo.getStandings() != null)
                                            item.setHasStandings(true);
                                        else
                                            item.setHasStandings(false);
                                        List<Match> matchList = new ArrayList<>();
                                        for (Match m : container.getGames().getSteps().getPhase().getTable().getMatches()) {
                                            matchList.add(m);
                                        }
                                        gamesByPhase.put(item, matchList);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // An error on a round-specific request flags a failure; for the default
                    // request an error status leaves loadFailed at its earlier value.
                    if (hasRounds)
                        loadFailed = true;
                }

                // When not failed, the adapter is rebuilt from phases and gamesByPhase; after an
                // error status these still hold the last successful load.
                if (!loadFailed) {

                    PhasesAdapter mAdapter = new PhasesAdapter(getContext(), phases, gamesByPhase);
                    mListView.setAdapter(mAdapter);
                    // Every phase is expanded so all matches are visible at once.
                    for(int i=0; i < mAdapter.getGroupCount(); i++)
                        mListView.expandGroup(i);

                    // Returning true consumes the header click, so phase groups cannot be
                    // collapsed.
                    mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                        @Override
                        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                            return true;
                        }
                    });
                } else {
                    // Failed round request: the previous adapter stays in place and only the toast
                    // appears.
                    Toast.makeText(getContext(), getString(R.string.error_rounds), Toast.LENGTH_LONG).show();
                }
            }


            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Skipped when detached, since the toast needs a context.
                if (getContext() != null) {
                    Toast.makeText(getContext(), R.string.msg_error_internet, Toast.LENGTH_LONG).show();
                }
            }

        });
    }

    /**
     * Runs when the user confirms; pendingSave is already set, so the server post happens later
     * from onLoadFinished. The dialog shown here is closed only by saveFavorites' callbacks.
     */
    private void saveSelectedGames() {
        progressDialog.setMessage("Salvando...");
        progressDialog.show();
        // The reminder preference counts as on when it was never set.
        boolean hasReminderNotification = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("notifications_30min_before", true);
        Context context = getContext();
        for (ClubInfo clubInfo : selectedGames) {
            // For each selection, in order: messaging topics, a provider row keyed by the match
            // id, and optionally a local reminder 30 minutes before kickoff.
            subscribeGameTopics(context, clubInfo.getId());
            ContentValues values = new ContentValues();
            values.put("nameGroup", clubInfo.getId());
            getContext().getContentResolver().insert(PlacarFIContract.MyGamesEntry.CONTENT_URI, values);
            if (hasReminderNotification) {
                scheduleGameNotification(clubInfo);
            }
        }
        // Cleared after storing so the same rows are not inserted twice.
        selectedGames = new ArrayList<>();
    }

    /**
     * getTime() holds the match time as fixed-position text. Characters 0-1 are the day, 3-4 the
     * month, 6-7 the hour and 9-10 the minute; positions 2, 5 and 8 are skipped as separators. For
     * "15/08 16:00" this gives day 15, month index 7 (Date months start at 0) and 16:00. A time
     * shorter than 11 characters, or with non-digits in those slots, makes substring or parseInt
     * throw.
     */
    private void scheduleGameNotification(ClubInfo clubInfo) {
        Date matchDate = new Date();
        matchDate.setDate(Integer.parseInt(clubInfo.getTime().substring(0, 2)));
        matchDate.setMonth(Integer.parseInt(clubInfo.getTime().substring(3, 5)) - 1);
        // getYear and setYear both count years from 1900, so copying the current value keeps the
        // current year, since the match text carries no year.
        matchDate.setYear(Calendar.getInstance().getTime().getYear());
        matchDate.setHours(Integer.parseInt(clubInfo.getTime().substring(6, 8)));
        matchDate.setMinutes(Integer.parseInt(clubInfo.getTime().substring(9, 11)));
        matchDate.setSeconds(0);

        Calendar cal = Calendar.getInstance();
        cal.setTime(matchDate);

        // Delay from now until kickoff, less 30 minutes. For kickoff at 16:00 seen at 15:00:
        // 3,600,000 − 1,800,000 = 1,800,000 ms, an alarm at 15:30. Seen at 15:45 the result is
        // negative and no alarm is set.
        long millis = cal.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
        millis -= DateUtils.MINUTE_IN_MILLIS * 30;
        if (millis > 0)
            scheduleAlarm(buildNotification(clubInfo.getHomeTeam() + " X " + clubInfo.getAwayTeam()), millis);
    }

    /**
     * Adds the relative delay to the elapsed-realtime clock, which counts since boot and does not
     * move when the wall clock changes; the WAKEUP type fires even while the device sleeps.
     */
    private void scheduleAlarm(Notification notification, long millis) {

        // generateRandomId must return digits only, since it is parsed as an int; the same number
        // is the notification id and the PendingIntent request code, so different ids give
        // separate alarms instead of one updating another.
        String n_id = br.com.dortedor.PlacarFI.utils.AppConfig.generateRandomId();
        Intent notificationIntent = new Intent(getContext(), NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID_EXTRA, Integer.parseInt(n_id));
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_EXTRA, notification);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), Integer.parseInt(n_id), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);

        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + millis, pendingIntent);
    }

    /**
     * Fixed text for the 30-minute reminder; Notification.Builder.build() exists only from API 16,
     * so older versions get null as the notification.
     */
    private Notification buildNotification(String title) {
        Notification.Builder builder = new Notification.Builder(getContext());
        builder.setContentTitle(title);
        builder.setContentText("30 minutos para o início da partida.");
        builder.setSmallIcon(R.drawable.ic_stat_fi);
        if (Build.VERSION.SDK_INT >= 16)
            return builder.build();
        else
            return null;
    }

    /**
     * Loader 0 returns all saved-games rows with myGamesColumns. Loader 1 returns rounds rows
     * whose year column equals championshipId, ordered by step. Any other id gets null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        CursorLoader cursorLoader = null;

        if (id == 0) {
            Uri uri = PlacarFIContract.MyGamesEntry.buildUriWithId(System.currentTimeMillis());
            cursorLoader = new CursorLoader(getContext(),
                    uri,
                    br.com.dortedor.PlacarFI.utils.AppConfig.myGamesColumns,
                    null,
                    null,
                    null);
        } else if (id == 1) {
            String[] selectionArgs = new String[]{championshipId};
            Uri rounds = PlacarFIContract.RoundsEntry.buildUriWithId(System.currentTimeMillis());
            cursorLoader = new CursorLoader(getContext(), rounds,
                    br.com.dortedor.PlacarFI.utils.AppConfig.roundsColumns, "year == ?", selectionArgs, "step ASC");
        }

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == 0) {

            // Rebuilt on each delivery, so it mirrors the provider's current rows.
            savedGroups = new ArrayList<>();

            // moveToFirst followed by getCount steps reads every row once; with zero rows the loop
            // body never runs.
            data.moveToFirst();

            for (int i = 0; i < data.getCount(); i++) {
                savedGroups.add(data.getString(1));
                data.moveToNext();
            }

            // The first delivery after confirming posts whatever ids it holds, then clears the
            // flag so later deliveries do not post again.
            if (pendingSave) {
                saveFavorites(savedGroups);
                pendingSave = false;
            }
        }

        if (loader.getId() == 1) {
            // Prepends one synthetic row with one value per column, so roundsColumns must have
            // five entries or addRow throws; picker position 0 is thus "Rodada Atual".
            MatrixCursor matrixCursor = new MatrixCursor(data.getColumnNames());
            matrixCursor.addRow(new String[]{"-1", "0", "0", "Rodada Atual", "0"});
            Cursor[] cursors = {matrixCursor, data};
            MergeCursor mergeCursor = new MergeCursor(cursors);
            roundsAdapter.swapCursor(mergeCursor);
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the merged cursor so the adapter holds no reference to the reset data.
        if (loader.getId() == 1) {
            roundsAdapter.swapCursor(null);
        }
    }

    /**
     * Each notification kind enabled in preferences adds one topic, built from its string resource
     * formatted with "jogo" and the game id; with all seven enabled the game gets seven
     * subscriptions.
     */
    private void subscribeGameTopics(Context context, String gameId) {
        if (PreferencesHelper.isStartMatchNotificationEnabled(context)) {
            String topic = getResources().getString(R.string.notifications_start_match, "jogo", gameId);
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }

        if (PreferencesHelper.isEndFirstRoundNotificationEnabled(context)) {
            String topic = getResources().getString(R.string.notifications_end_first_round, "jogo", gameId);
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }

        if (PreferencesHelper.isStartSecondRoundNotificationEnabled(context)) {
            String topic = getResources().getString(R.string.notifications_start_second_round, "jogo", gameId);
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }

        if (PreferencesHelper.isEndGameNotificationEnabled(context)) {
            String topic = getResources().getString(R.string.notifications_end_game, "jogo", gameId);
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }

        if (PreferencesHelper.isExtraTimeNotificationEnabled(context)) {
            String topic = getResources().getString(R.string.notifications_start_end_prorrogacao, "jogo", gameId);
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }

        if (PreferencesHelper.isGoalsNotificationEnabled(context)) {
            String topic = getResources().getString(R.string.notifications_goals, "jogo", gameId);
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }

        if (PreferencesHelper.isPenaltiesNotificationEnabled(context)) {
            String topic = getResources().getString(R.string.notifications_penaltis, "jogo", gameId);
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }
    }

    /**
     * Wraps a plain string as a form-data part body, as the multipart API call takes.
     */
    private RequestBody toUserKey(String userId) {
        return RequestBody.create(MultipartBody.FORM, userId);
    }

    /**
     * One form part per id, in list order; an empty list gives an empty part list.
     */
    private List<RequestBody> toGameKeys(List<String> gameIds) {
        List<RequestBody> favRefs = new ArrayList<>();
        for (String gameId : gameIds) {
            favRefs.add(RequestBody.create(MultipartBody.FORM, gameId));
        }
        return favRefs;
    }

    /**
     * Posts the user uid together with every saved id, not only the newly added ones. Requires a
     * signed-in Firebase user, since getCurrentUser() is dereferenced directly.
     */
    private void saveFavorites(List<String> groups) {
        final RequestBody userKey = toUserKey(auth.getCurrentUser().getUid());

        final List<RequestBody> favRefs = toGameKeys(groups);

        gamesApi.postMyGames(userKey, favRefs).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // Only a successful response reopens FavoritesActivity on tab 1; an error status
                // closes the dialog and shows the error, as a failure does.
                if (response.isSuccessful()) {
                    progressDialog.cancel();
                    startActivity(new Intent(getContext(), FavoritesActivity.class)
                            .putExtra("tabNum", 1)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else if (getContext() != null) {
                    progressDialog.cancel();
                    Toast.makeText(getContext(), R.string.msg_error_internet, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                if (getContext() != null) {
                    progressDialog.cancel();
                    Toast.makeText(getContext(), R.string.msg_error_internet, Toast.LENGTH_LONG).show();
                }
            }

        });
    }

    /**
     * Nested list used as the child row of PhasesAdapter, holding one match; being an inner class,
     * it is created through the fragment instance.
     */
    public class ExpandableGamesList extends ExpandableListView {

        public ExpandableGamesList(Context context) {
            super(context);
        }

        // Mede com altura máxima para exibir todos os itens dentro da lista externa
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(999999, MeasureSpec.AT_MOST));
        }
    }

    /**
     * Groups are matches and children their goals from goalsByMatch. PhasesAdapter hands it one
     * match at a time; clicking a group row toggles that match in the fragment's selectedGames.
     */
    public class GamesAdapter extends BaseExpandableListAdapter {

        private final Context context;
        private final List<Match> matches;
        private final HashMap<Match, List<Goal>> goalsByMatch;
        private LayoutInflater inflater;
        /**
         * Overwritten on each getGroupView; the click listener re-reads its match by position
         * instead, since by click time this field may point to another row.
         */
        private Match match;

        public GamesAdapter(Context context, List<Match> matches, HashMap<Match, List<Goal>> goalsByMatch) {
            this.context = context;
            this.matches = matches;
            this.goalsByMatch = goalsByMatch;
        }

        @Override
        public int getGroupCount() {
            return this.matches.size();
        }

        @Override
        public int getChildrenCount(int i) {
            // Every match in matches needs an entry in goalsByMatch, or the lookup returns null
            // and size() throws.
            return this.goalsByMatch.get(matches.get(i)).size();
        }

        @Override
        public Object getGroup(int i) {
            return this.matches.get(i);
        }

        @Override
        public Object getChild(int i, int i1) {
            return this.goalsByMatch.get(matches.get(i)).get(i1);
        }

        @Override
        public long getGroupId(int i) {
            return i;
        }

        @Override
        public long getChildId(int i, int i1) {
            return i1;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean b, View view, ViewGroup viewGroup) {
            match = (Match) getGroup(groupPosition);

            // A new row is inflated on every call, ignoring the recycled view, so colours and
            // visibility set on one row never carry over to another.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View item = inflater.inflate(R.layout.games_item, viewGroup, false);


            TextView mMandante = item.findViewById(R.id.jogo_mandante);
            TextView mVisitante = item.findViewById(R.id.jogo_visitante);
            TextView mGolsMandante = item.findViewById(R.id.jogo_gols_mandante);
            TextView mGolsVisitante = item.findViewById(R.id.jogo_gols_visitante);
            TextView mPrGolsMandante = item.findViewById(R.id.jogo_prog_mandante);
            TextView mPrGolsVisitante = item.findViewById(R.id.jogo_prog_visitante);
            TextView mPGolsMandante = item.findViewById(R.id.jogo_pen_mandante);
            TextView mPGolsVisitante = item.findViewById(R.id.jogo_pen_visitante);
            TextView mStatus = item.findViewById(R.id.jogo_status);
            TextView mInicio = item.findViewById(R.id.jogo_inicio);
            ImageView mEscudoMandante = item.findViewById(R.id.jogo_escudo_mandante);
            ImageView mEscudoVisitante = item.findViewById(R.id.jogo_escudo_visitante);

            ClubInfo clubInfo = new ClubInfo(match.getId());

            // The lookup uses a fresh ClubInfo holding only the match id. Highlighting and
            // toggling only work while ClubInfo equality depends on the id alone, since stored
            // entries also carry time, homeTeam and awayTeam.
            if (selectedGames.contains(clubInfo))
                item.setBackgroundColor(getResources().getColor(R.color.colorSelectedItem));

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    
                    int maxGames = getResources().getInteger(R.integer.maxSizeFavoritesGames);

                    // The check counts the game being tapped. Say the limit is 10 with 7 saved and
                    // 2 picked: 7 + 2 + 1 = 10 passes, making 3 picked; at 3 picked the sum is 11
                    // and the toast shows. Deselecting skips the check. Relies on loader 0 having
                    // set savedGroups.
                    int numSelectedGames = selectedGames.size() + 1;

                    int totalNumGames = savedGroups.size() + numSelectedGames;

                    Match matchClicked = (Match) getGroup(groupPosition);

                    ClubInfo clubInfo = new ClubInfo(matchClicked.getId());

                    if (selectedGames.contains(clubInfo)) {
                        selectedGames.remove(clubInfo);
                        v.setBackgroundColor(getResources().getColor(R.color.white));
                        shouldReloadOnDestroy = false;
                        // Both branches restart the action mode so its subtitle count is
                        // recomputed; the flag is lowered only for the duration of that call.
                        actionMode = getActivity().startActionMode(actionModeCallback);
                        shouldReloadOnDestroy = true;
                    } else if (totalNumGames <= maxGames) {
                        // Time and team names are copied so saveSelectedGames can build the
                        // reminder without the Match.
                        clubInfo.setTime(matchClicked.getTime());
                        clubInfo.setHomeTeam(matchClicked.getHomeTeam());
                        clubInfo.setAwayTeam(matchClicked.getAwayTeam());
                        selectedGames.add(clubInfo);
                        v.setBackgroundColor(getResources().getColor(R.color.colorSelectedItem));
                        shouldReloadOnDestroy = false;
                        actionMode = getActivity().startActionMode(actionModeCallback);
                        shouldReloadOnDestroy = true;
                    } else {
                        Toast.makeText(getContext(), "Limite de jogos atingido", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Status text picks the colour; any status not listed gets the same colour as
            // "Parcial".
            switch (match.getStatus()) {
                case "Finalizado":
                    mStatus.setTextColor(context.getResources().getColor(R.color.finalizado));
                    break;
                case "Agendado":
                    mStatus.setTextColor(context.getResources().getColor(R.color.agendado));
                    break;
                case "Adiado":
                    mStatus.setTextColor(context.getResources().getColor(R.color.adiado));
                    break;
                case "Parcial":
                    mStatus.setTextColor(context.getResources().getColor(R.color.parcial));
                    break;
                default:
                    mStatus.setTextColor(context.getResources().getColor(R.color.parcial));
            }
            // Extra-time and penalty scores are shown only when the match reports them.
            if (match.hasExtraTime()) {
                mPrGolsMandante.setVisibility(View.VISIBLE);
                mPrGolsVisitante.setVisibility(View.VISIBLE);
                mPrGolsMandante.setText(match.getHomeExtraTime());
                mPrGolsVisitante.setText(match.getAwayExtraTime());
            }
            if (match.hasPenalty()) {
                mPGolsMandante.setVisibility(View.VISIBLE);
                mPGolsVisitante.setVisibility(View.VISIBLE);
                mPGolsMandante.setText(match.getHomePenalties());
                mPGolsVisitante.setText(match.getAwayPenalties());
            }
            mStatus.setText(match.getStatus());
            mInicio.setText(match.getTime());

            Glide.with(context).load("http://www.scores.example/Escudo/" + match.getHomeShield() + "/60x0").into(mEscudoMandante);
            Glide.with(context).load("http://www.scores.example/Escudo/" + match.getAwayShield() + "/60x0").into(mEscudoVisitante);
            mMandante.setText(match.getHomeTeam());
            mVisitante.setText(match.getAwayTeam());
            // Scores are written only when the status text is neither scheduled nor postponed, so
            // those rows keep the score views as inflated.
            if (!mStatus.getText().equals("Agendado") && !mStatus.getText().equals("Adiado")) {
                mGolsMandante.setText(match.getHomePoints());
                mGolsVisitante.setText(match.getAwayPoints());
            }

            return item;
        }

        @Override
        public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
            // Returns the view it was handed; goals are not rendered by this adapter.
            return view;
        }

        @Override
        public boolean isChildSelectable(int i, int i1) {
            return true;
        }

        /**
         * Held per adapter, so each nested list has its own callback object, all working on the
         * fragment's shared selection and flags.
         */
        private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
            // Called when the action mode is created; startActionMode() was called
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {

                actionMode = mode;

                int maxGames = getResources().getInteger(R.integer.maxSizeFavoritesGames);

                // Counts only stored selections, unlike the click check, which adds the pending
                // tap.
                int totalNumGames = selectedGames.size() + savedGroups.size();

                if (totalNumGames <= maxGames) {
                    // An empty selection ends the mode: finish() plus returning false, so no bar
                    // stays after the last game is deselected.
                    if (selectedGames.size() == 0) {
                        actionMode.finish();
                        return false;
                    }
                    // Inflate a menu resource providing context menu items
                    actionMode.setTitle("Selecione");
                    MenuInflater inflater = mode.getMenuInflater();
                    inflater.inflate(R.menu.action_add, menu);

                    int count = selectedGames.size() + savedGroups.size();
                    actionMode.setSubtitle(count + " no total");

                } else {
                    // Over the limit the bar still opens, with no menu and only this subtitle.
                    actionMode.setSubtitle("Limite de jogos atingido");
                }

                return true;
            }

            // Called each time the action mode is shown. Always called after onCreateActionMode, but
            // may be called multiple times if the mode is invalidated.
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // The menu never changes after creation.
                return false; // Return false if nothing is done
            }

            // Called when the user selects a contextual menu item
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    // Order matters: the flag is lowered before finish() so onDestroyActionMode
                    // keeps the state, and pendingSave is set before the inserts so the following
                    // loader 0 delivery posts the list.
                    case R.id.action_add_finish:
                        shouldReloadOnDestroy = false;
                        pendingSave = true;
                        saveSelectedGames();
                        actionMode.finish();
                        return true;
                    default:
                        return false;
                }
            }

            // Called when the user exits the action mode
            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Reached when the user dismisses the bar: the selection is dropped and games are
                // reloaded, which rebuilds the rows and clears their highlight.
                if (shouldReloadOnDestroy) {
                    selectedGames = new ArrayList<>();
                    loadGames(false);
                }
                shouldReloadOnDestroy = true;
            }
        };

    }

    /**
     * Top level of the list: groups are the ListItem headers from loadGames and children the
     * matches of each, each drawn as a one-match nested list.
     */
    public class PhasesAdapter extends BaseExpandableListAdapter {

        private final Context context;
        private final List<ListItem> phases;
        private final HashMap<ListItem, List<Match>> gamesByPhase;
        private SelectMultipleGamesFragment.GamesAdapter gamesAdapter;
        private LayoutInflater inflater;
        private SelectMultipleGamesFragment.ExpandableGamesList gamesList;
        private ListItem phase;
        private Match game;
        private HashMap<Match, List<Goal>> historyMap;
        private List<Match> gameList;

        PhasesAdapter(Context context, List<ListItem> phases, HashMap<ListItem, List<Match>> gamesByPhase) {
            this.context = context;
            this.phases = phases;
            this.gamesByPhase = gamesByPhase;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return this.gamesByPhase.get(this.phases.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // These fields are reassigned on every call; the nested adapter gets its own
            // single-item list and map, with the match's history serving as its goal list.
            this.game = (Match) getChild(groupPosition, childPosition);
            this.historyMap = new HashMap<>();
            this.historyMap.put(this.game, this.game.getHistory());
            this.gameList = new ArrayList<>();
            this.gameList.add(this.game);
            this.gamesAdapter = new SelectMultipleGamesFragment.GamesAdapter(this.context, this.gameList, this.historyMap);
            this.gamesList = new SelectMultipleGamesFragment.ExpandableGamesList(this.context);
            this.gamesList.setAdapter(this.gamesAdapter);
            this.gamesList.setGroupIndicator(null);
            // Returning false lets the nested list keep its default expand and collapse.
            this.gamesList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return false;
                }
            });
            return this.gamesList;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return this.gamesByPhase.get(this.phases.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int i) {
            return this.phases.get(i);
        }

        @Override
        public int getGroupCount() {
            return this.phases.size();
        }

        @Override
        public long getGroupId(int i) {
            return i;
        }

        @Override
        public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
            this.phase = (ListItem) getGroup(i);
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View item = inflater.inflate(R.layout.games_fase, viewGroup, false);

            TextView title = item.findViewById(R.id.fase_grupo);

            String tmpFaseTitulo = this.phase.getPhaseName();

            // Title rules below, in order: both empty hides it; one empty shows the other; phase
            // "Fase de Grupos" shows only the group; equal texts show once; otherwise "phase -
            // group", so "Oitavas" with "Ida" gives "Oitavas - Ida".
            String tmpGrupoTitulo = this.phase.getSubtitle();

            if (tmpFaseTitulo.isEmpty() && tmpGrupoTitulo.isEmpty())
                title.setVisibility(View.GONE);
            else if (tmpFaseTitulo.isEmpty() && !tmpGrupoTitulo.isEmpty())
                title.setText(tmpGrupoTitulo);
            else if (!tmpFaseTitulo.isEmpty() && tmpGrupoTitulo.isEmpty()) {
                title.setText(tmpFaseTitulo);
            } else if (!tmpFaseTitulo.isEmpty() && !tmpGrupoTitulo.isEmpty() && tmpFaseTitulo.equals("Fase de Grupos"))
                title.setText(tmpGrupoTitulo);
            else if (!tmpFaseTitulo.isEmpty() && !tmpGrupoTitulo.isEmpty() && tmpFaseTitulo.equals(tmpGrupoTitulo))
                title.setText(tmpFaseTitulo);
            else
                title.setText(tmpFaseTitulo + " - " + tmpGrupoTitulo);

            // getTitle holds the round number passed in when the item was built. roundsButton is a
            // single fragment-level button, so its label and click listener come from whichever
            // phase header was drawn last.
            roundsButton.setText(this.phase.getTitle() + "ª Rodada");

            // Opens the phase picker; position 0 is the synthetic current-round row and resets
            // currentRoundKey, while any other position opens a second dialog listing that phase's
            // rounds.
            roundsButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Selecione a Fase");
                    builder.setNeutralButton("Cancelar", null);

                    builder.setAdapter(roundsAdapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                currentRoundKey = "";
                                loadGames(false);
                            } else {
                                selectedRoundCursor = (Cursor) roundsAdapter.getItem(which);
                                // Column 4 gives the number of rounds and column 2 the phase. With
                                // 3 rounds the list runs from "1ª Rodada" to "3ª Rodada".
                                int size = selectedRoundCursor.getInt(4);
                                final String phase = selectedRoundCursor.getString(2);
                                List<String> rounds = new ArrayList<>();
                                for (int i = 0; i < size; i++) {
                                    rounds.add((i + 1) + "ª Rodada");
                                }
                                final RoundsAdapter adapter = new RoundsAdapter(getContext(), rounds);
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setTitle("Selecione a Rodada");
                                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Removing non-digits leaves only the round number: "2ª
                                        // Rodada" gives "2", and the key becomes the championship
                                        // id, phase and "2" joined by "_".
                                        String round = adapter.getItem(which).replaceAll("\\D+", "");
                                        currentRoundKey = championshipId + "_" + phase + "_" + round;
                                        // hasRounds is true, so an error status shows the rounds
                                        // error and keeps the current list.
                                        loadGames(true);
                                    }
                                });
                                AlertDialog roundsDialog = builder.create();
                                ListView listView = roundsDialog.getListView();
                                // Grey 1-pixel divider between entries; the phase dialog below
                                // gets the same style.
                                Drawable div = new ColorDrawable(ContextCompat.getColor(context, R.color.cinza));
                                listView.setDivider(div);
                                listView.setDividerHeight(1);
                                roundsDialog.show();
                            }
                        }
                    });
                    AlertDialog dialog = builder.create();
                    ListView listView = dialog.getListView();
                    Drawable div = new ColorDrawable(ContextCompat.getColor(context, R.color.cinza));
                    listView.setDivider(div);
                    listView.setDividerHeight(1);
                    dialog.show();
                }
            });

            return item;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int i, int i1) {
            return true;
        }

    }

}
