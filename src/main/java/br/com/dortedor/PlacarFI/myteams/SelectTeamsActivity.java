/*
 * Hosts SelectTeamsActivityFragment under a toolbar with up navigation, handing it the launching
 * intent's extras as its arguments.
 */
package br.com.dortedor.PlacarFI.myteams;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import br.com.dortedor.PlacarFI.R;

import butterknife.BindView;
import butterknife.ButterKnife;

public class SelectTeamsActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_teams);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SelectTeamsActivityFragment teamsFragment = new SelectTeamsActivityFragment();
        // The fragment receives the extras directly as its arguments.
        teamsFragment.setArguments(getIntent().getExtras());

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Replace puts a new fragment into the container on every onCreate, so any fragment
        // already there is swapped out.
        transaction.replace(R.id.fragment, teamsFragment);
        transaction.commit();
    }
}
