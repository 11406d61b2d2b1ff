/*
 * Shows today's games for the stored championship as a four-level expandable list (championship,
 * phase, round, game with its goals). The list is rebuilt from the scores API on start, on swipe,
 * from the refresh menu item and on each change under the refresh node in Firebase Realtime
 * Database. Signed-in users get a per-user goal-sound flag, read and written through goalSoundRef.
 * A long press on a game opens a dialog with news links and, when signed in, a save action that
 * stores the game locally, may schedule a reminder alarm 30 minutes before kick-off and uploads
 * the full favorite list. Database listeners are attached from the auth callback and removed in
 * onPause.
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
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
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
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.dortedor.PlacarFI.NotificationPublisher;
import br.com.dortedor.PlacarFI.R;
import br.com.dortedor.PlacarFI.api.ApiService;
import br.com.dortedor.PlacarFI.championship.ChampionshipActivity;
import br.com.dortedor.PlacarFI.data.PlacarFIContract;
import br.com.dortedor.PlacarFI.model.ChampionshipInfo;
import br.com.dortedor.PlacarFI.model.ClubInfo;
import br.com.dortedor.PlacarFI.model.Goal;
import br.com.dortedor.PlacarFI.model.Group;
import br.com.dortedor.PlacarFI.model.MatchResult;
import br.com.dortedor.PlacarFI.model.StepsWrapper;
import br.com.dortedor.PlacarFI.model.Step;
import br.com.dortedor.PlacarFI.model.StringHolder;
import br.com.dortedor.PlacarFI.model.TableWrapper;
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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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

public class GamesFragmentToday extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener {

    private final String logTag = GamesFragmentToday.class.getSimpleName();
    /**
     * First visible list position from the last scroll-state change. -1 means none has been
     * recorded, so a reload skips setSelection.
     */
    private int scrollPosition = -1;
    /**
     * Ids of games whose goal list the user has opened. Game rows are rebuilt on every
     * getChildView and every reload, so ThirdLevelAdapter re-expands a row whose id is here.
     * Expanding adds an id once, and collapsing removes it.
     */
    private List<String> expandedGames = new ArrayList<>();

    /**
     * Replaced with fresh instances on each successful load. A ParentLevel keeps references to the
     * pair that existed when it was built.
     */
    private List<StringHolder> championships = new ArrayList<>();
    private HashMap<StringHolder, List<Group>> phasesByChampionship = new HashMap<>();

    private FirebaseAuth firebaseAuth;
    private FirebaseAuth.AuthStateListener authListener;
    private FirebaseDatabase database;
    private FirebaseUser currentUser;
    private DatabaseReference refreshRef;
    /**
     * Set only by subscribeToUser, so attachListeners needs the auth callback to have run with a
     * signed-in user first.
     */
    private DatabaseReference goalSoundRef;

    /**
     * Null means not attached. attachListeners creates and registers a listener only when its
     * field is null, and detachListeners removes and nulls it, so both can be called repeatedly
     * without stacking listeners.
     */
    private ChildEventListener refreshListener;
    private ValueEventListener soundListener;

    private Menu menu;
    private TextView emptyText;
    private ParentLevel parentAdapter;
    /**
     * Static, so it is shared by every instance of this fragment and survives the fragment being
     * recreated within the process. It drives both the menu icon and whether loadGames plays the
     * goal sound.
     */
    private static boolean soundEnabled = false;

    @BindView(R.id.table_my_games) ExpandableListView mListView;
    @BindView(R.id.swipe_refresh_my_games) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.empty_games_today) ViewStub emptyView;

    /**
     * Holds the game queued by the latest long press. saveGamesToFavorites reads it and then
     * empties it.
     */
    private List<ClubInfo> favoriteGames;
    /**
     * Shown by saveGamesToFavorites and cancelled from uploadFavorites' callbacks.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        firebaseAuth = FirebaseAuth.getInstance();
        database = FirebaseDatabase.getInstance();
        // Only children changing under this node trigger a reload; see attachListeners.
        refreshRef = database.getReference().child("refresh");

        // Shows the score-message dialog on each creation while the preference allows it.
        if (PreferencesHelper.isScoreMessageEnabled(getContext())) {
            showScoreMessage();
        }

        setHasOptionsMenu(true);
        // Firebase calls this on registration with the current state and again on each sign-in or
        // sign-out. A user subscribes to that user's sound flag, and no user detaches both
        // database listeners.
        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                currentUser = firebaseAuth.getCurrentUser();
                if (currentUser != null) {
                    subscribeToUser(currentUser);
                } else {
                    onSignedOut();
                }
            }
        };
    }

    /**
     * Inflates a custom dialog body holding a message and a checkbox. Stored state changes only
     * when OK is pressed with the box checked, which calls resetBoolean on the score-message
     * preference key. Otherwise the preference is left as it was.
     */
    private void showScoreMessage() {
        LayoutInflater layoutInflaterAndroid = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflaterAndroid.inflate(R.layout.message_elements, null, false);
        final TextView text = layout.findViewById(R.id.txt_msg_alert);
        text.setText(getResources().getString(R.string.msg_score));
        final CheckBox checkBox = layout.findViewById(R.id.chbx_message_placar);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setView(layout)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(DialogInterface dialog, int whichButton) {

                        if (checkBox.isChecked()) {
                            PreferencesHelper.resetBoolean(getContext(),
                                    getContext().getString(R.string.pref_msg_score_key));
                        }
                    }
                });
        builder.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // authListener is handed to firebaseAuth here and again in onStart, so it is removed first
        // and onPause's remove leaves none registered. The null checks in attachListeners keep
        // repeated callbacks from adding a second listener.
        firebaseAuth.removeAuthStateListener(authListener);
        firebaseAuth.addAuthStateListener(authListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        firebaseAuth.addAuthStateListener(authListener);
        // The indicator is turned on before the request. loadGames' response callback, or its
        // failure callback while the fragment is attached, turns it off.
        swipeRefreshLayout.setRefreshing(true);
        loadGames();
    }

    @Override
    public void onPause() {
        super.onPause();
        // authListener is set in onCreate, so this check holds once the fragment was created.
        // Detaching also resets lastGoalCount, so the first load after coming back never plays the
        // goal sound.
        if (authListener != null) {
            firebaseAuth.removeAuthStateListener(authListener);
            detachListeners();
        }
    }

    /**
     * Must run after goalSoundRef is set, which subscribeToUser does just before calling this
     * method.
     */
    private void attachListeners() {

        if (refreshListener == null) {
            // Only onChildChanged acts: any child of the refresh node changing value starts a full
            // reload. Added, removed and moved children are ignored.
            refreshListener = new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                    loadGames();
                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {

                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            };
            refreshRef.addChildEventListener(refreshListener);
        }

        if (soundListener == null) {
            soundListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // A missing node leaves soundEnabled as it was. A present value is cast to
                    // boolean, so a value of another type stored there throws ClassCastException.
                    if (dataSnapshot.getValue() != null) {
                        soundEnabled = (boolean) dataSnapshot.getValue();

                        // The menu exists only after onCreateOptionsMenu runs. Item index 2 is the
                        // sound action, whose title and icon mirror the flag.
                        if (menu != null && menu.size() > 2) {
                            if (soundEnabled) {
                                menu.getItem(2).setTitle(getResources().getString(R.string.volume_info_enabled));
                                menu.getItem(2).setIcon(getResources().getDrawable(R.drawable.ic_volume_on_white_24dp));
                            } else {
                                menu.getItem(2).setTitle(getResources().getString(R.string.volume_info_disabled));
                                menu.getItem(2).setIcon(getResources().getDrawable(R.drawable.ic_volume_off_white_24dp));
                            }
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            };
            goalSoundRef.addValueEventListener(soundListener);
        }
    }

    /**
     * A listener that is already null is skipped, so both sign-out and onPause can call this in
     * any order.
     */
    private void detachListeners() {
        if (refreshListener != null) {
            refreshRef.removeEventListener(refreshListener);
            refreshListener = null;
        }
        if (soundListener != null) {
            goalSoundRef.removeEventListener(soundListener);
            soundListener = null;
        }

        // Resets the baseline so the next load only records a count. loadGames plays the sound
        // only when lastGoalCount is non-zero and goalCount exceeds it.
        lastGoalCount = 0;
    }

    /**
     * Writes the flag to the user's node, and the soundListener then receives the same value back
     * and updates the menu. Without a user nothing is stored, and the toggle lives only in the
     * static field.
     */
    private void saveSoundPreference(boolean enable) {
        if (currentUser != null) {
            goalSoundRef.setValue(Boolean.valueOf(enable));
        }
    }

    private void subscribeToUser(FirebaseUser currentUser) {
        // The node is keyed by the value of currentUser.getUid() and holds the goal-sound flag under
        // notifications.
        goalSoundRef = database.getReference().child("users").child(currentUser.getUid())
                .child("notifications").child("notifications_goal_sounds");
        attachListeners();
    }

    private void onSignedOut() {
        detachListeners();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
            this.menu = menu;
            menu.clear();
            menuInflater.inflate(R.menu.menu_placar, this.menu);

            // Assumes menu_placar has at least three items. Index 2 is set from the static flag so
            // that a recreated menu matches the last known state.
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
        boolean handleAction = false;

        if (item.getItemId() == R.id.action_refresh) {
            swipeRefreshLayout.setRefreshing(true);
            loadGames();
            handleAction = false;
        } else if (item.getItemId() == R.id.action_championships) {
            Intent intent = new Intent(getContext(), ChampionshipActivity.class);
            startActivity(intent);
            handleAction = true;
        } else if (item.getItemId() == R.id.action_sound) {

            // Flips the static flag, updates item 2 and shows a toast, then persists the new
            // value. When signed out, saveSoundPreference skips the write.
            if (soundEnabled) {
                menu.getItem(2).setTitle(getResources().getString(R.string.volume_info_disabled));
                menu.getItem(2).setIcon(getResources().getDrawable(R.drawable.ic_volume_off_white_24dp));
                Toast.makeText(getContext(), getResources().getString(R.string.sound_notification_disabled), Toast.LENGTH_LONG).show();
                soundEnabled = false;
            } else {
                menu.getItem(2).setTitle(getResources().getString(R.string.volume_info_enabled));
                soundEnabled = true;
                menu.getItem(2).setIcon(getResources().getDrawable(R.drawable.ic_volume_on_white_24dp));
                Toast.makeText(getContext(), getResources().getString(R.string.sound_notification_enabled), Toast.LENGTH_LONG).show();
            }
            saveSoundPreference(soundEnabled);
            handleAction = true;
        } else  {
            handleAction = true;
        }
        return handleAction;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                             Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_games_today, viewGroup, false);

        // Binding must come before setupViews, which uses mListView, swipeRefreshLayout and
        // emptyView.
        ButterKnife.bind(this, view);
        setupViews(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onStart also calls loadGames, so a first start sends two requests, and each response
        // replaces the adapter set by the one before it.
        loadGames();
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        loadGames();
    }

    private void setupViews(View view) {
        favoriteGames = new ArrayList<>();
        // Zero marks that there is no baseline yet, so the first load after the view is created
        // stays silent.
        lastGoalCount = 0;

        // The list switches this stub's visibility with adapter emptiness. emptyText starts hidden
        // until loadGames decides whether to show the no-games message.
        mListView.setEmptyView(emptyView);
        emptyText = view.findViewById(R.id.txt_games_today_empty);
        emptyText.setVisibility(View.GONE);

        progressDialog = new ProgressDialog(getContext());
        setHasOptionsMenu(true);
        // loadGames sends AppConfig.championshipKey to the API, so this must run before the first
        // load. onCreateView runs before onViewCreated and onStart.
        AppConfig.championshipKey = PreferencesHelper.getChampionship(getContext());

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));

        // Enables pull-to-refresh only when the first row sits at the very top, so a downward drag
        // inside the list scrolls it instead of refreshing. loadGames later replaces this listener
        // with one that also records the scroll position.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (mListView.getChildAt(0) != null) {
                    swipeRefreshLayout.setEnabled(mListView.getFirstVisiblePosition() == 0 && mListView.getChildAt(0).getTop() == 0);
                }
            }
        });
    }

    /**
     * Reads getTime() by fixed positions: day 0-2, month 3-5, hour 6-8, minute 9-11. For
     * example, "25/12 16:00" gives 25 December at 16:00 of the current year. A non-numeric field
     * throws NumberFormatException.
     */
    private void scheduleGameReminder(ClubInfo game) {
        Date d = new Date();
        d.setDate(Integer.parseInt(game.getTime().substring(0,2)));
        d.setMonth(Integer.parseInt(game.getTime().substring(3,5)) - 1);
        // Date.getYear and setYear both count years since 1900, so the current year is copied
        // unchanged.
        d.setYear(Calendar.getInstance().getTime().getYear());
        d.setHours(Integer.parseInt(game.getTime().substring(6,8)));
        d.setMinutes(Integer.parseInt(game.getTime().substring(9,11)));
        d.setSeconds(0);

        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        // Reminder fires 30 minutes before kick-off
        long futureInMillis = cal.getTimeInMillis() - Calendar.getInstance().getTimeInMillis() - 1800000L;

        // For example, a kick-off 40 minutes away gives a 10-minute delay, while one 20 minutes
        // away gives a negative value and no reminder. A time already past also schedules nothing.
        if (futureInMillis > 0L) {
            String title = game.getHomeTeam() + " X " + game.getAwayTeam();
            scheduleNotification(buildNotification(title), futureInMillis);
        }
    }

    /**
     * Each call takes a random request code, so each game keeps its own PendingIntent and alarm.
     * The delay runs on the elapsed-realtime clock, so wall-clock changes
     * don't move it, and WAKEUP wakes the device.
     */
    private void scheduleNotification(Notification notification, long delay) {
        Intent notificationIntent = new Intent(getContext(), NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID_EXTRA, 1);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_EXTRA, notification);
        // AppConfig.generateRandomId must return a numeric string, otherwise parseInt throws
        // before anything is scheduled.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), Integer.parseInt(AppConfig.generateRandomId()), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        long futureInMillis = SystemClock.elapsedRealtime() + delay;
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
    }

    private Notification buildNotification(String title) {
        Notification.Builder builder = new Notification.Builder(getContext());
        builder.setContentTitle(title);
        builder.setContentText("30 minutos para o in\u00edcio da partida.");
        builder.setSmallIcon(R.drawable.ic_stat_fi);
        // Notification.Builder.build exists from API 16. On older versions this method returns
        // null, which scheduleNotification puts into the intent as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return builder.build();
        }
        return null;
    }

    /**
     * Top adapter: one group per championship, whose children are that championship's phases
     * (Group). Every child is drawn as a new WrapHeightParentListView holding a one-phase
     * SecondLevelAdapter, so nested lists are rebuilt on each getChildView and convertView is
     * never reused.
     */
    public class ParentLevel extends BaseExpandableListAdapter {

        /**
         * Rebound to the newest header row in each getGroupView, so it is only valid right after
         * that bind.
         */
        @BindView(R.id.my_games_championship_text) TextView headerText;

        private final List<StringHolder> championships;
        private final HashMap<StringHolder, List<Group>> phasesByChampionship;
        private final Context context;

        /**
         * Scratch fields overwritten by each getChildView or getGroupView call. phases and
         * phasesMap are nulled once the child adapter holds them.
         */
        private Group currentPhase;
        private StringHolder currentChampionship;
        private LayoutInflater inflater;

        private SecondLevelAdapter secondLevelAdapter;
        private WrapHeightParentListView championshipListView;
        private HashMap<Group, List<Step>> phasesMap;
        private List<Group> phases;

        public ParentLevel(Context context, List<StringHolder> championships,
                           HashMap<StringHolder, List<Group>> phasesByChampionship) {

            this.context = context;
            this.championships = championships;
            this.phasesByChampionship = phasesByChampionship;
        }

        @Override
        public Object getChild(int parentPosition, int childPosition) {
            // Throws NullPointerException if a championship has no entry in the map. loadGames
            // puts an entry for every championship it adds.
            return phasesByChampionship.get(championships.get(parentPosition)).get(childPosition);
        }

        @Override
        public long getChildId(int parentPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getChildrenCount(int parentPosition) {
            return phasesByChampionship.get(championships.get(parentPosition)).size();
        }

        @Override
        public int getGroupCount() {
            return championships.size();
        }

        @Override
        public Object getGroup(int parentPosition) {
            return championships.get(parentPosition);
        }

        @Override
        public long getGroupId(int parentPosition) {
            return parentPosition;
        }

        @Override public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int parentPosition, int childPosition) {
            return true;
        }

        @Override
        public View getChildView(int parentPosition, final int childPosition, boolean lastChild,
                                 View convertView, ViewGroup parent) {

            // Wraps the single phase in a one-entry list and map, so SecondLevelAdapter shows it
            // as its only group with the phase's stages as children.
            currentPhase = (Group) getChild(parentPosition, childPosition);

            phasesMap = new HashMap<>();
            phasesMap.put(currentPhase, currentPhase.getStages());

            phases = new ArrayList<>();
            phases.add(currentPhase);
            secondLevelAdapter = new SecondLevelAdapter(context, phases, phasesMap);

            championshipListView = new WrapHeightParentListView(context);
            championshipListView.setAdapter(secondLevelAdapter);
            championshipListView.setVerticalScrollBarEnabled(false);

            // Expands every group (here the one phase) so all rounds show without a tap. The click
            // listener below returns true so a tap cannot collapse it.
            for (int i = 0; i < secondLevelAdapter.getGroupCount(); i++)
                championshipListView.expandGroup(i);

            championshipListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                    return true;
                }
            });

            championshipListView.setGroupIndicator(null);

            // The child adapter keeps its own references, so nulling these fields only drops this
            // adapter's copies.
            phases = null;
            phasesMap = null;

            return championshipListView;
        }

        @Override
        public View getGroupView(int parentPosition, boolean isExpanded, View convertView,
                                 final ViewGroup parent) {

            currentChampionship = (StringHolder) getGroup(parentPosition);
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.my_games_championship, parent, false);
            // Binds this adapter's headerText to the new row before setting its text; otherwise
            // the field would still point to an older row.
            ButterKnife.bind(this, view);

            String title = currentChampionship.getValue();

            headerText.setText(title);

            return view;
        }
    }

    /**
     * Middle adapter for one phase. The group row is the phase header, and each child is a round
     * (Step) drawn as a new WrapHeightSecondListView over a one-round ThirdLevelAdapter.
     */
    public class SecondLevelAdapter extends BaseExpandableListAdapter {

        @BindView(R.id.my_games_round_text) TextView headerText;

        private final List<Group> phases;
        private final HashMap<Group, List<Step>> roundsByPhase;
        private final Context context;

        private Group currentPhase;
        private Step currentRound;
        private LayoutInflater inflater;

        private ThirdLevelAdapter thirdLevelAdapter;
        private WrapHeightSecondListView roundListView;
        private HashMap<Step, List<MatchResult>> roundsMap;
        private List<Step> rounds;

        public SecondLevelAdapter(Context context, List<Group> phases,
                                  HashMap<Group, List<Step>> roundsByPhase) {
            this.context = context;
            this.phases = phases;
            this.roundsByPhase = roundsByPhase;
        }

        @Override
        public Object getChild(int phasePosition, int childPosition) {
            return roundsByPhase.get(phases.get(phasePosition)).get(childPosition);
        }

        @Override
        public long getChildId(int phasePosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getChildrenCount(int phasePosition) {
            return roundsByPhase.get(phases.get(phasePosition)).size();
        }

        @Override
        public int getGroupCount() {
            return phases.size();
        }

        @Override
        public Object getGroup(int phasePosition) {
            return phases.get(phasePosition);
        }

        @Override
        public long getGroupId(int phasePosition) {
            return phasePosition;
        }

        @Override public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int phasePosition, int childPosition) {
            return true;
        }

        @Override
        public View getChildView(int phasePosition, final int childPosition, boolean lastChild,
                                 View convertView, ViewGroup parent) {

            // Uses the same single-item wrapping as ParentLevel: the round becomes the only group
            // of its own adapter, and the round's match list becomes its children.
            currentRound = (Step) getChild(phasePosition, childPosition);

            roundsMap = new HashMap<>();
            roundsMap.put(currentRound, currentRound.getItems());

            rounds = new ArrayList<>();
            rounds.add(currentRound);
            thirdLevelAdapter = new ThirdLevelAdapter(context, rounds, roundsMap);

            roundListView = new WrapHeightSecondListView(context);
            roundListView.setAdapter(thirdLevelAdapter);
            roundListView.setVerticalScrollBarEnabled(false);
            roundListView.setHorizontalScrollBarEnabled(false);

            for (int i = 0; i < thirdLevelAdapter.getGroupCount(); i++)
                roundListView.expandGroup(i);

            roundListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                    return true;
                }
            });

            roundListView.setGroupIndicator(null);

            rounds = null;
            roundsMap = null;

            return roundListView;
        }

        @Override
        public View getGroupView(int phasePosition, boolean isExpanded, View convertView,
                                 final ViewGroup parent) {

            currentPhase = (Group) getGroup(phasePosition);
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.my_games_round, parent, false);
            ButterKnife.bind(this, view);

            // A single-phase championship has its name and label blanked on the model itself. The
            // check below then hides the header, and later calls on the same Group see the blanks
            // and hide it directly.
            if (currentPhase.getName().equals("\u00danica") && currentPhase.getLabel().equals("\u00danico")) {
                //Campeonato de fase única
                currentPhase.setLabel("");
                currentPhase.setName("");
            }

            // Header rules by name and label: both blank hides it, and only one set shows that
            // one. A name of Fase de Grupos shows just the label, equal values show one copy, and
            // otherwise the header reads "name - label". For example, name Oitavas with label Ida
            // gives "Oitavas - Ida".
            if (currentPhase.getName().isEmpty() && currentPhase.getLabel().isEmpty()) {
                headerText.setVisibility(View.GONE);
            } else if (!currentPhase.getName().isEmpty() && currentPhase.getLabel().isEmpty()) {
                headerText.setText(currentPhase.getName());
            } else if (!currentPhase.getLabel().isEmpty() && currentPhase.getName().isEmpty()){
                headerText.setText(currentPhase.getLabel());
            } else if (!currentPhase.getLabel().isEmpty() && !currentPhase.getName().isEmpty()
                    && currentPhase.getName().equals("Fase de Grupos")) {
                headerText.setText(currentPhase.getLabel());
            } else if (!currentPhase.getLabel().isEmpty() && !currentPhase.getName().isEmpty()
                    && currentPhase.getName().equals(currentPhase.getLabel())) {
                headerText.setText(currentPhase.getName());
            } else {
                String title = currentPhase.getName() + " - " + currentPhase.getLabel();
                headerText.setText(title);
            }

            return view;
        }
    }

    /**
     * Round adapter: the group is the round header, and each child is one game. Each game is drawn
     * as a new WrapHeightThirdListView whose FourthLevelAdapter has that game as its only group
     * and its goal history as children. Game rows stay collapsed unless their id is in
     * expandedGames.
     */
    public class ThirdLevelAdapter extends BaseExpandableListAdapter {

        @BindView(R.id.my_games_round_text) TextView headerText;

        private final List<Step> rounds;
        private final HashMap<Step, List<MatchResult>> gamesByRound;
        private final Context context;

        private Step currentRound;
        private LayoutInflater inflater;

        private FourthLevelAdapter fourthLevelAdapter;
        private WrapHeightThirdListView gameListView;
        private HashMap<MatchResult, List<Goal>> gamesMap;
        private List<MatchResult> gameList;

        public ThirdLevelAdapter(Context context, List<Step> rounds,
                                 HashMap<Step, List<MatchResult>> gamesByRound) {
            this.context = context;
            this.rounds = rounds;
            this.gamesByRound = gamesByRound;
        }

        @Override
        public Object getChild(int roundPosition, int gamePosition) {
            return gamesByRound.get(rounds.get(roundPosition)).get(gamePosition);
        }

        @Override
        public long getChildId(int roundPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getChildrenCount(int roundPosition) {
            return gamesByRound.get(rounds.get(roundPosition)).size();
        }

        @Override
        public int getGroupCount() {
            return rounds.size();
        }

        @Override
        public Object getGroup(int roundPosition) {
            return rounds.get(roundPosition);
        }

        @Override
        public long getGroupId(int roundPosition) {
            return roundPosition;
        }

        @Override public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int roundPosition, int childPosition) {
            return true;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean lastChild,
                                 View convertView, ViewGroup parent) {

            // match is final so that the expand, collapse and long-press listeners created below
            // all refer to this game.
            final MatchResult match = (MatchResult) getChild(groupPosition, childPosition);

            gamesMap = new HashMap<>();
            gamesMap.put(match, match.getHistory());

            gameList = new ArrayList<>();
            gameList.add(match);

            fourthLevelAdapter = new FourthLevelAdapter(context, gameList, gamesMap);

            gameListView = new WrapHeightThirdListView(context);
            gameListView.setAdapter(fourthLevelAdapter);
            gameListView.setGroupIndicator(null);
            gameListView.setVerticalScrollBarEnabled(false);

            // Records expansion by game id rather than position, because the view and adapter are
            // recreated on every call and every reload, and the id lets the state survive that.
            gameListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    if (!expandedGames.contains(match.getId())) {
                        expandedGames.add(match.getId());
                    }
                }
            });

            gameListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                @Override
                public void onGroupCollapse(int groupPosition) {
                    if (expandedGames.contains(match.getId())) {
                        expandedGames.remove(match.getId());
                    }
                }
            });

            // Restores the saved state. Group 0 is the only group, which is the game itself.
            if (!expandedGames.isEmpty() && expandedGames.contains(match.getId())) {
                gameListView.expandGroup(0);
            }

            // A long press queues the game in favoriteGames before the dialog appears, in place of
            // any game queued by an earlier long press whose dialog was dismissed.
            gameListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View childView,
                                               int position, long childId) {

                    // The queued ClubInfo carries the id, kick-off time and team names, which
                    // scheduleGameReminder later needs for the alarm time and the notification
                    // title.
                    MatchResult game = (MatchResult) getChild(groupPosition, childPosition);
                    String preGameNews = game.getPreGameNews();
                    String postGameNews = game.getPostGameNews();
                    ClubInfo favorite = new ClubInfo(game.getId());
                    favorite.setTime(match.getTime());
                    favorite.setHomeTeam(match.getHomeTeam());
                    favorite.setAwayTeam(match.getAwayTeam());
                    favoriteGames = new ArrayList<>();
                    favoriteGames.add(favorite);

                    // Either news id may be null. showGameLinksDialog picks its items from which
                    // of them are present.
                    showGameLinksDialog(preGameNews, postGameNews, match.getHomeTeam(), match.getAwayTeam());
                    return true;
                }
            });

            gameList = null;
            gamesMap = null;

            return gameListView;
        }

        @Override
        public View getGroupView(int roundPosition, boolean isActivated, View convertView,
                                 final ViewGroup parent) {

            currentRound = (Step) getGroup(roundPosition);
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.my_games_round, parent, false);
            ButterKnife.bind(this, view);

            // round_name is a format string filled with the round's name, which is the round key
            // grouped in loadGames.
            String round = context.getResources().getString(R.string.round_name,currentRound.getName());
            headerText.setText(round);

            return view;
        }
    }

    /**
     * Game adapter: its one group row is the score line, bound through the twelve fields below.
     * Its children are the game's goals, one row per Goal, with the scorer placed on the home or
     * away side.
     */
    public class FourthLevelAdapter extends BaseExpandableListAdapter {

        @BindView(R.id.jogo_escudo_mandante) ImageView escudoMandante;
        @BindView(R.id.jogo_mandante) TextView mandante;
        @BindView(R.id.jogo_inicio) TextView jogoInicio;
        @BindView(R.id.jogo_pen_mandante) TextView penMandante;
        @BindView(R.id.jogo_prog_mandante) TextView proMandante;
        @BindView(R.id.jogo_gols_mandante) TextView golsMandante;
        @BindView(R.id.jogo_gols_visitante) TextView golsVisitante;
        @BindView(R.id.jogo_prog_visitante) TextView proVisitante;
        @BindView(R.id.jogo_pen_visitante) TextView penVisitante;
        @BindView(R.id.jogo_status) TextView status;
        @BindView(R.id.jogo_escudo_visitante) ImageView escudoVisitante;
        @BindView(R.id.jogo_visitante) TextView visitante;

        private final List<MatchResult> games;
        private final HashMap<MatchResult, List<Goal>> goalsByGame;
        private final Context context;

        private MatchResult currentGame;
        private Goal currentGoal;
        private LayoutInflater inflater;

        public FourthLevelAdapter(Context context, List<MatchResult> games,
                                  HashMap<MatchResult, List<Goal>> goalsByGame) {
            this.context = context;
            this.games = games;
            this.goalsByGame = goalsByGame;
        }

        @Override
        public Object getChild(int gamePosition, int childPosition) {
            return goalsByGame.get(games.get(gamePosition)).get(childPosition);
        }

        @Override
        public long getChildId(int gamePosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getChildrenCount(int gamePosition) {
            return goalsByGame.get(games.get(gamePosition)).size();
        }

        @Override
        public int getGroupCount() {
            return games.size();
        }

        @Override
        public Object getGroup(int gamePosition) {
            return games.get(gamePosition);
        }

        @Override
        public long getGroupId(int gamePosition) {
            return gamePosition;
        }

        @Override public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int gamePosition, int childPosition) {
            return true;
        }

        @Override
        public View getChildView(int gamePosition, final int childPosition, boolean lastChild,
                                 View convertView, ViewGroup parent) {

            currentGoal = (Goal) getChild(gamePosition, childPosition);
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.gols_item, null);

            // Alternates row colours by position: goals 0, 2 and 4 get gol_par, and goals 1 and 3
            // get gol_impar.
            if (childPosition % 2 == 0) {
                view.setBackgroundColor(context.getResources().getColor(R.color.gol_par));
            } else {
                view.setBackgroundColor(context.getResources().getColor(R.color.gol_impar));
            }

            // The goal row handles long presses itself and returns true without acting, so they
            // don't reach the game list's long-press handler that opens the dialog.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return true;
                }
            });

            TextView golsMandante = view.findViewById(R.id.gol_mandante);
            TextView golsVisitante = view.findViewById(R.id.gol_visitante);

            // Team code m puts the scorer on the home side and v on the away side. Any other code
            // leaves both TextViews as inflated, and a null team makes the switch throw
            // NullPointerException.
            switch (currentGoal.getTeam()) {
                case "m":
                    golsMandante.setText(currentGoal.getPlayer());
                    golsVisitante.setText("");
                    break;
                case "v":
                    golsVisitante.setText(currentGoal.getPlayer());
                    golsMandante.setText("");
                    break;
            }

            return view;
        }

        @Override
        public View getGroupView(int gamePosition, boolean isActivated, View convertView,
                                 final ViewGroup parent) {

            currentGame = (MatchResult) getGroup(gamePosition);
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.games_item, null);
            // Points the twelve bound fields at this new row. Every later line in the method
            // writes through them.
            ButterKnife.bind(this, view);

            // Finished games get a highlighted background, and other rows keep the layout's
            // default.
            if (currentGame.isFinished()) {
                view.setBackgroundColor(getResources().getColor(R.color.colorSelectDeleteItem));
            }

            // Status text colour: Finalizado, Agendado and Adiado each have their own colour,
            // while Parcial and any other status share the parcial colour.
            switch (currentGame.getStatus()) {
                case "Finalizado" :
                    status.setTextColor(context.getResources().getColor(R.color.finalizado));
                    break;
                case "Agendado" :
                    status.setTextColor(context.getResources().getColor(R.color.agendado));
                    break;
                case "Adiado" :
                    status.setTextColor(context.getResources().getColor(R.color.adiado));
                    break;
                case "Parcial" :
                    status.setTextColor(context.getResources().getColor(R.color.parcial));
                    break;
                default :
                    status.setTextColor(context.getResources().getColor(R.color.parcial));
                    break;
            }

            // Extra-time and penalty views are made visible only when the game has them; otherwise
            // they keep the layout's visibility.
            if (currentGame.hasExtraTime()) {
                proMandante.setVisibility(View.VISIBLE);
                proVisitante.setVisibility(View.VISIBLE);
                proMandante.setText(currentGame.getHomeExtraTime());
                proVisitante.setText(currentGame.getAwayExtraTime());
            }

            if (currentGame.hasPenalty()) {
                penMandante.setVisibility(View.VISIBLE);
                penVisitante.setVisibility(View.VISIBLE);
                penMandante.setText(currentGame.getHomePenalties());
                penVisitante.setText(currentGame.getAwayPenalties());
            }

            status.setText(currentGame.getStatus());
            jogoInicio.setText(currentGame.getTime());

            // Each team's shield image is requested by its shield id and loaded asynchronously by
            // Glide into the row's ImageView.
            Glide.with(context).load("http://www.scores.example/Escudo/" + currentGame.getHomeShield() + "/60x0").into(escudoMandante);

            Glide.with(context).load("http://www.scores.example/Escudo/" + currentGame.getAwayShield() + "/60x0").into(escudoVisitante);

            mandante.setText(currentGame.getHomeTeam());
            visitante.setText(currentGame.getAwayTeam());

            // Scores are written only when the status is neither Agendado nor Adiado. For those
            // two statuses the goal views keep their layout text.
            if (!status.getText().equals("Agendado") && !status.getText().equals("Adiado")) {
                golsMandante.setText(currentGame.getHomePoints());
                golsVisitante.setText(currentGame.getAwayPoints());
            }

            return view;
        }
    }

    /**
     * Builds the long-press menu from which news ids exist and whether a user is signed in. Item
     * indexes shift with the list: with both ids and a user, 0 opens pre-game news, 1 post-game
     * news and 2 saves. With only a post-game id, 0 is post-game news and 1 saves. Signed out with
     * neither id, a plain message dialog replaces the list. Each link opens url_site_jogo with the
     * id appended.
     */
    private void showGameLinksDialog(final String preGameNewsId, final String postGameNewsId,
                                     String mandante, String visitante) {
        AlertDialog.Builder options = new AlertDialog.Builder(getContext());
        options.setTitle(getContext().getString(R.string.action_options));

        // Only signed-in users get the save item, and uploadFavorites relies on a current user for
        // the uid it sends.
        if (firebaseAuth.getCurrentUser() != null) {
            if (preGameNewsId != null && postGameNewsId == null)  {
                final CharSequence[] items = new CharSequence[]
                        {getContext().getString(R.string.action_options_1),
                         getContext().getString(R.string.action_options_5)};
                options.setItems(items, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 0) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(getContext().getString(R.string.url_site_jogo) + preGameNewsId));
                            getContext().startActivity(intent);
                        }

                        if (item == 1) {

                            // Salvar jogos
                            saveGamesToFavorites();
                        }
                    }
                });
                options.show();
            } else if (preGameNewsId == null && postGameNewsId != null) {
                final CharSequence[] items = new CharSequence[]
                        {getContext().getString(R.string.action_options_2),
                         getContext().getString(R.string.action_options_5)};
                options.setItems(items, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 0) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(getContext().getString(R.string.url_site_jogo) + postGameNewsId));
                            getContext().startActivity(intent);
                        }

                        if (item == 1) {

                            // Salvar jogos
                            saveGamesToFavorites();
                        }
                    }
                });
                options.show();
            } else if (preGameNewsId != null && postGameNewsId != null) {
                final CharSequence[] items = new CharSequence[]
                        {getContext().getString(R.string.action_options_1),
                         getContext().getString(R.string.action_options_2),
                         getContext().getString(R.string.action_options_5)};
                options.setItems(items, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 0) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(getContext().getString(R.string.url_site_jogo) + preGameNewsId));
                            getContext().startActivity(intent);
                        }

                        if (item == 1) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(getContext().getString(R.string.url_site_jogo) + postGameNewsId));
                            getContext().startActivity(intent);
                        }

                        if (item == 2) {
                            // Salvar jogos
                            saveGamesToFavorites();
                        }
                    }
                });
                options.show();
            } else {
                final CharSequence[] items = new CharSequence[]
                        {getContext().getString(R.string.action_options_5)};
                options.setItems(items, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 0) {
                            // Salvar jogos
                            saveGamesToFavorites();
                        }
                    }
                });
                options.show();
            }
        } else {
            if (preGameNewsId != null && postGameNewsId == null)  {
                final CharSequence[] items = new CharSequence[]
                        {getContext().getString(R.string.action_options_1)};
                options.setItems(items, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 0) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(getContext().getString(R.string.url_site_jogo) + preGameNewsId));
                            getContext().startActivity(intent);
                        }
                    }
                });
                options.show();
            } else if (preGameNewsId == null && postGameNewsId != null) {
                final CharSequence[] items = new CharSequence[]
                        {getContext().getString(R.string.action_options_2)};
                options.setItems(items, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 0) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(getContext().getString(R.string.url_site_jogo) + postGameNewsId));
                            getContext().startActivity(intent);
                        }
                    }
                });
                options.show();
            } else if (preGameNewsId != null && postGameNewsId != null) {
                final CharSequence[] items = new CharSequence[]
                        {getContext().getString(R.string.action_options_1),
                         getContext().getString(R.string.action_options_2)};
                options.setItems(items, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 0) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(getContext().getString(R.string.url_site_jogo) + preGameNewsId));
                            getContext().startActivity(intent);
                        }

                        if (item == 1) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(getContext().getString(R.string.url_site_jogo) + postGameNewsId));
                            getContext().startActivity(intent);
                        }
                    }
                });
                options.show();
            } else {
                // Não adiciona os links
                options.setTitle(R.string.no_options);
                options.setMessage(R.string.no_options_game);
                options.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                options.show();
            }
        }
    }

    /**
     * Goal total from the previous load. 0 means there is no baseline; setupViews and
     * detachListeners set it to 0.
     */
    int lastGoalCount = 0;
    String lastText = "";

    /**
     * Fetches scores for AppConfig.championshipKey, rebuilds the whole tree, swaps in a new
     * ParentLevel, expands every championship and may play the goal sound. A non-success response
     * leaves the list as it was and only stops the refresh indicator.
     */
    private void loadGames() {

        apiService.getScores(AppConfig.championshipKey).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                // Like a failure, a response that arrives once the fragment has left changes nothing.
                if (response.isSuccessful() && getContext() != null) {

                    // Fresh collections each time, so the previous adapter keeps its own data
                    // until setAdapter swaps it out below.
                    championships = new ArrayList<>();
                    phasesByChampionship = new HashMap<>();

                    JsonObject rawObject = response.body();
                    // Expects the body to hold key "0" with a "fases" object, where each entry is
                    // one phase. Anything else leaves both collections empty, and the list then
                    // shows the no-games text.
                    if (rawObject.isJsonObject() && rawObject.has("0")
                            && rawObject.get("0").isJsonObject()) {

                        JsonObject championshipObject = rawObject.get("0").getAsJsonObject();

                        if (championshipObject.isJsonObject()) {

                            JsonObject phases = championshipObject.get("fases").getAsJsonObject();
                            // scoreFeed is parsed from the whole body and used as a holder. Each
                            // phase's ChampionshipInfo and each group's table are set into it and
                            // read straight back.
                            StepsWrapper scoreFeed = gson.fromJson(response.body(), StepsWrapper.class);

                            Set<Map.Entry<String, JsonElement>> entries = phases.entrySet();
                            for (Map.Entry<String, JsonElement> entry : entries) {

                                JsonObject currentPhase = phases.get(entry.getKey()).getAsJsonObject();
                                ChampionshipInfo championshipInfo = gson.fromJson(currentPhase, ChampionshipInfo.class);
                                scoreFeed.getSteps().getSteps().setChampionship(championshipInfo);

                                Set<Map.Entry<String, JsonElement>> groupEntries = currentPhase.entrySet();
                                // Each phase becomes its own championship header, named from that
                                // phase's championship info.
                                StringHolder championship = new StringHolder(championshipInfo.getChampionshipName());
                                List<Group> groups = new ArrayList<>();

                                for (Map.Entry<String, JsonElement> groupEntry : groupEntries) {

                                    String key = groupEntry.getKey();
                                    // campeonato and nome_fase are phase metadata. Every other key
                                    // is a group whose object parses to a TableWrapper of matches,
                                    // and its key becomes the group's label.
                                    if (!key.equals("campeonato") && !key.equals("nome_fase")) {

                                        HashMap<String, List<MatchResult>> roundsMap = new HashMap<>();
                                        Group group = new Group();
                                        group.setName(championshipInfo.getPhaseName());
                                        group.setLabel(groupEntry.getKey());
                                        TableWrapper table = gson.fromJson(currentPhase.get(groupEntry.getKey()).getAsJsonObject(), TableWrapper.class);
                                        scoreFeed.getSteps().getSteps().getChampionship().setPhase(table);

                                        // Buckets the group's matches by round: the first match of
                                        // a round creates its list, and later ones append to it.
                                        // For example, matches a, b, c in rounds 1, 2, 1 give {1:
                                        // [a, c], 2: [b]}. HashMap iteration order is unspecified,
                                        // so rounds come out unsorted.
                                        for (MatchResult item: scoreFeed.getSteps().getSteps().getChampionship().getPhase().getTable()) {

                                            List<MatchResult> matchResults = new ArrayList<>();

                                            if (!roundsMap.containsKey(item.getRound())) {
                                                matchResults.add(item);
                                                roundsMap.put(item.getRound(), matchResults);
                                            } else {
                                                roundsMap.get(item.getRound()).add(item);
                                            }
                                        }

                                        // One Step per round, named by the round key. The same
                                        // stages list is handed to the group on each pass, so it
                                        // ends up holding all of them.
                                        List<Step> stages = new ArrayList<>();
                                        for (Map.Entry<String, List<MatchResult>> item: roundsMap.entrySet()) {
                                            Step stage = new Step();
                                            stage.setName(item.getKey());
                                            stage.setItems(item.getValue());
                                            stages.add(stage);
                                            group.setStages(stages);
                                        }
                                        groups.add(group);
                                    }
                                }

                                championships.add(championship);
                                phasesByChampionship.put(championship, groups);
                            }
                        }
                    }

                    parentAdapter = new ParentLevel(getContext(), championships, phasesByChampionship);

                    // Sums regular goals, extra-time scores and penalty scores over every match. A
                    // null part counts as 0, and a non-numeric value throws NumberFormatException.
                    // For example, 2-1 with 1-1 in extra time adds 5.
                    int goalCount = 0;
                    Collection<List<Group>> groups;
                    if (phasesByChampionship != null) {
                        groups = phasesByChampionship.values();
                        Iterator<List<Group>> groupListIterator = groups.iterator();
                        while (groupListIterator.hasNext()) {
                            List<Group> groupList = groupListIterator.next();
                            for (Group item : groupList) {
                                Iterator<Step> stageIterator = item.getStages().iterator();
                                while (stageIterator.hasNext()) {
                                    Step stage = stageIterator.next();
                                    for (MatchResult result : stage.getItems()) {
                                        int homePoints = Integer.parseInt(result.getHomePoints() != null ? result.getHomePoints() : "0");
                                        int awayPoints = Integer.parseInt(result.getAwayPoints() != null ? result.getAwayPoints() : "0");
                                        int homeExtraTime = Integer.parseInt(result.getHomeExtraTime() != null ? result.getHomeExtraTime() : "0");
                                        int awayExtraTime = Integer.parseInt(result.getAwayExtraTime() != null ? result.getAwayExtraTime() : "0");
                                        int homePenalties = Integer.parseInt(result.getHomePenalties() != null ? result.getHomePenalties() : "0");
                                        int awayPenalties = Integer.parseInt(result.getAwayPenalties() != null ? result.getAwayPenalties() : "0");

                                        goalCount += homePoints + awayPoints + homeExtraTime + awayExtraTime + homePenalties + awayPenalties;
                                    }
                                }
                            }
                        }
                    }

                    // Plays only on an increase over a non-zero previous total, so the first load
                    // after view creation or onPause stays silent. For example, 5 then 6 plays,
                    // but 0 then 6 or 6 then 6 doesn't. Each sound gets a new MediaPlayer, which
                    // is released when it finishes.
                    if (soundEnabled && lastGoalCount != 0 && goalCount > lastGoalCount) {
                        AppConfig.mediaPlayer = MediaPlayer.create(getContext(), R.raw.goal_sound);
                        AppConfig.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                            }
                        });
                        AppConfig.mediaPlayer.start();
                    }
                    lastGoalCount = goalCount;

                    // Setting a new adapter leaves its groups collapsed, so each championship is
                    // expanded again. The group click listener below returns true so a tap cannot
                    // collapse them.
                    mListView.setAdapter(parentAdapter);

                    for (int i = 0; i < parentAdapter.getGroupCount(); i++)
                        mListView.expandGroup(i);

                    // Replaces the setupViews listener. It still allows pull-to-refresh only at
                    // the top, and it also records the first visible position whenever the scroll
                    // state changes, which the next reload restores.
                    mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            scrollPosition = view.getFirstVisiblePosition();
                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            // Enable or disable the refresher depending on the scroll
                            if (mListView.getChildAt(0) != null) {
                                swipeRefreshLayout.setEnabled(mListView.getFirstVisiblePosition() == 0 && mListView.getChildAt(0).getTop() == 0);
                            }
                        }
                    });

                    if (scrollPosition != -1)
                        mListView.setSelection(scrollPosition);

                    mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                        @Override
                        public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                            return true;
                        }
                    });

                    // getAdapter here returns the list's flat adapter, whose count is zero only
                    // when there are no championships.
                    if (mListView.getAdapter() != null && mListView.getAdapter().getCount() < 1) {
                        emptyText.setText(getContext().getResources().getString(R.string.no_games));
                        emptyText.setVisibility(View.VISIBLE);
                    } else {
                        emptyText.setVisibility(View.GONE);
                    }
                }
                // Runs for every response, successful or not, including one that arrives while the
                // fragment is detached.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (getContext() != null) {
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(getContext(), R.string.msg_error_internet, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Measures with a very large AT_MOST height so the list sizes itself to all of its rows.
     * Nested inside another list, it then shows every row instead of a clipped area that scrolls
     * on its own.
     */
    public class WrapHeightParentListView extends ExpandableListView {
        public WrapHeightParentListView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(999999,
                    MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Same measuring as WrapHeightParentListView, used for the round lists inside each phase.
     */
    public class WrapHeightSecondListView extends ExpandableListView {
        public WrapHeightSecondListView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(999999,
                    MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Same measuring again, used for each game's own list of goals.
     */
    public class WrapHeightThirdListView extends ExpandableListView {
        public WrapHeightThirdListView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(999999,
                    MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Instance fields initialise in source order before any lifecycle method runs: gson first,
     * then retrofit, which uses it, then apiService, built from retrofit. Lenient parsing lets the
     * scores response through when its JSON is not strictly well-formed.
     */
    Gson gson = new GsonBuilder()
            .setLenient()
            .create();

    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(SyncAdapter.baseUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build();

    ApiService apiService = retrofit.create(ApiService.class);


    /**
     * Wraps a value as a form-data text part for postMyGames.
     */
    private RequestBody toUserKey(String userId) {
        return RequestBody.create(MultipartBody.FORM, userId);
    }

    /**
     * One form part per game id, in list order; an empty list gives no parts.
     */
    private List<RequestBody> toGameKeys(List<String> gameIds) {
        List<RequestBody> gameKeys = new ArrayList<>();

        for (String gameId : gameIds) {
            gameKeys.add(RequestBody.create(MultipartBody.FORM, gameId));
        }

        return  gameKeys;
    }

    /**
     * Sends the user's uid together with every id in gameIds, so it needs a signed-in user. A
     * successful response always cancels progressDialog, while an error response or failure
     * cancels it only while the fragment is attached.
     */
    private void uploadFavorites(List<String>gameIds) {

        RequestBody userKey = toUserKey(firebaseAuth.getCurrentUser().getUid());
        List<RequestBody> gameKeys = toGameKeys(gameIds);

        apiService.postMyGames(userKey, gameKeys).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    progressDialog.cancel();
                    if (getContext() != null)
                        Toast.makeText(getContext(), R.string.game_added_sucess, Toast.LENGTH_LONG).show();
                } else if (getContext() != null) {
                    progressDialog.cancel();
                    Toast.makeText(getContext(), R.string.msg_error_internet, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                if (getContext()!= null) {
                    progressDialog.cancel();
                    Toast.makeText(getContext(), R.string.msg_error_internet, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Saves the games queued in favoriteGames. When the local table already holds
     * maxSizeFavoritesTeams rows or more, it shows a refusal dialog. Otherwise it inserts each
     * queued game, optionally schedules its reminder and uploads the combined id list. The queue
     * is emptied in both cases.
     */
    private void saveGamesToFavorites() {
        boolean showNotification = false;
        int MAX_TEAM = getResources().getInteger(R.integer.maxSizeFavoritesTeams);
        // Queried before the inserts. Its count decides the limit check, and its rows supply the
        // previously stored ids.
        Cursor c = getContext().getContentResolver().query(PlacarFIContract.MyGamesEntry.CONTENT_URI,
                null,
                null,
                null,
                null);

        if (c.getCount() >= MAX_TEAM) {
            // Fecha o cursor (Limpa a memória)
            c.close();

            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.cant_save_game_title)
                    .setMessage(R.string.cant_save_game_msg)
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        } else {

            progressDialog.setMessage(getString(R.string.msg_saving));
            progressDialog.show();

            // Reminders default to on when the preference was never set.
            showNotification = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("notifications_30min_before", true);
            List<String> gamesIds = new ArrayList<>();

            for (ClubInfo favorite : favoriteGames) {
                ContentValues values = new ContentValues();
                // The game id goes in the nameGroup column.
                values.put("nameGroup", favorite.getId());
                getContext().getContentResolver().insert(PlacarFIContract.MyGamesEntry.CONTENT_URI, values);
                gamesIds.add(favorite.getId());

                if (showNotification) {
                    scheduleGameReminder(favorite);
                }
            }

            // Appends column 1 of every row from the earlier query, so the upload lists the new
            // ids first, followed by those values.
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                gamesIds.add(c.getString(1));
                c.moveToNext();
            }
            // Fecha o cursor (Limpa a memória)
            c.close();

            uploadFavorites(gamesIds);
        }
        favoriteGames = new ArrayList<>();
    }
}
