package br.com.dortedor.PlacarFI.games;

import static br.com.dortedor.PlacarFI.ScoreScreen.items;
import static br.com.dortedor.PlacarFI.ScoreScreen.pick;
import static br.com.dortedor.PlacarFI.ScoreScreen.rows;
import static br.com.dortedor.PlacarFI.ScoreScreen.texts;
import static br.com.dortedor.PlacarFI.ScoreScreen.value;
import static br.com.dortedor.PlacarFI.ScoreScreen.view;
import static br.com.dortedor.PlacarFI.ScoreScreen.views;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bumptech.glide.request.GenericRequest;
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

import java.lang.reflect.Field;
import java.util.List;

import br.com.dortedor.PlacarFI.AppRun;
import br.com.dortedor.PlacarFI.MainActivity;
import br.com.dortedor.PlacarFI.R;
import br.com.dortedor.PlacarFI.ScoreScreen;
import br.com.dortedor.PlacarFI.championship.ChampionshipActivity;
import br.com.dortedor.PlacarFI.data.PlacarFIContract.MyGamesEntry;
import br.com.dortedor.PlacarFI.utils.AppConfig;

/** Today's games (GamesFragmentToday, MainActivity on "hoje"), against the API stand-in, on a screen that holds them all. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class GamesFragmentTodayTest {

    @Rule
    public final AppRun run = new AppRun();

    private MainActivity main;
    private View list;

    private void open() {
        main = ScoreScreen.open(run, "hoje");
        list = main.findViewById(R.id.table_my_games);
        run.idleUntil(() -> texts(list, R.id.jogo_mandante).size() == 3);
    }

    /** The game row whose home team is this one. */
    private View game(String home) {
        return (View) view(list, R.id.jogo_mandante, home).getParent().getParent();
    }

    @Test
    public void drawsTodaysGamesByChampionshipGroupAndRoundWithTheGoalsOfATappedGame() throws Exception {
        open();

        assertEquals(asList("Copa das Cidades", "Torneio da Amizade"), texts(list, R.id.my_games_championship_text));
        assertEquals(asList("Grupo A", "3ª Rodada", "Grupo B", "3ª Rodada", "2ª Rodada"), texts(list, R.id.my_games_round_text));
        assertEquals(asList("Esporte Clube Vale", "Operário Central", "Atlético Serrano"), texts(list, R.id.jogo_mandante));
        assertEquals(asList("1", "", "0"), texts(list, R.id.jogo_gols_mandante));
        assertEquals(asList("0", "", "1"), texts(list, R.id.jogo_gols_visitante));
        assertEquals(asList("Parcial", "Agendado", "Intervalo"), texts(list, R.id.jogo_status));
        List<TextView> status = views(list, R.id.jogo_status);
        assertEquals(ContextCompat.getColor(run.app, R.color.agendado), status.get(1).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(run.app, R.color.parcial), status.get(2).getCurrentTextColor());
        Field model = GenericRequest.class.getDeclaredField("model");
        model.setAccessible(true);
        assertEquals("http://www.scores.example/Escudo/2/60x0", model.get(views(list, R.id.jogo_escudo_mandante).get(0).getTag()));
        assertEquals("http://www.scores.example/Escudo/3/60x0", model.get(views(list, R.id.jogo_escudo_visitante).get(0).getTag()));

        View game = game("Atlético Serrano");
        ((ExpandableListView) game.getParent()).performItemClick(game, 0, 0);
        run.idle();
        assertEquals(asList("Pedro"), texts(list, R.id.gol_visitante));
    }

    @Test
    public void aSwipeTheRefreshItemAndAChangeUnderRefreshReloadAndTheMenuOpensTheChampionships() throws Exception {
        FirebaseDatabase.getInstance().getReference().child("refresh/placar").setValue(1L);
        open();

        run.api.goal("2003", "m", "Mateus");
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipe_refresh_my_games))).onRefresh();
        run.idleUntil(() -> texts(list, R.id.jogo_gols_mandante).get(2).equals("1"));

        run.api.goal("2003", "m", "Mateus");
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        run.idleUntil(() -> texts(list, R.id.jogo_gols_mandante).get(2).equals("2"));

        run.api.goal("2003", "m", "Mateus");
        FirebaseDatabase.getInstance().getReference().child("refresh/placar").setValue(2L);
        run.idleUntil(() -> texts(list, R.id.jogo_gols_mandante).get(2).equals("3"));

        shadowOf(main).clickMenuItem(R.id.action_championships);
        assertEquals(ChampionshipActivity.class.getName(), shadowOf(run.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theGoalSoundToggleIsKeptForTheUserAndPlaysWhenARefreshBringsAGoal() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + run.app.getPackageName() + "/" + R.raw.goal_sound),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        AppConfig.mediaPlayer = null;
        open();
        String setting = "users/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/notifications/notifications_goal_sounds";
        ActionMenuItemView sound = main.findViewById(R.id.action_sound);

        shadowOf(main).clickMenuItem(R.id.action_sound);
        assertEquals(run.app.getString(R.string.sound_notification_enabled), ShadowToast.getTextOfLatestToast());
        assertEquals(run.app.getString(R.string.volume_info_enabled), sound.getItemData().getTitle());
        assertEquals(R.drawable.ic_volume_on_white_24dp, shadowOf(sound.getItemData().getIcon()).getCreatedFromResId());
        assertEquals(true, value(setting));

        run.api.goal("1005", "v", "Caio");
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        run.idleUntil(() -> AppConfig.mediaPlayer != null);
        assertEquals(R.raw.goal_sound, shadowOf(AppConfig.mediaPlayer).getSourceResId());
        assertTrue(AppConfig.mediaPlayer.isPlaying());

        shadowOf(main).clickMenuItem(R.id.action_sound);
        assertEquals(run.app.getString(R.string.sound_notification_disabled), ShadowToast.getTextOfLatestToast());
        assertEquals(run.app.getString(R.string.volume_info_disabled), sound.getItemData().getTitle());
        assertEquals(false, value(setting));
    }

    @Test
    public void aLongPressOpensTheGamesNewsOrAddsItToMyGames() throws Exception {
        ContentValues stored = new ContentValues();
        stored.put("nameGroup", "1001");
        run.app.getContentResolver().insert(MyGamesEntry.CONTENT_URI, stored);
        open();

        game("Esporte Clube Vale").performLongClick();
        pick(ShadowDialog.getLatestDialog(), "Adicionar aos meus jogos");
        run.idleUntil(() -> run.app.getString(R.string.game_added_sucess).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, rows(run, MyGamesEntry.CONTENT_URI));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        String uploaded = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(run.api.baseUrl() + "/v1/meus-jogos/" + uid).build()).execute().body().string();
        assertTrue(uploaded, uploaded.contains("\"id\":\"1001\"") && uploaded.contains("\"id\":\"1005\""));

        game("Atlético Serrano").performLongClick();
        Dialog options = ShadowDialog.getLatestDialog();
        assertEquals(asList("Notícia pré-jogo", "Adicionar aos meus jogos"), items(options));
        pick(options, "Notícia pré-jogo");
        Intent news = shadowOf(run.app).getNextStartedActivity();
        assertEquals("http://m.sports-news.example/futebol/noticia/torneio-final-previa", news.getDataString());
    }

    @Test
    public void addingAGameStopsAtTheLimit() {
        for (int i = 0; i < run.app.getResources().getInteger(R.integer.maxSizeFavoritesTeams); i++) {
            ContentValues stored = new ContentValues();
            stored.put("nameGroup", "90" + i);
            run.app.getContentResolver().insert(MyGamesEntry.CONTENT_URI, stored);
        }
        open();
        game("Esporte Clube Vale").performLongClick();
        pick(ShadowDialog.getLatestDialog(), "Adicionar aos meus jogos");
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals(asList(run.app.getString(R.string.cant_save_game_title)),
                texts(refused.getWindow().getDecorView(), android.support.v7.appcompat.R.id.alertTitle));
        assertEquals(10, rows(run, MyGamesEntry.CONTENT_URI));
    }
}
