/*
 * Hosts the multiple-game selection screen: a toolbar with an up arrow, an ad banner, and a menu.
 * The menu either opens ChampionshipsMyGames or shows how many matches may be picked.
 */
package br.com.dortedor.PlacarFI.mygames;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import br.com.dortedor.PlacarFI.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SelectMultipleGamesActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.adView)
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_multiple_games);
        // Binding has to happen before setSupportActionBar and loadAd, which use the bound toolbar
        // and ad view.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar just installed; the up arrow's click is left to
        // super.onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_select_multiple_games, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_championships) {
            startActivity(new Intent(this, ChampionshipsMyGames.class));
            return true;
        }

        if (id == R.id.action_info) {
            // The limit comes from the maxSizeFavoritesTeams integer resource; with a value of 5,
            // for example, the message reads "Você pode selecionar até 5 partidas para
            // acompanhar.".
            int max_size = getResources().getInteger(R.integer.maxSizeFavoritesTeams);
            new AlertDialog.Builder(this)
                    .setMessage("Você pode selecionar até " + max_size + " partidas para acompanhar.")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        // Does nothing itself; the dialog closes on the button press anyway.
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
            return true;
        }
        // Items not handled above, including the up arrow, fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
