/*
 * Checks the standings tab of MainActivity on a screen raised to 1000dp tall, so all six clubs are
 * laid out at once. ScoreScreen.open starts MainActivity on the 2017 championship; open then taps
 * the second tab and waits for six club names. The first test reads groups, clubs, positions,
 * points and legend colours from the rows. The second checks the link behind the info menu and the
 * championships menu.
 */
package br.com.dortedor.PlacarFI.scoreboard;

import static br.com.dortedor.PlacarFI.ScoreScreen.color;
import static br.com.dortedor.PlacarFI.ScoreScreen.texts;
import static br.com.dortedor.PlacarFI.ScoreScreen.views;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import br.com.dortedor.PlacarFI.AppRun;
import br.com.dortedor.PlacarFI.MainActivity;
import br.com.dortedor.PlacarFI.R;
import br.com.dortedor.PlacarFI.ScoreScreen;
import br.com.dortedor.PlacarFI.championship.ChampionshipActivity;

/** The standings tab (ScoreboardFragment in MainActivity), on a screen that holds the whole table. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ScoreboardFragmentTest {

    @Rule
    public final AppRun run = new AppRun();

    private MainActivity main;
    private View table;

    /** MainActivity on the 2017 championship, its standings tab chosen once the games have stored them. */
    private void open() {
        main = ScoreScreen.open(run, "2017");
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(0)).getChildAt(1).performClick();
        table = main.findViewById(R.id.table_scoreboard);
        // Rows appear only after the games have stored the standings, so the test waits for all
        // six clubs.
        run.idleUntil(() -> texts(table, R.id.clube).size() == 6);
    }

    private List<Integer> colors(View root, int id) {
        List<Integer> colors = new ArrayList<>();
        // Each legend mark must be a plain ColorDrawable; any other background type makes the cast
        // fail.
        for (View view : views(root, id)) colors.add(((ColorDrawable) view.getBackground()).getColor());
        return colors;
    }

    @Test
    public void showsTheStandingsByGroupInTheLegendsColoursWithTheLegend() {
        open();
        assertEquals(asList("Grupo A", "Grupo B"), texts(table, R.id.grupo));
        assertEquals(asList("Atlético Serrano", "Esporte Clube Vale", "União Praiana",
                "Ferroviário do Norte", "Operário Central", "Real Planalto"), texts(table, R.id.clube));
        assertEquals(asList("1", "2", "3", "1", "2", "3"), texts(table, R.id.p));
        assertEquals(asList("6", "3", "0", "1", "1", "0"), texts(table, R.id.pg));
        // Each group's leader, Atlético Serrano and Ferroviário do Norte, takes legenda_1 and the
        // others take legenda_2, matching the two legend entries.
        int first = color(R.color.legenda_1), eliminated = color(R.color.legenda_2);
        assertEquals(asList(first, eliminated, eliminated, first, eliminated, eliminated), colors(table, R.id.corLegenda));

        View legend = main.findViewById(R.id.subtitle_scoreboard);
        assertEquals(asList("Classificado para a final", "Eliminado"), texts(legend, R.id.subtitle_scoreboard_name));
        assertEquals(asList(first, eliminated), colors(legend, R.id.subtitle_scoreboard_class));
    }

    @Test
    public void theMenuOpensTheChampionshipsPageAndTheChampionships() {
        open();
        shadowOf(main).clickMenuItem(R.id.action_info);
        Intent page = shadowOf(run.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://m.sports-news.example/futebol/copa-das-cidades/classificacao", page.getDataString());

        shadowOf(main).clickMenuItem(R.id.action_championships);
        // The championships menu item starts ChampionshipActivity.
        assertEquals(ChampionshipActivity.class.getName(), shadowOf(run.app).getNextStartedActivity().getComponent().getClassName());
    }
}
