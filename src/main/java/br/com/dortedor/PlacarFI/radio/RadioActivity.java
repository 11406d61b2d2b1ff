package br.com.dortedor.PlacarFI.radio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import br.com.dortedor.PlacarFI.MainActivity;
import br.com.dortedor.PlacarFI.R;
import br.com.dortedor.PlacarFI.mygames.FavoritesActivity;
import br.com.dortedor.PlacarFI.news.NewsActivity;
import br.com.dortedor.PlacarFI.settings.Settings;

import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

/**
 * The radio tab: RadioFragment, declared in the layout, above the bottom bar.
 */
public class RadioActivity extends AppCompatActivity {

    private BottomBar mBottomBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio);

        mBottomBar = findViewById(R.id.bottomBar);
        mBottomBar.setDefaultTab(R.id.tab_radio);
        // Every tab other than the radio tab starts its own activity.
        mBottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(int tabId) {
                if (tabId == R.id.tab_score) {
                    startActivity(new Intent(RadioActivity.this, MainActivity.class));
                }
                if (tabId == R.id.tab_favorites) {
                    startActivity(new Intent(RadioActivity.this, FavoritesActivity.class));
                }
                if (tabId == R.id.tab_news) {
                    startActivity(new Intent(RadioActivity.this, NewsActivity.class));
                }
                if (tabId == R.id.tab_settings) {
                    startActivity(new Intent(RadioActivity.this, Settings.class));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Selects the radio tab again when the user comes back from a screen the bar opened.
        mBottomBar.setDefaultTab(R.id.tab_radio);
    }
}
