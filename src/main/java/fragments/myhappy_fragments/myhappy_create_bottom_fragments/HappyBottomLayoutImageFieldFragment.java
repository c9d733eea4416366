/*
 * Fragment that only inflates the bottom image-field layout and keeps the inflated view, with no
 * listeners or other state.
 */
package fragments.myhappy_fragments.myhappy_create_bottom_fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.myhappy.R;

public class HappyBottomLayoutImageFieldFragment extends Fragment {

    private String TAG = getClass().getName().toString();

    private View fragmentView;

    public HappyBottomLayoutImageFieldFragment() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        fragmentView = inflater.inflate(R.layout.fragment_happy_bottom_layout_image_field, container, false);
        return fragmentView;
    }
}
