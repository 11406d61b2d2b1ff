/*
 * Drives the games tab of MainActivity for one championship. It covers the round grouped by phase
 * group, scores, status colours and goals, the round picker, stored rounds and standings,
 * refreshes and the goal sound. It also covers the long-press menu and adding a game to my games
 * with its topics, upload and reminder alarm. open and pickRound set and reuse main and list, so
 * every check reads the games view of the activity opened last. run.api lets a test add goals or
 * failures before a refresh.
 */
package br.com.dortedor.PlacarFI.games;

import static br.com.dortedor.PlacarFI.AppRun.crest;
import static br.com.dortedor.PlacarFI.ScoreScreen.color;
import static br.com.dortedor.PlacarFI.ScoreScreen.game;
import static br.com.dortedor.PlacarFI.ScoreScreen.goalsShowOnEachRefresh;
import static br.com.dortedor.PlacarFI.ScoreScreen.items;
import static br.com.dortedor.PlacarFI.ScoreScreen.pick;
import static br.com.dortedor.PlacarFI.ScoreScreen.texts;
import static br.com.dortedor.PlacarFI.ScoreScreen.toggleSound;
import static br.com.dortedor.PlacarFI.ScoreScreen.view;
import static br.com.dortedor.PlacarFI.ScoreScreen.views;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import br.com.dortedor.PlacarFI.AppRun;
import br.com.dortedor.PlacarFI.MainActivity;
import br.com.dortedor.PlacarFI.NotificationPublisher;
import br.com.dortedor.PlacarFI.R;
import br.com.dortedor.PlacarFI.ScoreScreen;
import br.com.dortedor.PlacarFI.championship.ChampionshipActivity;
import br.com.dortedor.PlacarFI.data.PlacarFIContract.ClassificationEntry;
import br.com.dortedor.PlacarFI.data.PlacarFIContract.MyGamesEntry;
import br.com.dortedor.PlacarFI.data.PlacarFIContract.RoundsEntry;
import br.com.dortedor.PlacarFI.data.PlacarFIContract.SubtitleChampionshipEntry;
import br.com.dortedor.PlacarFI.mygames.ChampionshipsMyGames;
import br.com.dortedor.PlacarFI.myteams.SelectTeamsActivity;
import br.com.dortedor.PlacarFI.utils.AppConfig;
import br.com.dortedor.PlacarFI.utils.PreferencesHelper;

