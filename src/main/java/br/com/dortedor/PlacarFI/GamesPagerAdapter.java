/*
 * Supplies the fragments for MainActivity's ViewPager, choosing each page's fragment from a page
 * count and a today-games flag, both fixed at construction. MainActivity passes the number of tabs
 * it added as the page count, so page indices line up with tab positions. A new fragment is
 * created each time getItem is called.
 */
package br.com.dortedor.PlacarFI;

import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import br.com.dortedor.PlacarFI.games.GamesFragment;
import br.com.dortedor.PlacarFI.games.GamesFragmentToday;
import br.com.dortedor.PlacarFI.scoreboard.ScoreboardFragment;

class GamesPagerAdapter extends FragmentStatePagerAdapter {
    private int pageCount;
    private boolean showTodayGames = false;

    GamesPagerAdapter(FragmentManager fm, int pageCount, boolean showTodayGames) {
        super(fm);
        this.pageCount = pageCount;
        this.showTodayGames = showTodayGames;
    }

    // Fragment shown at the given page
    @Override
    public Fragment getItem(int position) {
        // With a single page, position is ignored and only the flag decides. For example,
        // MainActivity passes 1 and true in today mode, which gives GamesFragmentToday.
        if (pageCount == 1) {
            if (showTodayGames) {
                return new GamesFragmentToday();
            }
            else {
                return new GamesFragment();
            }
        }
        else if (pageCount == 2) {
            // Two pages ignore showTodayGames: position 0 gives GamesFragment, position 1 gives
            // ScoreboardFragment, and any other index falls back to GamesFragment.
            switch (position) {
                case 0:
                    return new GamesFragment();

                case 1:
                    return new ScoreboardFragment();

                default:
                    return new GamesFragment();
            }
        }
        else {
            // Reached for a page count of zero or more than two, and this is the only branch where
            // the flag affects position 0 once there is more than one page.
            switch (position) {
                case 0:
                    if (showTodayGames) {
                        return new GamesFragmentToday();
                    }
                    else {
                        return new GamesFragment();
                    }

                case 1:
                    return new ScoreboardFragment();

                default:
                    return new GamesFragment();
            }
        }
    }

    // Pages are always recreated
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    // Number of pages
    @Override
    public int getCount() {
        return pageCount;
    }

    // Pages are kept instead of being destroyed
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
