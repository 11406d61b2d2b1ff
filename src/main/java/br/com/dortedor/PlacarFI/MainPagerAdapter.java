package br.com.dortedor.PlacarFI;

import android.support.v4.b.ab;
import android.support.v4.b.r;
import android.support.v4.b.w;

import br.com.dortedor.PlacarFI.mygames.MyGamesFragment;
import br.com.dortedor.PlacarFI.myteams.MyTeamsFragment;

/**
 * Position 0 is my teams and 1 is my games; any other position falls back to my teams. The page
 * count comes from the caller.
 */
public class MainPagerAdapter extends ab {
    private final int pageCount;

    public MainPagerAdapter(w fm, int pageCount) {
        super(fm);
        this.pageCount = pageCount;
    }

    // Fragment shown at the given page
    @Override
    public r a(int position) {
        switch (position)
        {
            case 0:
                r myTeamsFragment = new MyTeamsFragment();
                return myTeamsFragment;

            case 1:
                r myGamesFragment = new MyGamesFragment();
                return myGamesFragment;

            default:
                r defaultFragment = new MyTeamsFragment();
                return defaultFragment;
        }
    }

    // Pages are always recreated
    @Override
    public int a(Object object) {
        // With POSITION_NONE every notifyDataSetChanged rebuilds all pages, and a() creates a new
        // fragment each time.
        return POSITION_NONE;
    }

    // Number of pages
    @Override
    public int b() {
        return pageCount;
    }
}
