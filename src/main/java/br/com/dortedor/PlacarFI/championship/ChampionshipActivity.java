package br.com.dortedor.PlacarFI.championship;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import br.com.dortedor.PlacarFI.R;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Championship chooser. The layout holds the toolbar and ChampionshipFragment, which saves the
 * picked championship and reopens MainActivity.
 */
public class ChampionshipActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_championship);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
    }
}
