/*
 * Shows the signed-in user's followed teams, fetched from the API by user id, and mirrors them
 * into the local MyTeams content-provider table. From that list the user can remove some teams in
 * a multi-choice action mode, or remove all of them from the options menu. Removal unsubscribes
 * the removed teams' push topics and deletes their local rows. It then re-subscribes the remaining
 * ids and posts them with the user id through subscribeTeams and syncTeamsToServer, and a
 * successful post reloads the list. The loaded teams, the checked ids in selectedTeams and the
 * shared progressDialog tie these steps together. An auth listener resets the empty text on
 * sign-in and drops the adapter on sign-out.
 */
package br.com.dortedor.PlacarFI.myteams;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.dortedor.PlacarFI.R;
import br.com.dortedor.PlacarFI.api.ApiService;
import br.com.dortedor.PlacarFI.data.PlacarFIContract;
import br.com.dortedor.PlacarFI.model.ClubSummary;
import br.com.dortedor.PlacarFI.model.GoalsContainer;
import br.com.dortedor.PlacarFI.sync.SyncAdapter;
import br.com.dortedor.PlacarFI.utils.PreferencesHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import retrofit2.Response;
import retrofit2.Retrofit;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class MyTeamsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.table_my_teams)
    ListView mListView;

    @BindView(R.id.empty_my_teams)
    ViewStub emptyView;

    @BindView(R.id.swipe_refresh_my_teams)
    SwipeRefreshLayout swipeRefreshLayout;

    private FirebaseAuth auth;
    /**
     * While false, an empty response writes the no-teams message into emptyText before showing it;
     * it is reset to false in initViews.
     */
    private boolean loading = false;
    private TextView emptyText;
    /**
     * The list from the last successful load; removeSelectedTeams and removeAllTeams take their
     * team ids from it, so they act on what the server last returned.
     */
    private List<ClubSummary> teams = new ArrayList<>();
    /**
     * A lenient Gson lets the converter accept loosely formed JSON; it is the converter used by
     * the Retrofit client below.
     */
    Gson gson = new GsonBuilder()
            .setLenient()
            .create();
    /**
     * Built when the fields initialise, so each fragment instance has its own client pointed at
     * SyncAdapter.baseUrl.
     */
    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(SyncAdapter.baseUrl)
            .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson))
            .build();
    ApiService api = retrofit.create(ApiService.class);
    private TeamsAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Club ids checked in the action mode, added and removed as rows are toggled; reset after a
     * removal and whenever the action mode ends.
     */
    private List<String> selectedTeams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_my_teams, container, false);
        // Binding must come before initViews, which uses mListView, emptyView and
        // swipeRefreshLayout right away.
        ButterKnife.bind(this, root);
        initViews(root);
        return root;
    }

    /**
     * Resets per-view state, wires the empty view, pull-to-refresh and its scroll gating, then
     * starts the first load with the spinner shown.
     */
    private void initViews(final View root) {
        auth = FirebaseAuth.getInstance();
        loading = false;
        selectedTeams = new ArrayList<>();
        progressDialog = new ProgressDialog(getContext());

        // The ListView shows the stub whenever its adapter is empty or absent, as after sign-out
        // sets it to null.
        mListView.setEmptyView(emptyView);
        emptyText = root.findViewById(R.id.txt_my_teams_empty);
        // Hidden until a load returns an empty list.
        emptyText.setVisibility(View.GONE);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));

        // Pull-to-refresh is only allowed while the list is scrolled to the very top
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With no rows there is no child to measure, so the enabled state is left as it
                // was.
                if (mListView.getChildAt(0) == null) {
                    return;
                }
                // Example: first visible position 0 but scrolled so its top is -10 gives false and
                // disables the gesture; only position 0 with top 0 enables it.
                swipeRefreshLayout.setEnabled(mListView.getFirstVisiblePosition() == 0 &&
                        mListView.getChildAt(0).getTop() == 0);
            }
        });

        loadTeams(true);
    }

    /**
     * Without a signed-in user nothing happens, not even the spinner; showProgress only decides
     * whether the spinner starts before the request.
     */
    private void loadTeams(boolean showProgress) {
        if (auth.getCurrentUser() != null) {
            swipeRefreshLayout.setRefreshing(showProgress);
            api.getMyTeams(auth.getCurrentUser().getUid())
                    .enqueue(new retrofit2.Callback<GoalsContainer>() {
                @Override
                public void onResponse(retrofit2.Call<GoalsContainer> call, Response<GoalsContainer> response) {
                    // The response can arrive after detach, when getContext() is null.
                    if (getContext() == null) {
                        return;
                    }
                    // The spinner stays on while the response is applied and is turned off at the
                    // end of both branches.
                    swipeRefreshLayout.setRefreshing(true);
                    if (response.isSuccessful()) {
                        GoalsContainer goalsContainer = response.body();

                        // The body is used directly on success, and it replaces teams so later
                        // removals work from this list.
                        teams = goalsContainer.getTeams();

                        // A new adapter is set on each response, so the list always shows exactly
                        // the latest server data.
                        adapter = new TeamsAdapter(teams);
                        mListView.setAdapter(adapter);

                        int listSize = teams.size();
                        if (listSize > 0) {
                            Vector<ContentValues> teamsVector = new Vector<ContentValues>(listSize - 1);

                            for (ClubSummary team : teams) {
                                ContentValues teamValue = new ContentValues();

                                // The "id" column written here is what removeSelectedTeams matches
                                // with "id == ?".
                                teamValue.put("id", team.getClubId());
                                teamValue.put("name", team.getClubName());

                                teamsVector.add(teamValue);

                            }

                            // Replace the locally cached teams with the server's list
                            if (teamsVector.size() > 0) {
                                // All rows are deleted and the new ones bulk-inserted, so the
                                // table mirrors the server list; an empty server list leaves the
                                // table untouched and only shows the empty text.
                                if (getContext() != null) {
                                    getContext().getContentResolver().delete(
                                            PlacarFIContract.MyTeamsEntry.CONTENT_URI,
                                            null,
                                            null
                                    );
                                }

                                ContentValues[] teamsArray = new ContentValues[teamsVector.size()];
                                teamsVector.toArray(teamsArray);
                                if (getContext() != null) {
                                    getContext().getContentResolver().bulkInsert(PlacarFIContract.MyTeamsEntry.CONTENT_URI, teamsArray);
                                }
                            }
                        } else {
                            // Visibility is set even when loading is true, in which case the text
                            // keeps whatever it held before.
                            if (!loading) {
                                emptyText.setText(getResources().getString(R.string.msg_no_teams));
                            }
                            emptyText.setVisibility(View.VISIBLE);
                        }

                        // Choice mode and its listener are reinstalled after every successful
                        // load, whether the list is empty or not.
                        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
                        mListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                            @Override
                            public void onItemCheckedStateChanged(ActionMode mode, int position,
                                                                  long id, boolean checked) {
                                if (checked) {
                                    final ClubSummary team = (ClubSummary)mListView.getAdapter().getItem(position);
                                    // Ids come from the adapter item at the toggled position;
                                    // unchecking removes the first matching id from selectedTeams.
                                    selectedTeams.add(team.getClubId());
                                } else {
                                    final ClubSummary team = (ClubSummary)mListView.getAdapter().getItem(position);
                                    selectedTeams.remove(team.getClubId());
                                }

                                // The title uses the singular form for exactly one checked row and
                                // the plural form for more; with none checked it is left
                                // unchanged.
                                if (mListView.getCheckedItemCount() == 1) {
                                    mode.setTitle(mListView.getCheckedItemCount() + " selecionado");
                                } else if (mListView.getCheckedItemCount() > 1) {
                                    mode.setTitle(mListView.getCheckedItemCount() + " selecionados");
                                }
                            }

                            @Override
                            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                                mode.getMenuInflater().inflate(R.menu.action_remove, menu);
                                return true;
                            }

                            @Override
                            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                                // False tells the framework the menu was not changed.
                                return false;
                            }

                            @Override
                            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                                switch (item.getItemId()) {
                                    // The dialog opened here is closed either by the next
                                    // loadTeams response after a successful post or by a post
                                    // error.
                                    case R.id.action_remove_my_game:
                                        progressDialog.setMessage("Removendo...");
                                        progressDialog.show();
                                        removeSelectedTeams();
                                }

                                return true;
                            }

                            @Override
                            public void onDestroyActionMode(ActionMode mode) {
                                // Clears the selection when the mode closes, including after a
                                // removal, which has already reset it.
                                selectedTeams = new ArrayList<String>();
                            }
                        });

                        // Closes any removal dialog, since a successful post reaches here through
                        // loadTeams.
                        progressDialog.cancel();
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        progressDialog.cancel();
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(getContext(), R.string.msg_error_internet, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<GoalsContainer> call, Throwable t) {
                    // Only the UI reset and error toast depend on being attached; with no context
                    // nothing is done.
                    if (getContext() != null) {
                        progressDialog.cancel();
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(getContext(), R.string.msg_error_internet, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Subscribes each given id to the enabled notification topics, then sends the same ids to the
     * server; callers pass the ids that remain after a removal.
     */
    private void subscribeTeams(List<String> selectedTeams) {
        Context context = getContext();
        for (String teamId : selectedTeams) {
            subscribeNotifications(context, teamId);
        }

        syncTeamsToServer(selectedTeams);
    }

    /**
     * Wraps the user id the same way toRequestBodies wraps each team id.
     */
    private RequestBody toRequestBody(String userKey) {
        // A form-encoded part with the raw id string, the same shape each team id gets below.
        return RequestBody.create(MultipartBody.FORM, userKey);
    }

    /**
     * One part per id, in list order; an empty list yields no parts, which removeAllTeams relies
     * on to send only the user id.
     */
    private List<RequestBody> toRequestBodies(List<String> selectedTeams) {
        List<RequestBody> refs = new ArrayList<>();
        for (String teamId : selectedTeams) {
            refs.add(RequestBody.create(MultipartBody.FORM, teamId));
        }

        return refs;
    }

    private void syncTeamsToServer(List<String> selectedTeams) {
        // Requires a signed-in user: the uid is read without a null check.
        RequestBody ref = toRequestBody(auth.getCurrentUser().getUid());

        List<RequestBody> refs = toRequestBodies(selectedTeams);

        api.postMyTeams(ref, refs)
                .enqueue(new retrofit2.Callback<Object>() {
                    @Override
                    public void onResponse(retrofit2.Call<Object> call, Response<Object> response) {
                        // A reload happens only on a successful response. A failed HTTP status
                        // closes the dialog and shows the error, as a failure does.
                        if (response.isSuccessful()) {
                            // Reloading without forcing the spinner; that load's response cancels
                            // the removal dialog.
                            loadTeams(false);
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
     * Computes the remaining ids as all loaded ids minus the checked ones. Example: teams [a, b,
     * c] with b checked unsubscribes b, deletes its row, and posts and re-subscribes [a, c].
     */
    private void removeSelectedTeams() {
        List<String> allKeys = new ArrayList<>();

        for (ClubSummary team : teams) {
            allKeys.add(team.getClubId());
        }

        Context context = getContext();
        for (String teamId : selectedTeams) {
            unsubscribeNotifications(context, teamId);

            // List.remove(Object) drops only the first equal id.
            allKeys.remove(teamId);

            String[] selectionArgs = {teamId};
            String selectionClause = "id == ?";
            // Deletes the single local row whose id column equals this team id, passed as a
            // selection argument.
            getContext().getContentResolver().delete(
                    PlacarFIContract.MyTeamsEntry.CONTENT_URI,
                    selectionClause,
                    selectionArgs
            );
        }

        // Reset before the post so a stale selection is not reused.
        selectedTeams = new ArrayList<>();

        subscribeTeams(allKeys);
    }

    @Override
    public void onRefresh() {
        if (auth.getCurrentUser() != null) {
            // A user-pulled refresh reloads with the spinner on.
            loadTeams(true);
        }
    }

    /**
     * Adapter over the list it is given, which is the same list object as teams.
     */
    public class TeamsAdapter extends BaseAdapter {
        List<ClubSummary> items = new ArrayList<>();

        public TeamsAdapter(List<ClubSummary> itens) {
            // Keeps the caller's list reference rather than copying it.
            items = itens;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getTeam(position);
        }

        public ClubSummary getTeam(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports 0; the choice listener reads ids from getItem instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final View result;
            // A new row is inflated only when there is nothing to recycle; its holder is cached in
            // the tag so reused rows skip the lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.my_teams_item_main_list, parent, false);
                holder = new ViewHolder(convertView);
                result = convertView;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                result = convertView;
            }

            ClubSummary team = getTeam(position);
            holder.nameView.setText(team.getClubName());
            // The shield image address is built from the club id plus a fixed size segment, and
            // Glide loads it into the row's image view.
            Glide.with(getContext()).load("http://www.scores.example/Escudo/" + team.getClubId() + "/60x0")
                    .into(holder.shieldView);

            return result;
        }

        private class ViewHolder {
            public TextView nameView;
            public ImageView shieldView;

            public ViewHolder(View view) {
                nameView = view.findViewById(R.id.nome_time);
                shieldView = view.findViewById(R.id.escudo_time);

            }

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Any items already in the menu are removed; the add and remove items appear only when a
        // user is signed in.
        menu.clear();
        if (auth.getCurrentUser() != null) {
            inflater.inflate(R.menu.menu_teams_logged, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Remove-all leaves handled false, so its result comes from super.onOptionsItemSelected.
        boolean handled = false;

        if (item.getItemId() == R.id.action_add_teams) {
            Intent i = new Intent(getContext(), ChampionshipsMyTeams.class);
            startActivity(i);
            handled = true;
        } else if (item.getItemId() == R.id.action_remove_all_teams) {
            progressDialog.setMessage("Removendo...");
            progressDialog.show();
            removeAllTeams();
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Unsubscribes every loaded team, empties the local table and posts an empty id list; a
     * successful post then reloads the list.
     */
    private void removeAllTeams() {
        List<String> emptyList = new ArrayList<>();
        Context context = getContext();
        for (ClubSummary team : teams) {
            unsubscribeNotifications(context, team.getClubId());
        }

        clearTeamsTable();

        selectedTeams = new ArrayList<>();

        subscribeTeams(emptyList);
    }

    // Subscribes to the push topics of the team for every notification type enabled in the preferences
    private void subscribeNotifications(Context context, String teamId) {
        if (PreferencesHelper.isStartMatchNotificationEnabled(context)) {
            // Each topic name is the resource format string filled with "time" and the team id;
            // the same pattern repeats for every notification type.
            String topic = getResources().getString(R.string.notifications_start_match, "time", teamId);
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }

        if (PreferencesHelper.isEndFirstRoundNotificationEnabled(context)) {
            String topic = getResources().getString(R.string.notifications_end_first_round, "time", teamId);
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }

        if (PreferencesHelper.isStartSecondRoundNotificationEnabled(context)) {
            String topic = getResources().getString(R.string.notifications_start_second_round, "time", teamId);
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }

        if (PreferencesHelper.isEndGameNotificationEnabled(context)) {
            String topic = getResources().getString(R.string.notifications_end_game, "time", teamId);
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }

        if (PreferencesHelper.isExtraTimeNotificationEnabled(context)) {
            String topic = getResources().getString(R.string.notifications_start_end_prorrogacao, "time", teamId);
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }

        if (PreferencesHelper.isGoalsNotificationEnabled(context)) {
            String topic = getResources().getString(R.string.notifications_goals, "time", teamId);
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }

        if (PreferencesHelper.isPenaltiesNotificationEnabled(context)) {
            String topic = getResources().getString(R.string.notifications_penaltis, "time", teamId);
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }
    }

    /**
     * Mirrors subscribeNotifications, so only topics whose preference is enabled now are
     * unsubscribed.
     */
    private void unsubscribeNotifications(Context context, String teamId) {
        if (PreferencesHelper.isStartMatchNotificationEnabled(context)) {
            String topic = getResources().getString(R.string.notifications_start_match, "time", teamId);
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }

        if (PreferencesHelper.isEndFirstRoundNotificationEnabled(context)) {
            String topic = getResources().getString(R.string.notifications_end_first_round, "time", teamId);
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }

        if (PreferencesHelper.isStartSecondRoundNotificationEnabled(context)) {
            String topic = getResources().getString(R.string.notifications_start_second_round, "time", teamId);
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }

        if (PreferencesHelper.isEndGameNotificationEnabled(context)) {
            String topic = getResources().getString(R.string.notifications_end_game, "time", teamId);
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }

        if (PreferencesHelper.isExtraTimeNotificationEnabled(context)) {
            String topic = getResources().getString(R.string.notifications_start_end_prorrogacao, "time", teamId);
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }

        if (PreferencesHelper.isGoalsNotificationEnabled(context)) {
            String topic = getResources().getString(R.string.notifications_goals, "time", teamId);
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }

        if (PreferencesHelper.isPenaltiesNotificationEnabled(context)) {
            String topic = getResources().getString(R.string.notifications_penaltis, "time", teamId);
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }
    }

    private void clearTeamsTable() {
        // Deletes every row; needs an attached context.
        getContext().getContentResolver().delete(
                PlacarFIContract.MyTeamsEntry.CONTENT_URI,
                null,
                null
        );
    }

    /**
     * On sign-in resets and hides the empty text; on sign-out sets a null adapter so the ListView
     * falls back to its empty view. The isAdded check skips updates while detached.
     */
    private FirebaseAuth.AuthStateListener authListener  = new FirebaseAuth.AuthStateListener() {
        @Override
        public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
            FirebaseUser user = firebaseAuth.getCurrentUser();

            if (isAdded()) {
                if (user != null) {
                    emptyText.setText(getResources().getString(R.string.msg_no_teams));
                    emptyText.setVisibility(View.GONE);
                } else {
                    adapter = null;
                    mListView.setAdapter(adapter);
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and in onStart, and removed in both onPause and onStop.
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

}
