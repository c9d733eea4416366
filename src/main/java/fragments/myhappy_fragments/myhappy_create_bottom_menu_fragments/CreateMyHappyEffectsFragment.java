/*
 * Effects panel of the bottom menu that only inflates its layout and returns it. No handlers are
 * wired, so its controls have no effect from here.
 */
package fragments.myhappy_fragments.myhappy_create_bottom_menu_fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.myhappy.R;

public class CreateMyHappyEffectsFragment extends Fragment {

    private String TAG = getClass().getName().toString();

    private View fragmentView;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_create_my_happy_effects, container, false);
        return fragmentView;
    }
}
