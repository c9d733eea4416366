/*
 * Supplies the tutorial pager with a new fragment for each page, chosen by its position.
 */
package adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import fragments.splash_screen_fragments.SplashFragmentFive;
import fragments.splash_screen_fragments.SplashFragmentFour;
import fragments.splash_screen_fragments.SplashFragmentOne;
import fragments.splash_screen_fragments.SplashFragmentSix;
import fragments.splash_screen_fragments.SplashFragmentThree;
import fragments.splash_screen_fragments.SplashFragmentTwo;

/**
 * The six tutorial pages of the sign-up screen, in order.
 */
public class SplashScreenPagerAdapter extends FragmentPagerAdapter {

    public SplashScreenPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new SplashFragmentOne();
            case 1:
                return new SplashFragmentTwo();
            case 2:
                return new SplashFragmentThree();
            case 3:
                return new SplashFragmentFour();
            case 4:
                return new SplashFragmentFive();
            // Position 5 lands here, as does any other value outside 0 to 4.
            default:
                return new SplashFragmentSix();
        }
    }

    @Override
    public int getCount() {
        // Must match the switch: with 6, the pager asks only for positions 0 to 5, so each
        // fragment class is shown once.
        return 6;
    }
}
