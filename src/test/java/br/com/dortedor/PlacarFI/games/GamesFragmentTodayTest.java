/*
 * Drives the score screen the way a user does: it opens the championship picker, picks the "Hoje"
 * or "Agora" entry, then checks the games list that the relaunched MainActivity draws from the
 * answers of run.api. Each test first calls open(). open() stores the relaunched activity in main
 * and its games list in list, and every later helper call and assertion reads those two fields.
 * The tests then cover expanding a game's goals, the three ways to refresh, the goal sound, and
 * the long-press menu with its upload to my games, including the upload's error and limit cases.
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
import static br.com.dortedor.PlacarFI.ScoreScreen.views;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import br.com.dortedor.PlacarFI.AppRun;
import br.com.dortedor.PlacarFI.MainActivity;
import br.com.dortedor.PlacarFI.R;
import br.com.dortedor.PlacarFI.ScoreScreen;
import br.com.dortedor.PlacarFI.championship.ChampionshipActivity;
import br.com.dortedor.PlacarFI.data.PlacarFIContract.MyGamesEntry;
import br.com.dortedor.PlacarFI.utils.AppConfig;

/** Today's and live games (GamesFragmentToday, MainActivity on "hoje" or "agora"), against the API stand-in, on a screen that holds them all. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class GamesFragmentTodayTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own AppRun,
     * which provides the app, run.api, content-provider access and the idle loop.
     */
    @Rule
    public final AppRun run = new AppRun();

    /**
     * Holds the activity that the picker relaunched, not the one from ScoreScreen.open, so menu
     * clicks reach the screen currently showing the games.
     */
    private MainActivity main;
    /**
     * Reassigned on every openFromPicker, so after a second pick it points at the newest
     * activity's list.
     */
    private View list;

    /** The score screen, then today's games from its championship picker, as a user opens them. */
    private void open() throws Exception {
        main = ScoreScreen.open(run, "2017");
        shadowOf(main).clickMenuItem(R.id.action_championships);
        // "Hoje" shows three games: two in progress and one scheduled, as the assertions below
        // check.
        openFromPicker("Hoje", 3);
    }

    /** Taps the entry of the championship picker just opened; the score screen reopens on it with that many games. */
    private void openFromPicker(String entry, int games) throws Exception {
        Activity chooser = run.startNext();
        assertTrue(chooser instanceof ChampionshipActivity);
        ListView entries = chooser.findViewById(R.id.fragment);
        // The picker fills its list asynchronously, so looking up the entry earlier would find no
        // child to click.
        run.idleUntil(() -> entries.getChildCount() == 4);
        // The tall h1000dp screen keeps all four rows on screen, so a text's index is both the
        // child index and the adapter position.
        int position = texts(entries, R.id.championship_text).indexOf(entry);
        entries.performItemClick(entries.getChildAt(position), position, entries.getItemIdAtPosition(position));
        // The click relaunches the score screen, and this picks up that launch; the cast fails if
        // something else was started.
        main = (MainActivity) run.startNext();
        assertEquals(entry, main.getTitle().toString());
        list = main.findViewById(R.id.table_my_games);
        // Waiting on the count of home-team texts ends only once every game row is bound: 3 for
        // "Hoje", 2 for "Agora".
        run.idleUntil(() -> texts(list, R.id.jogo_mandante).size() == games);
    }

    @Test
    public void drawsTodaysGamesByChampionshipGroupAndRoundWithTheGoalsOfATappedGame() throws Exception {
        open();

        assertEquals(asList("Copa das Cidades", "Torneio da Amizade"), texts(list, R.id.my_games_championship_text));
        // The first championship has group headers, each followed by a round, while the second
        // shows only a round, so five header texts cover three games.
        assertEquals(asList("Grupo A", "3ª Rodada", "Grupo B", "3ª Rodada", "2ª Rodada"), texts(list, R.id.my_games_round_text));
        assertEquals(asList("Esporte Clube Vale", "Operário Central", "Atlético Serrano"), texts(list, R.id.jogo_mandante));
        // A scheduled game draws empty scores rather than zeros.
        assertEquals(asList("1", "", "0"), texts(list, R.id.jogo_gols_mandante));
        assertEquals(asList("0", "", "1"), texts(list, R.id.jogo_gols_visitante));
        assertEquals(asList("Parcial", "Agendado", "Intervalo"), texts(list, R.id.jogo_status));
        List<TextView> status = views(list, R.id.jogo_status);
        assertEquals(color(R.color.agendado), status.get(1).getCurrentTextColor());
        // A game at half-time is drawn in the same colour as one in progress.
        assertEquals(color(R.color.parcial), status.get(2).getCurrentTextColor());
        assertEquals("http://www.scores.example/Escudo/2/60x0", crest(views(list, R.id.jogo_escudo_mandante).get(0)));
        assertEquals("http://www.scores.example/Escudo/3/60x0", crest(views(list, R.id.jogo_escudo_visitante).get(0)));

        // Clicking the row through its parent ExpandableListView expands that game, and run.idle
        // lets its goals load and bind.
        View game = game(list, "Atlético Serrano");
        ((ExpandableListView) game.getParent()).performItemClick(game, 0, 0);
        run.idle();
        assertEquals(asList("Pedro"), texts(list, R.id.gol_visitante));
    }

    @Test
    public void aSwipeTheRefreshItemAndAChangeUnderRefreshReloadAndThePickerOpensTheLiveGames() throws Exception {
        // Giving the refresh node a value before the screen opens lets a later change to it act as
        // a refresh trigger.
        FirebaseDatabase.getInstance().getReference().child("refresh/placar").setValue(1L);
        open();
        goalsShowOnEachRefresh(run, main, R.id.swipe_refresh_my_games, list, "2003", 2, 0);

        shadowOf(main).clickMenuItem(R.id.action_championships);
        // "Agora" keeps only the two games under way and drops the scheduled one.
        openFromPicker("Agora", 2);
        assertEquals(asList("Esporte Clube Vale", "Atlético Serrano"), texts(list, R.id.jogo_mandante));
        assertEquals(asList("Parcial", "Intervalo"), texts(list, R.id.jogo_status));
    }

    @Test
    public void theGoalSoundToggleIsKeptForTheUserAndPlaysWhenARefreshBringsAGoal() throws Exception {
        // The shadow player gets a 60-second duration with no preparation delay for the goal
        // sound's resource URI, so the app can prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + run.app.getPackageName() + "/" + R.raw.goal_sound),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Clears a player left by an earlier test, so the wait below ends only when this refresh
        // creates one.
        AppConfig.mediaPlayer = null;
        open();
        toggleSound(run, main, true);

        // The refresh after this finds a new away goal in game 1005, which should start the sound.
        run.api.goal("1005", "v", "Caio");
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        run.idleUntil(() -> AppConfig.mediaPlayer != null);
        assertEquals(R.raw.goal_sound, shadowOf(AppConfig.mediaPlayer).getSourceResId());
        assertTrue(AppConfig.mediaPlayer.isPlaying());

        // Sets the sound back off at the end of the test.
        toggleSound(run, main, false);
    }

    @Test
    public void aLongPressOpensTheGamesNewsOrAddsJustThatGameToMyGames() throws Exception {
        // One game is already stored, so after adding another the local table holds two rows.
        run.insert(MyGamesEntry.CONTENT_URI, "nameGroup", "1001");
        open();

        game(list, "Atlético Serrano").performLongClick();
        Dialog options = ShadowDialog.getLatestDialog();
        // A game with pre-match news offers both options; picking the news item starts a view
        // intent on the article's address.
        assertEquals(asList("Notícia pré-jogo", "Adicionar aos meus jogos"), items(options));
        pick(options, "Notícia pré-jogo");
        Intent news = shadowOf(run.app).getNextStartedActivity();
        assertEquals("http://m.sports-news.example/futebol/noticia/torneio-final-previa", news.getDataString());

        game(list, "Esporte Clube Vale").performLongClick();
        pick(ShadowDialog.getLatestDialog(), "Adicionar aos meus jogos");
        // Saving is asynchronous, so the test waits for the success toast before reading the table
        // and the server.
        run.idleUntil(() -> run.app.getString(R.string.game_added_sucess).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, run.column(MyGamesEntry.CONTENT_URI, "_id").size());
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        String uploaded = run.get("/v1/meus-jogos/" + uid);
        // The upload replaces the user's whole list, so it must hold the earlier game and the new
        // one; the body is the failure message.
        assertTrue(uploaded, uploaded.contains("\"id\":\"1001\"") && uploaded.contains("\"id\":\"1005\""));
    }

    @Test
    public void anErrorAnswerToTheUploadClosesTheSavingDialogWithTheErrorToast() throws Exception {
        // Every upload to my games now gets a 500 answer.
        run.api.fail("/v1/meus-jogos", 500);
        open();
        game(list, "Esporte Clube Vale").performLongClick();
        pick(ShadowDialog.getLatestDialog(), "Adicionar aos meus jogos");
        // The latest dialog right after the pick is the saving dialog, which must be closed once
        // the error arrives.
        Dialog saving = ShadowDialog.getLatestDialog();
        run.idleUntil(() -> run.app.getString(R.string.msg_error_internet).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(saving.isShowing());
    }

    @Test
    public void addingAGameStopsAtTheLimit() throws Exception {
        // With a limit of 10 this stores ids "900" to "909", filling my games before the screen
        // opens.
        for (int i = 0; i < run.app.getResources().getInteger(R.integer.maxSizeFavoritesTeams); i++) {
            run.insert(MyGamesEntry.CONTENT_URI, "nameGroup", "90" + i);
        }
        open();
        game(list, "Esporte Clube Vale").performLongClick();
        pick(ShadowDialog.getLatestDialog(), "Adicionar aos meus jogos");
        // Past the limit a titled refusal dialog appears instead of a saving dialog.
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals(asList(run.app.getString(R.string.cant_save_game_title)),
                texts(refused.getWindow().getDecorView(), android.support.v7.appcompat.R.id.alertTitle));
        // The table still holds the 10 games, so nothing was added past the limit.
        assertEquals(10, run.column(MyGamesEntry.CONTENT_URI, "_id").size());
    }
}