/** The games tab of a championship (GamesFragment in MainActivity), against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GamesFragmentTest {

    @Rule
    public final AppRun run = new AppRun();

    private MainActivity main;
    /**
     * The games view inside main. It is set by open, and pickRound and the assertions read games
     * from it.
     */
    private View list;

    /** MainActivity on the championship, once its games show. */
    private void open(String championship) {
        main = ScoreScreen.open(run, championship);
        list = main.findViewById(R.id.table_games);
        // Waiting for at least one home team name makes sure the first round is drawn before any
        // assertion reads it.
        run.idleUntil(() -> !texts(list, R.id.jogo_mandante).isEmpty());
    }

    /** Picks the round in the round picker, and waits for its first game. */
    private void pickRound(String phase, String round, String home) {
        main.findViewById(R.id.rounds_spinner).performClick();
        // The picker opens a dialog of phases and then one of its rounds, so each pick takes the
        // latest dialog.
        pick(ShadowDialog.getLatestDialog(), phase);
        pick(ShadowDialog.getLatestDialog(), round);
        // The wait ends when the given home team shows up, which is the sign that the picked round
        // has loaded.
        run.idleUntil(() -> view(list, R.id.jogo_mandante, home) != null);
    }

    @Test
    public void drawsTheCurrentRoundByGroupWithTheGoalsOfATappedGame() throws Exception {
        open("2017");

        // When the tab opens, the picker shows the current round.
        assertEquals("3ª Rodada", ((Button) main.findViewById(R.id.rounds_spinner)).getText().toString());
        assertEquals(asList("Grupo A", "Grupo B"), texts(list, R.id.fase_grupo));
        assertEquals(asList("Esporte Clube Vale", "Operário Central"), texts(list, R.id.jogo_mandante));
        assertEquals(asList("União Praiana", "Real Planalto"), texts(list, R.id.jogo_visitante));
        // The scheduled game leaves both score fields empty, unlike the game in progress.
        assertEquals(asList("1", ""), texts(list, R.id.jogo_gols_mandante));
        assertEquals(asList("0", ""), texts(list, R.id.jogo_gols_visitante));
        List<TextView> status = views(list, R.id.jogo_status);
        assertEquals(asList("Parcial", "Agendado"), texts(list, R.id.jogo_status));
        // Each status takes its own colour resource, so the in-progress and scheduled games
        // differ.
        assertEquals(color(R.color.parcial), status.get(0).getCurrentTextColor());
        assertEquals(color(R.color.agendado), status.get(1).getCurrentTextColor());
        List<View> crests = views(list, R.id.jogo_escudo_visitante);
        assertEquals("http://www.scores.example/Escudo/3/60x0", crest(crests.get(0)));
        // Goals stay hidden until a game is expanded.
        assertTrue(texts(list, R.id.gol_mandante).isEmpty());

        View game = game(list, "Esporte Clube Vale");
        ((ExpandableListView) game.getParent()).performItemClick(game, 0, 0);
        run.idle();
        assertEquals(asList("Diego"), texts(list, R.id.gol_mandante));
    }

    @Test
    public void extraTimeAndPenaltiesShowBesideTheScore() {
        open("2018");
        pickRound("Única", "1ª Rodada", "Independente da Ilha");
        // Extra-time and penalty goals have their own fields beside the score, filled here for the
        // one game of the picked round.
        assertEquals(asList("1"), texts(list, R.id.jogo_prog_mandante));
        assertEquals(asList("1"), texts(list, R.id.jogo_prog_visitante));
        assertEquals(asList("3"), texts(list, R.id.jogo_pen_mandante));
        assertEquals(asList("4"), texts(list, R.id.jogo_pen_visitante));
    }

    @Test
    public void storesTheRoundsLegendStandingsAndTheChampionshipsPage() {
        open("2017");
        // Standings are stored after the games show, so the test waits for all six rows before
        // reading the rounds.
        run.idleUntil(() -> run.column(ClassificationEntry.CONTENT_URI, "_id").size() == 6);

        List<String> steps = new ArrayList<>();
        // Columns 3 and 4 of roundsColumns are joined for each stored step in step order, giving
        // one entry per phase.
        try (Cursor rounds = run.app.getContentResolver().query(RoundsEntry.CONTENT_URI, AppConfig.roundsColumns, "year == ?", new String[]{"2017"}, "step ASC")) {
            while (rounds.moveToNext()) steps.add(rounds.getString(3) + " " + rounds.getInt(4));
        }
        assertEquals(asList("Fase de Grupos 3", "Final 1"), steps);
        assertEquals(2, run.column(SubtitleChampionshipEntry.CONTENT_URI, "_id").size());
        // The championship's page path is stored in preferences along with the rounds.
        assertEquals("copa-das-cidades/classificacao", PreferencesHelper.getChampionshipUrl(run.app));
    }

    @Test
    public void roundPickerListsThePhasesThenTheirRoundsAndLoadsThePickedOne() {
        open("2017");
        main.findViewById(R.id.rounds_spinner).performClick();
        Dialog phases = ShadowDialog.getLatestDialog();
        // The first entry goes back to the current round, and each phase opens a second dialog
        // listing its rounds.
        assertEquals(asList("Rodada Atual", "Fase de Grupos", "Final"), items(phases));
        pick(phases, "Fase de Grupos");
        Dialog rounds = ShadowDialog.getLatestDialog();
        assertEquals(asList("1ª Rodada", "2ª Rodada", "3ª Rodada"), items(rounds));
        pick(rounds, "2ª Rodada");
        run.idleUntil(() -> texts(list, R.id.jogo_mandante).equals(asList("União Praiana", "Real Planalto")));
        assertEquals("2ª Rodada", ((Button) main.findViewById(R.id.rounds_spinner)).getText().toString());
        // The postponed game shows its note, and its status takes the adiado colour.
        assertEquals(asList("Adiado por causa da chuva; nova data a definir."), texts(list, R.id.jogo_obs));
        assertEquals(color(R.color.adiado), ((TextView) views(list, R.id.jogo_status).get(1)).getCurrentTextColor());

        main.findViewById(R.id.rounds_spinner).performClick();
        // Rodada Atual returns to the current round without a second dialog.
        pick(ShadowDialog.getLatestDialog(), "Rodada Atual");
        run.idleUntil(() -> texts(list, R.id.jogo_mandante).equals(asList("Esporte Clube Vale", "Operário Central")));
    }

    @Test
    public void anEmptyResultShowsTheEmptyViewAndAFailureTheErrorToast() throws Exception {
        // open is bypassed because it waits for a home team name that never appears for a year
        // with no games, so the pager shows the empty-list text.
        main = ScoreScreen.open(run, "2099");
        run.idleUntil(() -> texts(main.findViewById(R.id.pager), View.NO_ID).contains(run.app.getString(R.string.empty_list)));

        // With the server shut down the next refresh fails, and the failure shows the internet
        // error toast.
        run.api.shutdown();
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        run.idleUntil(() -> run.app.getString(R.string.msg_error_internet).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aSwipeTheRefreshItemAndAChangeUnderRefreshReloadAndTheMenuOpensTheChampionships() throws Exception {
        // refresh/placar holds a value before the screen opens, so later writes to it are changes
        // the screen sees.
        FirebaseDatabase.getInstance().getReference().child("refresh/placar").setValue(1L);
        open("2017");
        goalsShowOnEachRefresh(run, main, R.id.swipe_refresh_games, list, "1005", 0, 1);

        shadowOf(main).clickMenuItem(R.id.action_championships);
        assertEquals(ChampionshipActivity.class.getName(), shadowOf(run.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theGoalSoundToggleIsKeptForTheUserAndPlaysWhenARefreshBringsAGoal() {
        // The goal sound resource is given media info so the player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + run.app.getPackageName() + "/" + R.raw.goal_sound),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Clearing the shared player lets the test tell whether a refresh created a new one.
        AppConfig.mediaPlayer = null;
        open("2017");
        // With the toggle on, a goal brought by a refresh plays the sound.
        toggleSound(run, main, true);

        // A goal added to game 1005 means the next refresh brings a new goal.
        run.api.goal("1005", "v", "Caio");
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        run.idleUntil(() -> AppConfig.mediaPlayer != null);
        assertEquals(R.raw.goal_sound, shadowOf(AppConfig.mediaPlayer).getSourceResId());
        assertTrue(AppConfig.mediaPlayer.isPlaying());

        toggleSound(run, main, false);

        AppConfig.mediaPlayer = null;
        run.api.goal("1005", "v", "Caio");
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        // Waiting for the score to reach 2 shows the refresh ran, so the null player then proves
        // no sound was made with the toggle off.
        run.idleUntil(() -> texts(list, R.id.jogo_gols_visitante).get(0).equals("2"));
        assertNull(AppConfig.mediaPlayer);
    }

    @Test
    public void aLongPressOffersTheGamesNewsItsTeamsOrToAddJustThatGame() {
        open("2017");
        game(list, "Operário Central").performLongClick();
        Dialog options = ShadowDialog.getLatestDialog();
        // The pre-game news option appears only for games that have a news link, as the game
        // without one further down shows.
        assertEquals(asList("Notícia pré-jogo", "Adicionar aos meus jogos", "Acompanhar os times"), items(options));
        pick(options, "Notícia pré-jogo");
        Intent news = shadowOf(run.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, news.getAction());
        // The news opens as a view intent on the game's news link.
        assertEquals("http://m.sports-news.example/futebol/noticia/copa-operario-planalto-previa", news.getDataString());

        game(list, "Operário Central").performLongClick();
        pick(ShadowDialog.getLatestDialog(), "Acompanhar os times");
        Intent teams = shadowOf(run.app).getNextStartedActivity();
        assertEquals(SelectTeamsActivity.class.getName(), teams.getComponent().getClassName());
        assertEquals("2017", teams.getStringExtra("championship"));
        // The teams chooser gets the championship year and the game's two team ids joined by a
        // comma.
        assertEquals("5,6", teams.getStringExtra("teams"));

        game(list, "Esporte Clube Vale").performLongClick();
        pick(ShadowDialog.getLatestDialog(), "Adicionar aos meus jogos");
        run.idleUntil(() -> run.app.getString(R.string.game_added_sucess).equals(ShadowToast.getTextOfLatestToast()));
        // The success toast marks the end of the add, and game 1005 is then the only stored game.
        assertEquals(asList("1005"), run.column(MyGamesEntry.CONTENT_URI, "nameGroup"));
    }

    @Test
    public void addingAGameSubscribesStoresRemindsAndUploadsAllStoredGames() throws Exception {
        // A game stored before the add lets the upload check that every stored game is sent, not
        // only the new one.
        run.insert(MyGamesEntry.CONTENT_URI, "nameGroup", "1001");
        open("2017");
        pickRound("Final", "1ª Rodada", "Atlético Serrano");

        game(list, "Atlético Serrano").performLongClick();
        Dialog options = ShadowDialog.getLatestDialog();
        assertEquals(asList("Adicionar aos meus jogos", "Acompanhar os times"), items(options));
        pick(options, "Adicionar aos meus jogos");
        run.idleUntil(() -> run.app.getString(R.string.game_added_sucess).equals(ShadowToast.getTextOfLatestToast()));

        for (String kind : asList("start_match", "end_first_round", "start_second_round", "end_game", "start_end_prorrogacao", "goals", "penaltis")) {
            // Each notification kind gets a topic made of notifications_, the kind, _jogo_ and the
            // game id, here 1007.
            assertTrue(kind, FirebaseMessaging.getSubscribedTopics().contains("notifications_" + kind + "_jogo_1007"));
        }
        assertEquals(2, run.column(MyGamesEntry.CONTENT_URI, "_id").size());
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        String uploaded = run.get("/v1/meus-jogos/" + uid);
        assertTrue(uploaded, uploaded.contains("\"id\":\"1001\"") && uploaded.contains("\"id\":\"1007\""));

        // the reminder, 30 minutes before the kick-off in a week at 16:00; the app reads the kick-off
        // ("dd/MM HH:mm") in the current year, so for a week that ends in the next year it sets none
        ShadowAlarmManager alarms = shadowOf((AlarmManager) run.app.getSystemService(Context.ALARM_SERVICE));
        // getNextScheduledAlarm is null when nothing was scheduled, which is the expected result
        // across a year end.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        LocalDate day = LocalDate.now().plusDays(7);
        if (day.getYear() != LocalDate.now().getYear()) {
            assertNull(alarm);
            return;
        }
        long kickOff = day.atTime(LocalTime.of(16, 0)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // Moves the kick-off from the wall clock onto the elapsed-realtime base the alarm uses,
        // less 30 minutes. For a kick-off 7 days away this gives elapsedRealtime plus 7 days minus
        // 30 minutes.
        long expected = SystemClock.elapsedRealtime() + kickOff - System.currentTimeMillis() - 30 * 60 * 1000;
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // A minute of slack allows for time passing between scheduling the alarm and computing the
        // expected value here.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - expected) < 60000);
        assertEquals(NotificationPublisher.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Sending the pending intent runs the publisher directly, and the reminder it posts is
        // titled home team X visiting team.
        alarm.operation.send();
        run.idle();
        Notification reminder = shadowOf((NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Atlético Serrano X Operário Central", reminder.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void addingAGameStopsAtTheLimit() {
        // Fills my games up to the limit; "90" + i gives ids 900 up to 909 for the first ten, then
        // 9010 for i = 10.
        for (int i = 0; i < run.app.getResources().getInteger(R.integer.maxSizeFavoritesTeams); i++) {
            run.insert(MyGamesEntry.CONTENT_URI, "nameGroup", "90" + i);
        }
        open("2017");
        game(list, "Operário Central").performLongClick();
        pick(ShadowDialog.getLatestDialog(), "Adicionar aos meus jogos");
        Dialog refused = ShadowDialog.getLatestDialog();
        // The refusal is an alert whose title is read from the appcompat title view in the
        // dialog's decor.
        assertEquals(asList("Não foi possivel adicionar o jogo"), texts(refused.getWindow().getDecorView(), android.support.v7.appcompat.R.id.alertTitle));
        // The refused add leaves the stored count as the loop left it and subscribes no topic for
        // the game.
        assertEquals(10, run.column(MyGamesEntry.CONTENT_URI, "_id").size());
        assertFalse(FirebaseMessaging.getSubscribedTopics().contains("notifications_goals_jogo_1006"));
    }

    @Test
    public void anErrorAnswerToTheUploadClosesTheSavingDialogWithTheErrorToast() {
        // The upload answers 500, so the add fails after the saving dialog has appeared.
        run.api.fail("/v1/meus-jogos", 500);
        open("2017");
        game(list, "Operário Central").performLongClick();
        pick(ShadowDialog.getLatestDialog(), "Adicionar aos meus jogos");
        Dialog saving = ShadowDialog.getLatestDialog();
        run.idleUntil(() -> run.app.getString(R.string.msg_error_internet).equals(ShadowToast.getTextOfLatestToast()));
        // The saving dialog must be closed once the error toast shows.
        assertFalse(saving.isShowing());
    }

    @Test
    public void aRefreshEndsOnceTheMyGamesChooserPickedTodaysGames() throws Exception {
        open("2017");
        // The chooser is opened over the score screen, and today's entry is picked before the
        // refresh, the order this test covers.
        Activity chooser = run.start(ChampionshipsMyGames.class);
        ListView entries = chooser.findViewById(R.id.championships_list);
        run.idleUntil(() -> entries.getChildCount() == 4);
        // Position 2 is the third of the four entries.
        entries.performItemClick(entries.getChildAt(2), 2, 0); // Hoje
        SwipeRefreshLayout refresh = main.findViewById(R.id.swipe_refresh_games);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        run.idle();
        // The refresh indicator must stop after the refresh, even with today's games picked.
        assertFalse(refresh.isRefreshing());
    }
}
