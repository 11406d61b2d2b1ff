/*
 * Lets the signed-in user pick favorite teams of one championship from a grid and stores them both
 * locally and on the server. The championship id from the arguments drives an API call, and the
 * first meus_times entry of its response fills the grid. Checks made in the grid's multi-select
 * action mode collect club ids, capped together with the already saved teams by a resource
 * maximum. Confirming inserts each id into the local teams table, subscribes it to notification
 * topics and sets addRequested, so a later finished cursor load posts every saved id with the
 * user's uid. A successful post opens the favorites screen in a fresh task.
 */
package br.com.dortedor.PlacarFI.myteams;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.dortedor.PlacarFI.R;
import br.com.dortedor.PlacarFI.api.ApiService;
import br.com.dortedor.PlacarFI.data.PlacarFIContract;
import br.com.dortedor.PlacarFI.model.ClubRef;
import br.com.dortedor.PlacarFI.mygames.FavoritesActivity;
import br.com.dortedor.PlacarFI.sync.SyncAdapter;
import br.com.dortedor.PlacarFI.utils.AppConfig;
import br.com.dortedor.PlacarFI.utils.PreferencesHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SelectTeamsActivityFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private final String logTag = SelectTeamsActivityFragment.class.getSimpleName();
    private GridView teamsGrid;
    /**
     * Club ids checked during the current action mode. The list is replaced by an empty one when
     * the mode ends and after its ids are stored.
     */
    private List<String> selectedTeams;
    /**
     * Club ids read from column 1 of the local teams table by onLoadFinished. It stays null until
     * the first load finishes, and the selection limit counts its size.
     */
    private List<String> savedTeams;
    private List<ClubRef> teams = new ArrayList<>();
    private FirebaseAuth auth;
    private FirebaseAuth.AuthStateListener authListener;
    private ProgressDialog progressDialog;
    /**
     * While true, each finished cursor load posts the full saved list to the server. Only a
     * successful post clears it.
     */
    private boolean addRequested;
    /**
     * Lenient parsing lets the Retrofit converter accept JSON that a strict Gson reader would
     * reject.
     */
    Gson gson = new GsonBuilder()
            .setLenient()
            .create();

    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(SyncAdapter.baseUrl)
            .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson))
            .build();

    /**
     * Field initializers run in declaration order, so gson and retrofit already exist when this
     * client is created.
     */
    ApiService api = retrofit.create(ApiService.class);


    public SelectTeamsActivityFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addRequested = false;

        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clearing first drops items already in the menu, so only this fragment's items show.
        menu.clear();
        inflater.inflate(R.menu.menu_select_teams, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_info:
                // This is the same integer resource that the selection listener enforces, so the
                // dialog text matches the real limit.
                int maxFavoritedTeams = getResources().getInteger(R.integer.maxSizeFavoritesTeams);
                new AlertDialog.Builder(getContext())
                        .setMessage("Você pode selecionar até " + maxFavoritedTeams + " times para acompanhar.")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int whichButton){}}).show();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_teams, container, false);

        initViews(view);

        return view;
    }

    private void initViews(View view) {
        addRequested = false;
        // The selection starts empty each time the view is built, together with the add flag
        // above.
        selectedTeams = new ArrayList<>();
        auth = FirebaseAuth.getInstance();

        progressDialog = new ProgressDialog(getContext());

        Bundle arguments = getArguments();
        // Without arguments no request is made and the grid never gets an adapter.
        if (arguments != null) {
            loadChampionshipTeams(arguments);
        }

        teamsGrid = view.findViewById(R.id.list_teams);

        // The listener ignores every auth change. The lifecycle methods below add and remove it.
        authListener = new FirebaseAuth.AuthStateListener() {
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {}
        };
    }

    private void loadChampionshipTeams(Bundle arguments) {
        // A missing championship argument falls back to an empty id, and the request is still sent
        // with it.
        String championshipId = arguments.getString("championship", "");

        api.getMyTeamsByYear(championshipId).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // isAdded keeps the callback from touching resources and views after the fragment
                // has left its activity.
                if (response.isSuccessful() && SelectTeamsActivityFragment.this.isAdded()) {
                    JsonObject body = response.body();

                    // Expects body._embedded.meus_times to be an array whose first element is
                    // itself the list of clubs. A missing key or an empty array throws in these
                    // lines.
                    JsonObject embedded = body.getAsJsonObject("_embedded");
                    JsonArray meusTimes = embedded.getAsJsonArray("meus_times");

                    Type listType = new TypeToken<ArrayList<ClubRef>>(){}.getType();
                    // This parse uses a default Gson, not the lenient one. The result replaces the
                    // teams field before it backs the new adapter.
                    teams = new Gson().fromJson(meusTimes.get(0), listType);
                    TeamsAdapter teamsAdapter = new TeamsAdapter(getContext(), teams);

                    teamsGrid.setAdapter(teamsAdapter);

                    // Modal multi-choice starts an action mode on the first long press and routes
                    // every check change through the listener below.
                    teamsGrid.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);

                    teamsGrid.setMultiChoiceModeListener(new GridView.MultiChoiceModeListener() {
                        @Override
                        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                            int maxFavoritedTeams = getResources().getInteger(R.integer.maxSizeFavoritesTeams);
                            // Teams already stored plus the ones checked in this action mode
                            int checkedTeams = teamsGrid.getCheckedItemCount() + savedTeams.size();

                            // Worked example with a limit of 5. With 5 teams saved, any check ends
                            // the mode at once. With 3 saved, two checks give 2 + 3 = 5 and are
                            // kept. A third check gives 6 and falls to the last branch.
                            if (savedTeams.size() == maxFavoritedTeams){
                                Toast.makeText(SelectTeamsActivityFragment.this.getContext(), "Limite de times atingido", Toast.LENGTH_SHORT).show();
                                mode.finish();
                            }
                            else if (checkedTeams <= maxFavoritedTeams) {
                                // Teams are tracked by club id, fetched through the adapter at the
                                // changed position. Unchecking removes the first equal id.
                                if (checked) {
                                    ClubRef selectedTeam = (ClubRef) teamsGrid.getAdapter().getItem(position);
                                    selectedTeams.add(selectedTeam.getClubId());
                                } else {
                                    ClubRef unselectedTeam = (ClubRef) teamsGrid.getAdapter().getItem(position);
                                    selectedTeams.remove(unselectedTeam.getClubId());
                                }

                                // With zero checks neither branch runs, so the mode keeps its
                                // previous title and subtitle.
                                if (teamsGrid.getCheckedItemCount() == 1) {
                                    mode.setTitle(teamsGrid.getCheckedItemCount() + " selecionado");
                                    mode.setSubtitle((teamsGrid.getCheckedItemCount() + savedTeams.size()) + " no total");
                                } else if (teamsGrid.getCheckedItemCount() > 1) {
                                    mode.setTitle(teamsGrid.getCheckedItemCount() + " selecionados");
                                    mode.setSubtitle((teamsGrid.getCheckedItemCount() + savedTeams.size()) + " no total");
                                }
                            } else {
                                // Over the limit: undo the check
                                teamsGrid.setItemChecked(position, false);
                                // setItemChecked re-enters this callback with checked set to
                                // false. That pass counts one less, lands in the middle branch and
                                // removes an id that was never added, so the list is unchanged.
                                // This subtitle then overwrites the total that pass wrote.
                                if (teamsGrid.getCheckedItemCount() == 1) {
                                    mode.setTitle(teamsGrid.getCheckedItemCount() + " selecionado");
                                    mode.setSubtitle("Limite de times atingido");
                                } else if (teamsGrid.getCheckedItemCount() > 1) {
                                    mode.setTitle(teamsGrid.getCheckedItemCount() + " selecionados");
                                    mode.setSubtitle("Limite de times atingido");
                                }
                            }
                        }

                        @Override
                        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                            // Adds the confirm item that onActionItemClicked handles.
                            mode.getMenuInflater().inflate(R.menu.action_add, menu);
                            return true;
                        }

                        @Override
                        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                            // Returning false means the menu is left as created.
                            return false;
                        }

                        @Override
                        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

                            switch (item.getItemId()) {
                                case R.id.action_add_finish:
                                    // Stores and subscribes first, then sets the flag that makes a
                                    // later finished cursor load post the list.
                                    saveSelectedTeams();
                                    addRequested = true;
                                    break;
                            }

                            // Returning false marks the click as unhandled. This handler does not
                            // finish the action mode.
                            return false;
                        }

                        @Override
                        public void onDestroyActionMode(ActionMode mode) {
                            // Ids that were checked but never confirmed are dropped when the mode
                            // closes.
                            selectedTeams = new ArrayList<>();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // getContext is null once the fragment is detached, so the toast shows only while
                // it is attached.
                if (SelectTeamsActivityFragment.this.getContext() != null)
                    Toast.makeText(SelectTeamsActivityFragment.this.getContext(), R.string.msg_error_internet, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Wraps a string as a form part body so Retrofit can send it as a multipart field.
     */
    private RequestBody toRequestBody(String value) {
        return RequestBody.create(MultipartBody.FORM, value);
    }

    /**
     * Builds one part body per id, in list order. An empty list gives no parts.
     */
    private List<RequestBody> toRequestBodies(List<String> values) {
        List<RequestBody> bodies = new ArrayList<>();

        for (String value : values) {
            bodies.add(RequestBody.create(MultipartBody.FORM, value));
        }

        return bodies;
    }

    private void saveTeams(List<String> values) {
        // Requires a signed-in user. getCurrentUser returns null otherwise, and this line throws.
        RequestBody idUser = toRequestBody(auth.getCurrentUser().getUid());
        List<RequestBody> teamIds = toRequestBodies(values);
        progressDialog.setMessage("Adicionando...");
        // The dialog stays up until one of the callbacks cancels it.
        progressDialog.show();

        api.postMyTeams(idUser, teamIds).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                SelectTeamsActivityFragment.this.progressDialog.cancel();

                // If response.isSuccessful() is false, addRequested stays set, so the next cursor
                // load posts the list again.
                if (response.isSuccessful()) {
                    addRequested = false;

                    // Resets the first-run preference before leaving this screen.
                    PreferencesHelper.resetBoolean(SelectTeamsActivityFragment.this.getContext(), SelectTeamsActivityFragment.this.getContext().getString(R.string.pref_first_run_key));
                    Intent intent = new Intent(SelectTeamsActivityFragment.this.getContext().getApplicationContext(), FavoritesActivity.class);
                    intent.putExtra("tabNum", 0);
                    // NEW_TASK with CLEAR_TASK starts FavoritesActivity as the root of a new task,
                    // which removes this screen from the back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // While detached, the dialog is left showing and no toast appears.
                if(SelectTeamsActivityFragment.this.getContext() != null) {
                    SelectTeamsActivityFragment.this.progressDialog.cancel();
                    Toast.makeText(SelectTeamsActivityFragment.this.getContext(), R.string.msg_error_internet, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void saveSelectedTeams() {
        Context context = getContext();
        // Each checked id gets its topic subscriptions and a new row in the local teams table that
        // holds only the id column.
        for (String selectedTeam : selectedTeams) {
            subscribeToTeamNotifications(context, selectedTeam);

            ContentValues team = new ContentValues();
            team.put("id", selectedTeam);

            getContext().getContentResolver().insert(PlacarFIContract.MyTeamsEntry.CONTENT_URI, team);
        }
        // Clearing stops a later confirmation in the same mode from storing these ids again.
        selectedTeams = new ArrayList<>();

        // Reloading the saved list lets onLoadFinished see the inserted rows.
        restartLoader();
    }

    private void restartLoader() {
        // Uses initLoader with id 0, as onActivityCreated does. When that loader already exists,
        // the manager keeps it and does not call onCreateLoader again.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the load of saved teams. Its first result fills savedTeams, which the selection
        // limit reads.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The current time serves as the id in the URI, so each newly created loader queries a
        // different URI.
        Uri teamsByIdUri = PlacarFIContract.MyTeamsEntry.buildUriWithId(System.currentTimeMillis());

        return new CursorLoader(getContext(),
                teamsByIdUri,
                AppConfig.teamsColumns,
                null,
                null,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        savedTeams = new ArrayList<>();
        // moveToFirst returns false on an empty cursor, and the count loop then runs zero times,
        // leaving savedTeams empty. Column 1 supplies the ids that the limit counts and that
        // saveTeams posts.
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            savedTeams.add(cursor.getString(1));
            cursor.moveToNext();
        }

        // After new teams were stored locally, send the whole list to the server
        if(addRequested)
            saveTeams(savedTeams);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Subscribes to up to seven topics for the team, one for each enabled notification preference.
     * Each topic name comes from a format string filled with "time" and the team id.
     */
    private void subscribeToTeamNotifications(Context context, String teamId) {
        if (PreferencesHelper.isStartMatchNotificationEnabled(context)) {
            String topicBeginPartida = getResources().getString(R.string.notifications_start_match, "time", teamId);
            FirebaseMessaging.getInstance().subscribeToTopic(topicBeginPartida);
        }
        if (PreferencesHelper.isEndFirstRoundNotificationEnabled(context)) {
            String topicEndPrimeiroTempo = getResources().getString(R.string.notifications_end_first_round, "time", teamId);
            FirebaseMessaging.getInstance().subscribeToTopic(topicEndPrimeiroTempo);
        }
        if (PreferencesHelper.isStartSecondRoundNotificationEnabled(context)) {
            String topicBeginSegundoTempo = getResources().getString(R.string.notifications_start_second_round, "time", teamId);
            FirebaseMessaging.getInstance().subscribeToTopic(topicBeginSegundoTempo);
        }
        if(PreferencesHelper.isEndGameNotificationEnabled(context)) {
            String topicEndPartida = getResources().getString(R.string.notifications_end_game, "time", teamId);
            FirebaseMessaging.getInstance().subscribeToTopic(topicEndPartida);
        }
        if(PreferencesHelper.isExtraTimeNotificationEnabled(context)) {
            String topicProrrogacao = getResources().getString(R.string.notifications_start_end_prorrogacao, "time", teamId);
            FirebaseMessaging.getInstance().subscribeToTopic(topicProrrogacao);
        }
        if(PreferencesHelper.isGoalsNotificationEnabled(context)) {
            String topicGols = getResources().getString(R.string.notifications_goals, "time", teamId);
            FirebaseMessaging.getInstance().subscribeToTopic(topicGols);
        }
        if(PreferencesHelper.isPenaltiesNotificationEnabled(context)) {
            String topicPenaltis = getResources().getString(R.string.notifications_penaltis, "time", teamId);
            FirebaseMessaging.getInstance().subscribeToTopic(topicPenaltis);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause removes the listener added here, and onStop the one added in onStart.
        auth.addAuthStateListener(authListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (authListener != null) {
            auth.removeAuthStateListener(authListener);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (authListener != null) {
            auth.removeAuthStateListener(authListener);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        auth.addAuthStateListener(authListener);
    }

    class TeamsAdapter extends BaseAdapter {
        /**
         * Replaced by the list passed to the constructor. getCount and getTeam read it by
         * position.
         */
        List<ClubRef> teams = new ArrayList<>();
        Context context;
        LayoutInflater inflater;

        @Override
        public Object getItem(int position) {
            return getTeam(position);
        }

        TeamsAdapter(Context context, List<ClubRef> teams) {
            this.teams = teams;
            this.context = context;
            // Inflation uses the fragment's context, while Glide uses the context passed in.
            inflater = (LayoutInflater.from(SelectTeamsActivityFragment.this.getContext()));
        }

        @Override
        public int getCount() {
            return teams.size();
        }

        public ClubRef getTeam(int position) {
            return teams.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every position reports id 0. The choice listener finds teams through
            // getItem(position) instead.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            TeamViewHolder holder;

            // A null view is inflated and given a holder. A recycled view reuses its tag, so the
            // id lookups happen once per view.
            if (view == null) {
                view =inflater.inflate(R.layout.team_item, parent, false);
                holder = new TeamViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (TeamViewHolder) view.getTag();
            }

            ClubRef item = getTeam(position);

            holder.nameView.setText(item.getClubName());

            // The crest URL is built from the club id, so every cell with the same club loads the
            // same image.
            String shieldUrl =  "http://www.crests.example/Escudo/" + item.getClubId() + "/60x0";
            // Glide replaces any earlier request for the same ImageView, so a recycled cell shows
            // the crest for its new position.
            Glide
                    .with(context)
                    .load(shieldUrl)
                    .into(holder.shieldView);

            return view;
        }

        /**
         * Caches the name and crest views of one grid cell.
         */
        private class TeamViewHolder {
            TextView nameView;
            ImageView shieldView;

            TeamViewHolder(View view) {
                nameView = view.findViewById(R.id.nome_time);
                shieldView = view.findViewById(R.id.escudo_time);
            }
        }
    }
}
