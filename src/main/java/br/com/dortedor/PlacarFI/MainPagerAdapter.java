package br.com.dortedor.PlacarFI;

import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import br.com.dortedor.PlacarFI.mygames.MyGamesFragment;
import br.com.dortedor.PlacarFI.myteams.MyTeamsFragment;

/**
 * Position 0 is my teams and 1 is my games; any other position falls back to my teams. The page
 * count comes from the caller.
 */
public class MainPagerAdapter extends FragmentStatePagerAdapter {
    private final int pageCount;

    public MainPagerAdapter(FragmentManager fm, int pageCount) {
        super(fm);
        this.pageCount = pageCount;
    }

    // Fragment shown at the given page
    @Override
    public Fragment getItem(int position) {
        switch (position)
        {
            case 0:
                return new MyTeamsFragment();

            case 1:
                return new MyGamesFragment();

            default:
                return new MyTeamsFragment();
        }
    }

    // Pages are always recreated
    @Override
    public int getItemPosition(Object object) {
        // With POSITION_NONE every notifyDataSetChanged rebuilds all pages, and getItem() creates a new
        // fragment each time.
        return POSITION_NONE;
    }

    // Number of pages
    @Override
    public int getCount() {
        return pageCount;
    }
}
