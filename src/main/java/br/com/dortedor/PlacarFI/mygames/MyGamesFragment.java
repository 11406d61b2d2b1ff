/*
 * Shows the signed-in user's games as four nested expandable lists: championships, their phases,
 * the rounds in each phase, and each game with its goals. loadGames fetches the games, rebuilds
 * the shared championships and phasesByChampionship model from the JSON, installs a new
 * ParentLevel adapter and mirrors every game id into the local MyGamesEntry table. Each adapter
 * level builds its child view as a fresh one-item adapter of the next level, inside its own
 * full-height list. Expansion and selection therefore live in the fragment's expandedGames and
 * selectedGames lists rather than in the views. Removals, started from the menu or from the
 * long-press action mode, unsubscribe notification topics for the dropped games, resubscribe the
 * kept ones, post the kept list to the server and reload. A Firebase auth listener attaches a
 * database listener whose child changes also trigger reloads.
 */
package br.com.dortedor.PlacarFI.mygames;

import okhttp3.MultipartBody;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ActionMode;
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
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.dortedor.PlacarFI.R;
import br.com.dortedor.PlacarFI.api.ApiService;
import br.com.dortedor.PlacarFI.data.PlacarFIContract;
import br.com.dortedor.PlacarFI.model.ChampionshipInfo;
import br.com.dortedor.PlacarFI.model.Goal;
import br.com.dortedor.PlacarFI.model.Group;
import br.com.dortedor.PlacarFI.model.MatchResult;
import br.com.dortedor.PlacarFI.model.StepsWrapper;
import br.com.dortedor.PlacarFI.model.Step;
import br.com.dortedor.PlacarFI.model.StringHolder;
import br.com.dortedor.PlacarFI.model.TableWrapper;
import br.com.dortedor.PlacarFI.sync.SyncAdapter;
import br.com.dortedor.PlacarFI.utils.PreferencesHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import retrofit2.Response;
import retrofit2.Retrofit;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class MyGamesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private final String tag = MyGamesFragment.class.getSimpleName();

    @BindView(R.id.table_my_games)
    ExpandableListView mListView;

    @BindView(R.id.swipe_refresh_my_games)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The list shows this stub through setEmptyView while its adapter has no groups.
     */
    @BindView(R.id.empty_my_games)
    ViewStub emptyView;

    private FirebaseAuth auth;

    private ProgressDialog progressDialog;
    /**
     * Top-level adapter; it is replaced on each successful load and set to null on sign-out.
     */
    private ParentLevel parentAdapter;
    /**
     * First visible list position, saved when the scroll state changes. -1 means nothing is saved
     * yet, so no position is restored after a load.
     */
    private int savedScrollPosition = -1;

    private TextView emptyText;

    /**
     * Contextual mode started by a game long-press. onCreateActionMode also assigns it, and it is
     * finished after the selected games are removed.
     */
    private ActionMode actionMode;

    /**
     * selectedGames holds the ids picked by long-press; it is reset to a new list after any
     * removal or when the action mode closes normally. expandedGames keeps the ids of games whose
     * goal list is open, so rebuilt rows reopen them.
     */
    private List<String> selectedGames, expandedGames = new ArrayList<>();
    /**
     * Championship headers in display order; phasesByChampionship maps each header to its phases.
     * Both are replaced, not cleared, on each successful load, and the removal methods walk them
     * to find every displayed game.
     */
    private List<StringHolder> championships = new ArrayList<>();
    private HashMap<StringHolder, List<Group>> phasesByChampionship = new HashMap<>();

    /**
     * Read by onDestroyActionMode: true means closing the action mode clears the selection and
     * reloads. It is set false only around a programmatic start of the mode or a removal, then
     * restored.
     */
    private boolean shouldReloadOnDestroy = true;
    private boolean showEmptyText = false;
    /**
     * Ids collected while parsing a response, written to the local table and then set to null. A
     * new list is made at the start of each successful load.
     */
    private List<String> gameIds = new ArrayList<>();

    //Retrofit
    Gson gson = new GsonBuilder().setLenient().create();
    /**
     * Retrofit client on SyncAdapter.baseUrl whose Gson converter is the lenient instance above.
     * api is the interface that loadGames and deleteGamesRemote call.
     */
    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(SyncAdapter.baseUrl)
            .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson))
            .build();
    ApiService api = retrofit.create(ApiService.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Drops items added elsewhere, so the menu is empty when auth.getCurrentUser() is null.
        menu.clear();
        if (auth.getCurrentUser() != null) {
            inflater.inflate(R.menu.menu_settings_logged, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each removal shows the progress dialog first. It stays up until the reload started after
        // the server call, or that call's error path, cancels it.
        if (item.getItemId() == R.id.action_more_games) {
            startActivity(new Intent(getContext(), SelectMultipleGamesActivity.class));
        } else if (item.getItemId() == R.id.action_remove_all_finished_games) {
            progressDialog.setMessage("Removendo...");
            progressDialog.show();
            removeFinishedGames();
        } else if (item.getItemId() == R.id.action_remove_all_games) {
            progressDialog.setMessage("Removendo...");
            progressDialog.show();
            removeAllGames();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Unsubscribes every displayed game, empties the local table and posts an empty keep-list, so
     * the server is left with none of the user's games. Nothing is resubscribed because
     * gamesRemote stays empty.
     */
    private void removeAllGames() {

        List<String> gamesRemote = new ArrayList<>();
        Context mContext = getContext();

        Collection<List<Group>> c = phasesByChampionship.values();

        for (List<Group> groupList : c) {
            for (Group group : groupList) {

                for (Step step : group.getStages()) {
                    for (MatchResult matchResult : step.getItems()) {
                        unsubscribeNotifications(mContext, matchResult.getId());
                    }
                }
            }
        }

        clearGamesTable();
        // The selection is discarded because every game is being removed.
        selectedGames = new ArrayList<>();
        subscribeAndDeleteGames(gamesRemote);
    }

    /**
     * Splits the displayed games by status. A game whose status equals "Finalizado" is
     * unsubscribed and deleted from the local table; any other game is kept, resubscribed and
     * posted back as the user's list. Example: with three games of which one is finished, the two
     * others are posted.
     */
    private void removeFinishedGames() {

        List<String> gamesRemote = new ArrayList<>();
        List<String> deleteGames = new ArrayList<>();
        Context mContext = getContext();


        Collection<List<Group>> c = phasesByChampionship.values();

        for (List<Group> groupList : c) {
            for (Group group : groupList) {

                for (Step step : group.getStages()) {
                    for (MatchResult matchResult : step.getItems()) {
                        // getStatus() must not be null here, because equals is called on it.
                        if (matchResult.getStatus().equals("Finalizado")) {
                            deleteGames.add(matchResult.getId());
                            unsubscribeNotifications(mContext, matchResult.getId());
                        } else {
                            gamesRemote.add(matchResult.getId());
                        }
                    }
                }
            }
        }


        // Finished ids are matched against the nameGroup column, where loadGames stores each game
        // id.
        deleteGamesByGroup(deleteGames);
        selectedGames = new ArrayList<>();
        subscribeAndDeleteGames(gamesRemote);

    }

    // Builds "?,?,...,?" with one placeholder per selection argument
    private String buildPlaceholders(int length) {
        if (length < 1) {
            throw new RuntimeException("No placeholders");
        } else {
            StringBuilder sb = new StringBuilder(length * 2 - 1);
            sb.append("?");
            for (int i = 1; i < length; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    /**
     * Deletes the local rows whose nameGroup equals any of the given ids, in one statement with
     * one bound argument per id. A null or empty list deletes nothing, which avoids the exception
     * in buildPlaceholders.
     */
    private void deleteGamesByGroup(List<String> groups) {
        if (groups != null && groups.size() > 0) {
            String[] array = groups.toArray(new String[groups.size()]);

            String where = "nameGroup IN (" + buildPlaceholders(array.length) + ")";
            getContext().getContentResolver()
                    .delete(PlacarFIContract.MyGamesEntry.CONTENT_URI, where, array);
        }
    }

    /**
     * A null selection and null arguments delete every row of MyGamesEntry.
     */
    private void clearGamesTable() {
        getContext().getContentResolver()
                .delete(PlacarFIContract.MyGamesEntry.CONTENT_URI, null, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_games, container, false);

        // Binding must come before setupViews, which dereferences the bound mListView and
        // swipeRefreshLayout.
        ButterKnife.bind(this, rootView);
        setupViews(rootView);

        return rootView;
    }

    /**
     * Resets view state for a new view hierarchy: a fresh selection and progress dialog, the
     * list's empty view, the auth instance, the hidden empty text and the refresh colours and
     * listeners.
     */
    private void setupViews(View rootView) {


        showEmptyText = false;

        selectedGames = new ArrayList<>();
        progressDialog = new ProgressDialog(getContext());

        mListView.setEmptyView(emptyView);

        // auth is first set here, so the other methods that read it rely on this having run.
        auth = FirebaseAuth.getInstance();

        emptyText = rootView.findViewById(R.id.txt_my_games_empty);
        // Hidden until a successful load finds no games.
        emptyText.setVisibility(View.GONE);

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // getChildAt(0) is null while the list has no rows; the enabled state is then left
                // unchanged.
                if (mListView.getChildAt(0) != null) {
                    // Pull-to-refresh is enabled only when the first row sits at the very top,
                    // with first visible position 0 and top 0. If that row is scrolled up by a few
                    // pixels its top is negative, so a downward drag scrolls the list instead of
                    // refreshing.
                    swipeRefreshLayout.setEnabled(
                            mListView.getFirstVisiblePosition() == 0 &&
                                    mListView.getChildAt(0).getTop() == 0);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // No load happens while auth.getCurrentUser() is null.
        if (auth.getCurrentUser() != null) {
            loadGames(true);
        }

    }

    /**
     * Removes only the games in selectedGames. Every displayed id is gathered first; each selected
     * id is then unsubscribed, taken out of that list and deleted locally. The remainder is
     * resubscribed and posted as the user's list. List.remove drops one occurrence per selected
     * id.
     */
    private void removeSelectedGames() {


        List<String> gamesRemote = new ArrayList<>();

        Collection<List<Group>> c = phasesByChampionship.values();

        for (List<Group> groupList : c) {
            for (Group group : groupList) {

                for (Step step : group.getStages()) {
                    for (MatchResult matchResult : step.getItems()) {
                        gamesRemote.add(matchResult.getId());
                    }
                }
            }
        }

        Context mContext = getContext();
        for (String game : selectedGames) {
            unsubscribeNotifications(mContext, game);
            gamesRemote.remove(game);
            String[] group = {game};
            // One local delete per selected id, matched on the nameGroup column.
            getContext().getContentResolver().delete(PlacarFIContract.MyGamesEntry.CONTENT_URI, "nameGroup == ?", group);
        }

        // The selection is emptied now that its games are gone locally.
        selectedGames = new ArrayList<>();

        subscribeAndDeleteGames(gamesRemote);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The auth listener is registered both here and in onStart, and removed in both onPause
        // and onStop, so it is detached from onPause onwards.
        auth.addAuthStateListener(authListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (authListener != null) {
            auth.removeAuthStateListener(authListener);
        }
        // The refresh listener is only detached here. A new one is attached when the auth listener
        // next runs for a signed-in user.
        if (refreshListener != null) {
            FirebaseDatabase.getInstance().getReference().child("refresh").removeEventListener(refreshListener);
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

    /**
     * Subscribes notification topics for each kept game before posting that list, so kept games
     * stay subscribed after removals.
     */
    private void subscribeAndDeleteGames(List<String> gamesRemote) {

        Context mContext = getContext();
        for (String game : gamesRemote) {
            subscribeNotifications(mContext, game);
        }

        deleteGamesRemote(gamesRemote);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads only for a signed-in user, because loadGames reads the current
        // user's uid.
        if (auth.getCurrentUser() != null) {
            loadGames(true);
        }
    }

    /**
     * refresh controls whether the swipe spinner shows during the request. Reloads after a removal
     * pass false and rely on the progress dialog instead.
     */
    private void loadGames(boolean refresh) {

        swipeRefreshLayout.setRefreshing(refresh);

        // auth.getCurrentUser() is dereferenced here, so callers check it first.
        retrofit2.Call<JsonObject> call = api.getMyGames(auth.getCurrentUser().getUid());
        // No request is sent while the fragment is detached.
        if (isAdded()) {
            call.enqueue(new retrofit2.Callback<JsonObject>() {
                @Override
                public void onResponse(retrofit2.Call<JsonObject> call, Response<JsonObject> response) {
                    // The response can arrive after detach, when getContext() is null.
                    if (getContext() == null) {
                        return;
                    }

                    // All state below is rebuilt only when response.isSuccessful() holds.
                    if (response.isSuccessful()) {

                        showEmptyText = false;
                        // Replaced, not cleared, so the adapter built by the previous load keeps
                        // its own lists until it is swapped out below.
                        championships = new ArrayList<>();
                        phasesByChampionship = new HashMap<>();

                        gameIds = new ArrayList<>();

                        JsonObject result = response.body();

                        // Expected shape: an object under key "0" holding a "fases" object whose
                        // entries are championships. Any other shape leaves the model empty, and
                        // the empty-text branch runs.
                        if (result.isJsonObject() && result.has("0")) {
                            if (result.get("0").isJsonObject()) {
                                JsonObject data = result.get("0").getAsJsonObject();
                                if (data.isJsonObject()) {
                                    // data.get("fases") must exist and be an object; otherwise
                                    // this throws inside the callback.
                                    JsonObject phasesObj = data.get("fases").getAsJsonObject();

                                    // stepsWrapper serves only as a holder. Each championship and
                                    // phase below overwrites the previous one, and only the
                                    // phase's table is read back.
                                    StepsWrapper stepsWrapper = gson.fromJson(response.body(), StepsWrapper.class);

                                    for (Map.Entry<String, JsonElement> entry : phasesObj.entrySet()) {

                                        JsonObject championshipObj = phasesObj.get(entry.getKey()).getAsJsonObject();
                                        // Each championship object yields its ChampionshipInfo
                                        // from fixed keys, and in its other keys one phase per
                                        // key.
                                        ChampionshipInfo championshipInfo = gson.fromJson(championshipObj, ChampionshipInfo.class);
                                        stepsWrapper.getSteps().getSteps().setChampionship(championshipInfo);
                                        Set<Map.Entry<String, JsonElement>> entrySet = championshipObj.entrySet();

                                        StringHolder stringHolder = new StringHolder(championshipInfo.getChampionshipName());

                                        List<Group> phases = new ArrayList<>();

                                        for (Map.Entry<String, JsonElement> stringJsonElementEntry : entrySet) {
                                            // Keys other than "campeonato" and "nome_fase" are
                                            // phase labels whose values hold a match table.
                                            if (!stringJsonElementEntry.getKey().equals("campeonato") && !stringJsonElementEntry.getKey().equals("nome_fase")) {

                                                // Groups this phase's matches by round. The order of
                                                // rounds in the list below follows HashMap
                                                // iteration, not the order in the response.
                                                HashMap<String, List<MatchResult>> gamesRound = new HashMap<>();

                                                Group phase = new Group();
                                                phase.setName(championshipInfo.getPhaseName());
                                                phase.setLabel(stringJsonElementEntry.getKey());

                                                TableWrapper tableWrapper = gson.fromJson(championshipObj.get(stringJsonElementEntry.getKey()).getAsJsonObject(), TableWrapper.class);
                                                stepsWrapper.getSteps().getSteps().getChampionship().setPhase(tableWrapper);

                                                // Every match id also goes into gameIds, which later
                                                // becomes the contents of the local table.
                                                for (MatchResult mr : stepsWrapper.getSteps().getSteps().getChampionship().getPhase().getTable()) {
                                                    gameIds.add(mr.getId());

                                                    List<MatchResult> roundMatches;
                                                    // Example: matches with rounds 1, 1 and 2 give round
                                                    // 1 with two matches and round 2 with one match.
                                                    if (!gamesRound.containsKey(mr.getRound())) {
                                                        roundMatches = new ArrayList<>();
                                                        roundMatches.add(mr);
                                                        gamesRound.put(mr.getRound(), roundMatches);
                                                    } else {
                                                        gamesRound.get(mr.getRound()).add(mr);
                                                    }

                                                }

                                                List<Step> rounds = new ArrayList<>();

                                                for (Map.Entry<String, List<MatchResult>> roundEntry : gamesRound.entrySet()) {
                                                    Step round = new Step();
                                                    round.setName(roundEntry.getKey());
                                                    round.setItems(roundEntry.getValue());
                                                    rounds.add(round);
                                                    // All rounds share one list, set as the phase's
                                                    // stages. A phase with no matches never has its
                                                    // stages set.
                                                    phase.setStages(rounds);
                                                }
                                                phases.add(phase);
                                            }

                                        }
                                        // A championship with no phase keys still becomes a group,
                                        // with zero children.
                                        championships.add(stringHolder);
                                        phasesByChampionship.put(stringHolder, phases);

                                    }
                                }
                            }
                        }

                        // Both the spinner and the dialog stop here on success. Removals reach
                        // this point through deleteGamesRemote, which left the dialog up.
                        swipeRefreshLayout.setRefreshing(false);
                        progressDialog.cancel();

                        // The adapter gets the fragment's context, which every nested level uses
                        // to inflate its rows.
                        parentAdapter = new ParentLevel(getContext(), championships,
                                phasesByChampionship);
                        mListView.setAdapter(parentAdapter);
                        // Every championship starts expanded, and the group click listener below
                        // keeps it that way because returning true consumes the click.
                        for (int i = 0; i < parentAdapter.getGroupCount(); i++)
                            mListView.expandGroup(i);

                        // Replaces the setupViews listener with one that also records the first
                        // visible position whenever scrolling starts or stops, so the next load
                        // can restore it.
                        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(AbsListView absListView, int i) {
                                savedScrollPosition = absListView.getFirstVisiblePosition();
                            }

                            @Override
                            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                                if (mListView.getChildAt(0) != null) {
                                    swipeRefreshLayout.setEnabled(
                                            mListView.getFirstVisiblePosition() == 0 &&
                                                    mListView.getChildAt(0).getTop() == 0);
                                }
                            }
                        });

                        // A new adapter resets the list to the top, so the saved position is
                        // applied after setAdapter.
                        if (savedScrollPosition != -1) {
                            mListView.setSelection(savedScrollPosition);
                        }

                        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                            @Override
                            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                                return true;
                            }
                        });


                        // The local table is overwritten with exactly the loaded ids: all rows are
                        // deleted, then one row per id is bulk inserted into nameGroup.
                        // getContext() is checked again before each resolver call.
                        if (gameIds.size() > 0) {
                            Vector<ContentValues> gamesVector = new Vector<>(gameIds.size() - 1);
                            for (String gameId : gameIds) {
                                ContentValues matchValues = new ContentValues();
                                matchValues.put("nameGroup", gameId);
                                gamesVector.add(matchValues);
                            }

                            if (gamesVector.size() > 0) {
                                if (getContext() != null) {
                                    getContext().getContentResolver().delete(PlacarFIContract.MyGamesEntry.CONTENT_URI, null, null);
                                }
                                ContentValues[] inserts = new ContentValues[gamesVector.size()];
                                gamesVector.toArray(inserts);

                                if (getContext() != null) {
                                    getContext().getContentResolver().bulkInsert(PlacarFIContract.MyGamesEntry.CONTENT_URI,
                                            inserts);
                                }
                            }
                            gameIds = null;
                        } else {
                            // showEmptyText was set false at the start of this branch, so the
                            // no-games text is always set here.
                            if (!showEmptyText) {
                                emptyText.setText(getResources().getString(R.string.msg_no_games));
                            }
                            emptyText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A non-success status leaves the previous model and adapter on screen; it
                        // only stops the spinners and reports a network error.
                        swipeRefreshLayout.setRefreshing(false);
                        progressDialog.cancel();
                        Toast.makeText(getContext(), R.string.msg_error_internet, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
                    // After detach nothing is touched, because the Toast and the views need a
                    // context.
                    if (getContext() != null) {
                        swipeRefreshLayout.setRefreshing(false);
                        progressDialog.cancel();
                        Toast.makeText(getContext(), R.string.msg_error_internet, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * toUserKey and toGameKeys wrap strings the same way. deleteGamesRemote uses
     * toUserKey for the value from auth.getCurrentUser().getUid().
     */
    private okhttp3.RequestBody toUserKey(String data) {
        // Wraps the text as a request body typed multipart/form-data, the form in which
        // postMyGames sends its parts.
        return okhttp3.RequestBody.create(MultipartBody.FORM, data);
    }

    /**
     * Builds one such part per game id, in list order; an empty list gives an empty part list.
     */
    private List<okhttp3.RequestBody> toGameKeys(List<String> data) {

        List<okhttp3.RequestBody> gamesKeys = new ArrayList<>();
        for (String game : data) {
            gamesKeys.add(okhttp3.RequestBody.create(MultipartBody.FORM, game));
        }
        return gamesKeys;
    }

    /**
     * Callers pass the games to keep, not the ones removed. When response.isSuccessful() holds, it
     * reloads without the spinner, and that reload cancels the progress dialog; otherwise the
     * dialog is cancelled here.
     */
    private void deleteGamesRemote(List<String> gamesRemote) {
        // Requires a signed-in user; the uid is sent alongside the game parts.
        okhttp3.RequestBody key = toUserKey(auth.getCurrentUser().getUid());
        List<okhttp3.RequestBody> keysRemote = toGameKeys(gamesRemote);
        retrofit2.Call<Object> call = api.postMyGames(key, keysRemote);
        call.enqueue(new retrofit2.Callback<Object>() {
            @Override
            public void onResponse(retrofit2.Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    // loadGames(false) rebuilds the lists from the server and cancels the dialog
                    // in its own callback.
                    loadGames(false);
                } else if (getContext() != null) {
                    progressDialog.cancel();
                    Toast.makeText(getContext(), R.string.msg_error_internet, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<Object> call, Throwable t) {
                if (getContext() != null) {
                    progressDialog.cancel();
                    Toast.makeText(getContext(), R.string.msg_error_internet, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Top level: one group per championship header and one child per phase. It reads the lists it
     * was built with, so changes to the fragment's fields show only after a new adapter is made.
     */
    public class ParentLevel extends BaseExpandableListAdapter {
        private Context context;
        private HashMap<StringHolder, List<Group>> phasesByChampionship;
        private List<StringHolder> championships;
        private StringHolder championship;
        private LayoutInflater inflater;
        private SecondLevelAdapter phaseAdapter;
        private ChampionshipListView phaseList;
        private List<Group> phases;
        /**
         * Scratch fields reused by each getChildView call; phases and phasesMap are nulled after
         * use.
         */
        private HashMap<Group, List<Step>> phasesMap;
        private Group phase;


        /**
         * Every getGroupView call rebinds this field to the newest header row, so it is valid only
         * right after that bind.
         */
        @BindView(R.id.my_games_championship_text)
        TextView headerText;

        public ParentLevel(Context context, List<StringHolder> championships, HashMap<StringHolder, List<Group>> phasesByChampionship) {
            this.context = context;
            this.championships = championships;
            this.phasesByChampionship = phasesByChampionship;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Relies on every championship header having an entry in the map, which loadGames
            // ensures by putting one for each header it adds.
            return this.phasesByChampionship.get(this.championships.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            // convertView is never reused. Each call wraps the single phase in a new
            // SecondLevelAdapter inside a new full-height ChampionshipListView.
            phase = (Group) getChild(groupPosition, childPosition);
            phasesMap = new HashMap<>();
            phasesMap.put(phase, phase.getStages());
            phases = new ArrayList<>();
            phases.add(phase);

            phaseAdapter = new SecondLevelAdapter(context, phases, phasesMap);
            phaseList = new ChampionshipListView(context);
            phaseList.setAdapter(phaseAdapter);
            phaseList.setVerticalScrollBarEnabled(false);
            // Expands the phase so its rounds show; the click listener below then blocks
            // collapsing.
            for (int i = 0; i < phaseAdapter.getGroupCount(); i++)
                phaseList.expandGroup(i);

            phaseList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                    return true;
                }
            });

            // No expand/collapse arrow is drawn, because groups here cannot be collapsed.
            phaseList.setGroupIndicator(null);

            phases = null;
            phasesMap = null;

            return phaseList;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return this.phasesByChampionship.get(this.championships.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this.championships.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return this.championships.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            championship = (StringHolder) getGroup(groupPosition);

            // Inflates a new header row on every call, ignoring convertView, and binds it so
            // headerText refers to it.
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.my_games_championship, parent, false);
            ButterKnife.bind(this, convertView);
            String championshipName = championship.getValue();

            headerText.setText(championshipName);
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
     * Second level: built with exactly one phase. Its child views are the phase's rounds, each
     * wrapped in its own ThirdLevelAdapter.
     */
    public class SecondLevelAdapter extends BaseExpandableListAdapter {
        private Context context;
        private HashMap<Group, List<Step>> roundsByPhase;
        private List<Group> phases;
        private Group phase;
        private ThirdLevelAdapter roundAdapter;
        private LayoutInflater inflater;
        private HashMap<Step, List<MatchResult>> roundsMap;
        private List<Step> rounds;
        private Step round;
        private RoundListView roundList;

        @BindView(R.id.my_games_round_text)
        TextView headerText;

        public SecondLevelAdapter(Context context, List<Group> phases, HashMap<Group, List<Step>> roundsByPhase) {
            this.context = context;
            this.phases = phases;
            this.roundsByPhase = roundsByPhase;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return this.roundsByPhase.get(this.phases.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            // Same pattern as ParentLevel.getChildView: one round in a new adapter inside a new
            // RoundListView, expanded and non-collapsible.
            round = (Step) getChild(groupPosition, childPosition);
            roundsMap = new HashMap<>();
            roundsMap.put(round, round.getItems());
            rounds = new ArrayList<>();
            rounds.add(round);

            roundAdapter = new ThirdLevelAdapter(context, rounds, roundsMap);
            roundList = new RoundListView(context);
            roundList.setAdapter(roundAdapter);
            roundList.setVerticalScrollBarEnabled(false);
            roundList.setHorizontalScrollBarEnabled(false);
            for (int i = 0; i < roundAdapter.getGroupCount(); i++)
                roundList.expandGroup(i);

            roundList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                    return true;
                }
            });
            roundList.setGroupIndicator(null);

            rounds = null;
            roundsMap = null;

            return roundList;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return this.roundsByPhase.get(this.phases.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this.phases.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return this.phases.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            phase = (Group) getGroup(groupPosition);

            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.my_games_round, parent, false);
            ButterKnife.bind(this, convertView);

            // A phase whose name and label both equal these two fixed values has both cleared on
            // the Group itself, so later renders of it take the empty case and hide the header.
            if (phase.getName().equals("\u00danica") && phase.getLabel().equals("\u00danico")) {
                phase.setLabel("");
                phase.setName("");
            }
            // Header choice: neither value set hides the header, and only one set shows that one.
            // Both set with the name "Fase de Grupos" shows just the label; otherwise both are
            // joined, so name "Final" with label "Ida" gives "Final - Ida".
            if (phase.getName().isEmpty() && phase.getLabel().isEmpty()) {
                headerText.setVisibility(View.GONE);
            } else if (!phase.getName().isEmpty() && phase.getLabel().isEmpty()) {
                headerText.setText(phase.getName());
            } else if (!phase.getLabel().isEmpty() && phase.getName().isEmpty()) {
                headerText.setText(phase.getLabel());
            } else if (!phase.getLabel().isEmpty() && !phase.getName().isEmpty() && phase.getName().equals("Fase de Grupos")) {
                headerText.setText(phase.getLabel());
            } else {
                headerText.setText(phase.getName() + " - " + phase.getLabel());
            }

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
     * Third level: built with one round. Each child is one game, wrapped in its own
     * FourthLevelAdapter whose child rows are the game's goals. Long-pressing a game toggles its
     * selection and drives the removal action mode.
     */
    public class ThirdLevelAdapter extends BaseExpandableListAdapter {
        private final Context context;
        private final HashMap<Step, List<MatchResult>> roundGames;
        private final List<Step> rounds;
        private Step round;

        private FourthLevelAdapter gamesAdapter;
        private LayoutInflater inflater;
        private HashMap<MatchResult, List<Goal>> goalsByGame;
        private List<MatchResult> games;
        private GameListView gamesList;

        @BindView(R.id.my_games_round_text)
        TextView headerText;

        public ThirdLevelAdapter(Context context, List<Step>
                rounds, HashMap<Step, List<MatchResult>> roundsGames) {
            this.context = context;
            this.rounds = rounds;
            this.roundGames = roundsGames;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return this.roundGames.get(this.rounds.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            // Declared final so the expand, collapse and long-click listeners below can read this
            // game's id.
            final MatchResult game = (MatchResult) getChild(groupPosition, childPosition);
            goalsByGame = new HashMap<>();
            goalsByGame.put(game, game.getHistory());
            games = new ArrayList<>();
            games.add(game);

            gamesAdapter = new FourthLevelAdapter(context, games, goalsByGame);
            gamesList = new GameListView(context);
            gamesList.setAdapter(gamesAdapter);
            gamesList.setGroupIndicator(null);
            gamesList.setVerticalScrollBarEnabled(false);

            // Expansion is recorded by id in the fragment's expandedGames, because the nested list
            // is rebuilt on each call and would otherwise always start collapsed.
            gamesList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int i) {
                    // Duplicate ids are not added, so one collapse removes the id completely.
                    if (!expandedGames.contains(game.getId())) {
                        expandedGames.add(game.getId());
                    }
                }
            });

            gamesList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                @Override
                public void onGroupCollapse(int i) {
                    if (expandedGames.contains(game.getId())) {
                        expandedGames.remove(game.getId());
                    }
                }
            });

            // Restores an earlier expansion; group 0 is the only group, holding this one game.
            if (!expandedGames.isEmpty()) {
                if (expandedGames.contains(game.getId())) {
                    gamesList.expandGroup(0);
                }
            }


            // Long-press toggles selection. Example: a first press on a game adds its id and
            // paints the row in the selection colour. A second press removes the id, paints the
            // row white and restarts the action mode, which ends itself if nothing is left
            // selected.
            gamesList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

                    MatchResult child = (MatchResult) getChild(groupPosition, childPosition);

                    if (selectedGames.contains(child.getId())) {
                        // setFinished serves as the selected flag: FourthLevelAdapter.getGroupView
                        // paints rows with it set in the selection colour, so the highlight
                        // survives view rebuilds.
                        child.setFinished(false);
                        selectedGames.remove(child.getId());
                        view.setBackgroundColor(getResources().getColor(R.color.white));
                        shouldReloadOnDestroy = false;
                        // With shouldReloadOnDestroy false, a destroy that fires while starting keeps the
                        // selection and skips the reload. If the selection is now empty,
                        // onCreateActionMode ends the mode.
                        actionMode = getActivity()
                                .startActionMode(actionCallback);
                        shouldReloadOnDestroy = true;
                    } else {
                        // The action mode is restarted on every toggle so that onCreateActionMode
                        // refreshes the count in the subtitle.
                        selectedGames.add(child.getId());
                        child.setFinished(true);
                        view.setBackgroundColor(getResources().getColor(R.color.colorSelectDeleteItem));
                        shouldReloadOnDestroy = false;
                        actionMode = getActivity()
                                .startActionMode(actionCallback);
                        shouldReloadOnDestroy = true;
                    }

                    return true;
                }
            });

            games = null;
            goalsByGame = null;

            return gamesList;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return this.roundGames.get(this.rounds.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this.rounds.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return this.rounds.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }


        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            round = (Step) getGroup(groupPosition);

            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.my_games_round, parent, false);
            ButterKnife.bind(this, convertView);
            // The round name is inserted into the R.string.round_name format.
            headerText.setText(context.getResources().getString(R.string.round_name, round.getName()));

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

        /**
         * The callback is a field of each ThirdLevelAdapter but reads and writes only fragment
         * state, so every adapter's instance acts on the same selection.
         */
        private final ActionMode.Callback actionCallback = new ActionMode.Callback() {

            private MenuInflater menuInflater;

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {

                // The mode handed in is kept so that later code can finish it.
                actionMode = mode;

                // With nothing selected, the mode is finished and false is returned, so no empty
                // mode stays open. Otherwise the subtitle shows the count; for example, 2 selected
                // ids give "2 selecionados".
                if (selectedGames.size() != 0) {
                    actionMode.setTitle("Selecione");
                    menuInflater = mode.getMenuInflater();
                    menuInflater.inflate(R.menu.action_remove, menu);

                    String value =  selectedGames.size() + " selecionados";
                    actionMode.setSubtitle(value);
                } else {
                    actionMode.finish();
                    return false;
                }

                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                // Returning false leaves the menu set up in onCreateActionMode unchanged.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {

                switch (menuItem.getItemId()) {
                    case R.id.action_remove_my_game:

                        // Set false before finishing, so onDestroyActionMode neither clears the
                        // selection nor starts its own reload; the reload comes from the removal's
                        // server call.
                        shouldReloadOnDestroy = false;
                        progressDialog.setMessage("Removendo...");
                        progressDialog.show();
                        removeSelectedGames();
                        MyGamesFragment.this.actionMode.finish();
                        return true;

                }

                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {

                // Closing the mode any other way drops the selection and reloads the lists from
                // the server.
                if (shouldReloadOnDestroy) {
                    selectedGames = new ArrayList<>();
                    loadGames(false);
                }

                // Reset so the next close of the mode behaves normally.
                shouldReloadOnDestroy = true;

            }

        };

    }

    /**
     * Bottom level: built with one game. Its group row is the scoreboard and its children are the
     * game's goals. getGroupView rebinds the annotated view fields to each new game row through
     * the generated binding class.
     */
    public class FourthLevelAdapter extends BaseExpandableListAdapter {
        private final Context context;
        private final HashMap<MatchResult, List<Goal>> goalsByGame;

        private final List<MatchResult> games;

        private MatchResult game;
        private Goal goal;

        private LayoutInflater inflater;

        @BindView(R.id.jogo_escudo_mandante)
        ImageView escudoMandante;

        @BindView(R.id.jogo_mandante)
        TextView mandante;

        @BindView(R.id.jogo_inicio)
        TextView jogoInicio;

        @BindView(R.id.jogo_pen_mandante)
        TextView penMandante;

        @BindView(R.id.jogo_prog_mandante)
        TextView proMandante;

        @BindView(R.id.jogo_gols_mandante)
        TextView golsMandante;

        @BindView(R.id.jogo_gols_visitante)
        TextView golsVisitante;

        @BindView(R.id.jogo_prog_visitante)
        TextView proVisitante;

        @BindView(R.id.jogo_pen_visitante)
        TextView penVisitante;

        @BindView(R.id.jogo_status)
        TextView status;

        @BindView(R.id.jogo_escudo_visitante)
        ImageView escudoVisitante;

        @BindView(R.id.jogo_visitante)
        TextView visitante;

        public FourthLevelAdapter(Context context, List<MatchResult> games, HashMap<MatchResult, List<Goal>> goalsByGame) {
            this.context = context;
            this.games = games;
            this.goalsByGame = goalsByGame;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Children come from goalsByGame, which ThirdLevelAdapter fills with the game's
            // history list.
            return this.goalsByGame.get(this.games.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            goal = (Goal) getChild(groupPosition, childPosition);

            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.gols_item, null);

            // Rows alternate colours by position: even positions such as 0 and 2 use gol_par, odd
            // ones use gol_impar.
            if (childPosition % 2 == 0) {
                convertView.setBackgroundColor(context.getResources().getColor(R.color.gol_par));
            } else {
                convertView.setBackgroundColor(context.getResources().getColor(R.color.gol_impar));
            }

            // Consumes long presses on goal rows so they do nothing.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return true;
                }
            });

            TextView mandante = convertView.findViewById(R.id.gol_mandante);
            TextView visitante = convertView.findViewById(R.id.gol_visitante);

            // Team "m" puts the scorer in the home column and "v" in the away column; any other
            // value leaves both columns as inflated.
            switch (goal.getTeam()) {
                case "m":
                    mandante.setText(goal.getPlayer());
                    visitante.setText("");
                    break;
                case "v":
                    visitante.setText(goal.getPlayer());
                    mandante.setText("");
                    break;
            }

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return this.goalsByGame.get(this.games.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this.games.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return this.games.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Each call inflates a new row and binds the annotated fields to it, ignoring
            // convertView.
            game = (MatchResult) getGroup(groupPosition);

            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.games_item, parent, false);
            ButterKnife.bind(this, convertView);

            // The selection highlight comes from the flag set by the long-press handler in
            // ThirdLevelAdapter.
            if (game.isFinished()) {
                convertView.setBackgroundColor(getResources().getColor(R.color.colorSelectDeleteItem));
            }

            // Unknown status values fall back to the same colour as "Parcial".
            switch (game.getStatus()) {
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

            // The extra-time and penalty views keep their layout defaults unless the game has
            // them, because the row is newly inflated.
            if (game.hasExtraTime()) {
                proMandante.setVisibility(View.VISIBLE);
                proVisitante.setVisibility(View.VISIBLE);
                proMandante.setText(game.getHomeExtraTime());
                proVisitante.setText(game.getAwayExtraTime());
            }

            if (game.hasPenalty()) {
                penMandante.setVisibility(View.VISIBLE);
                penVisitante.setVisibility(View.VISIBLE);
                penMandante.setText(game.getHomePenalties());
                penVisitante.setText(game.getAwayPenalties());
            }

            status.setText(game.getStatus());
            jogoInicio.setText(game.getTime());

            // Glide loads each shield image from a fixed address built from that side's shield id
            // and a size suffix.
            Glide.with(context)
                    .load("http://www.scores.example/Escudo/" + game.getHomeShield() + "/60x0")
                    .into(escudoMandante);
            Glide.with(context)
                    .load("http://www.scores.example/Escudo/" + game.getAwayShield() + "/60x0")
                    .into(escudoVisitante);

            mandante.setText(game.getHomeTeam());
            visitante.setText(game.getAwayTeam());


            // Scores are left as inflated for games whose status is "Agendado" or "Adiado", and
            // are filled in for every other status.
            if (!status.getText().equals("Agendado") && !status.getText().equals("Adiado")) {
                golsMandante.setText(game.getHomePoints());
                golsVisitante.setText(game.getAwayPoints());
            }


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

    // Nested lists are measured at full height so they are not clipped inside the parent list
    public class ChampionshipListView extends ExpandableListView {

        public ChampionshipListView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // A large AT_MOST bound replaces the parent's height spec, so the list measures all
            // its rows instead of the single row it gets under an unspecified spec inside another
            // list.
            int expandSpec = MeasureSpec.makeMeasureSpec(
                    999999, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        }
    }

    /**
     * Same full-height measuring as ChampionshipListView, used for the round level.
     */
    public class RoundListView extends ExpandableListView {

        public RoundListView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int expandSpec = MeasureSpec.makeMeasureSpec(
                    999999, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        }
    }

    /**
     * Same full-height measuring, used for each game and its goals.
     */
    public class GameListView extends ExpandableListView {

        public GameListView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int expandSpec = MeasureSpec.makeMeasureSpec(
                    999999, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        }
    }

    /**
     * Subscribes to one messaging topic per notification kind enabled in preferences, seven kinds
     * in all. Each topic name is that kind's string resource formatted with "jogo" and the game
     * id, so a given game id always maps to the same topics.
     */
    private void subscribeNotifications(Context mContext, String game) {

        if (PreferencesHelper.isStartMatchNotificationEnabled(mContext)) {
            String firebaseTopic = getResources().getString(R.string.notifications_start_match, "jogo", game);
            com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic(firebaseTopic);
        }

        if (PreferencesHelper.isEndFirstRoundNotificationEnabled(mContext)) {
            String firebaseTopic = getResources().getString(R.string.notifications_end_first_round, "jogo", game);
            com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic(firebaseTopic);
        }

        if (PreferencesHelper.isStartSecondRoundNotificationEnabled(mContext)) {
            String firebaseTopic = getResources().getString(R.string.notifications_start_second_round, "jogo", game);
            com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic(firebaseTopic);
        }
        if (PreferencesHelper.isEndGameNotificationEnabled(mContext)) {
            String firebaseTopic = getResources().getString(R.string.notifications_end_game, "jogo", game);
            com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic(firebaseTopic);
        }
        if (PreferencesHelper.isExtraTimeNotificationEnabled(mContext)) {
            String firebaseTopic = getResources().getString(R.string.notifications_start_end_prorrogacao, "jogo", game);
            com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic(firebaseTopic);
        }
        if (PreferencesHelper.isGoalsNotificationEnabled(mContext)) {
            String firebaseTopic = getResources().getString(R.string.notifications_goals, "jogo", game);
            com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic(firebaseTopic);
        }
        if (PreferencesHelper.isPenaltiesNotificationEnabled(mContext)) {
            String firebaseTopic = getResources().getString(R.string.notifications_penaltis, "jogo", game);
            com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic(firebaseTopic);
        }

    }

    /**
     * Mirrors subscribeNotifications topic for topic, unsubscribing instead of subscribing. A kind
     * disabled since subscribing is skipped.
     */
    private void unsubscribeNotifications(Context mContext, String game) {

        if (PreferencesHelper.isStartMatchNotificationEnabled(mContext)) {
            String firebaseTopic = getResources().getString(R.string.notifications_start_match, "jogo", game);
            com.google.firebase.messaging.FirebaseMessaging.getInstance().unsubscribeFromTopic(firebaseTopic);
        }

        if (PreferencesHelper.isEndFirstRoundNotificationEnabled(mContext)) {
            String firebaseTopic = getResources().getString(R.string.notifications_end_first_round, "jogo", game);
            com.google.firebase.messaging.FirebaseMessaging.getInstance().unsubscribeFromTopic(firebaseTopic);
        }

        if (PreferencesHelper.isStartSecondRoundNotificationEnabled(mContext)) {
            String firebaseTopic = getResources().getString(R.string.notifications_start_second_round, "jogo", game);
            com.google.firebase.messaging.FirebaseMessaging.getInstance().unsubscribeFromTopic(firebaseTopic);
        }
        if (PreferencesHelper.isEndGameNotificationEnabled(mContext)) {
            String firebaseTopic = getResources().getString(R.string.notifications_end_game, "jogo", game);
            com.google.firebase.messaging.FirebaseMessaging.getInstance().unsubscribeFromTopic(firebaseTopic);
        }
        if (PreferencesHelper.isExtraTimeNotificationEnabled(mContext)) {
            String firebaseTopic = getResources().getString(R.string.notifications_start_end_prorrogacao, "jogo", game);
            com.google.firebase.messaging.FirebaseMessaging.getInstance().unsubscribeFromTopic(firebaseTopic);
        }
        if (PreferencesHelper.isGoalsNotificationEnabled(mContext)) {
            String firebaseTopic = getResources().getString(R.string.notifications_goals, "jogo", game);
            com.google.firebase.messaging.FirebaseMessaging.getInstance().unsubscribeFromTopic(firebaseTopic);
        }
        if (PreferencesHelper.isPenaltiesNotificationEnabled(mContext)) {
            String firebaseTopic = getResources().getString(R.string.notifications_penaltis, "jogo", game);
            com.google.firebase.messaging.FirebaseMessaging.getInstance().unsubscribeFromTopic(firebaseTopic);
        }

    }

    /**
     * Attached to "refresh" by the auth listener for a signed-in user, and removed in onStop.
     */
    private com.google.firebase.database.ChildEventListener refreshListener;

    /**
     * Runs on sign-in state changes while registered, and does nothing while the fragment is
     * detached. For a signed-in user it sets the empty text and reattaches the refresh listener.
     * After sign-out it clears the list adapter so that no games remain on screen.
     */
    private FirebaseAuth.AuthStateListener authListener = new FirebaseAuth.AuthStateListener() {

        @Override
        public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
            FirebaseUser user = firebaseAuth.getCurrentUser();
            if (isAdded()) {
                if (user != null) {
                    emptyText.setText(getResources().getString(R.string.msg_no_games));
                    // Only the onChildChanged callback below reloads the games; the other
                    // callbacks do nothing. The one attached by an earlier call is removed first.
                    if (refreshListener != null) {
                        FirebaseDatabase.getInstance().getReference().child("refresh").removeEventListener(refreshListener);
                    }
                    // The returned listener is kept so that onStop and the next sign-in can detach
                    // it.
                    refreshListener = FirebaseDatabase.getInstance().getReference().child("refresh").addChildEventListener(new com.google.firebase.database.ChildEventListener() {
                        @Override
                        public void onChildAdded(com.google.firebase.database.DataSnapshot dataSnapshot, String s) {

                        }

                        @Override
                        public void onChildChanged(com.google.firebase.database.DataSnapshot dataSnapshot, String s) {
                            loadGames(true);
                        }

                        @Override
                        public void onChildMoved(com.google.firebase.database.DataSnapshot dataSnapshot, String s) {

                        }

                        @Override
                        public void onChildRemoved(com.google.firebase.database.DataSnapshot dataSnapshot) {

                        }

                        @Override
                        public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                        }
                    });
                } else {
                    // A null adapter empties the list, so its empty view shows.
                    parentAdapter = null;
                    mListView.setAdapter(parentAdapter);
                }
            }
        }
    };
}
