/*
 * Shows the screen reached after the PIN is accepted, whose Get Started button ends sign-up.
 * startCentralActivity clears the fragment back stack, records in preferences that sign-up is
 * complete, tracks a login and opens the central activity.
 * showPermissionDialogforGettingTheContacts offers a non-cancelable dialog whose OK button saves
 * the contacts-permission flag and then takes the same path.
 */
package fragments.sign_up_fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.android.myhappy.com.CentralActivity;

import com.myhappy.R;

import utils.ApplicationClass;
import utils.Utils;
import utils.tracking_utils.TrackingAppsFlyer;

import view.TextViewPlusBold;

/**
 * Class that handle the accepted pin
 *
 */
public class PinAcceptedFragment extends Fragment {

    //UI ELEMENTS
    private View fragmentView;
    private TextViewPlusBold btnGetStarted;


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public PinAcceptedFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragmentView = inflater.inflate(R.layout.fragment_pin_accepted, container, false);
        // The view is inflated anew on every onCreateView, so listeners are attached to each new
        // view.
        initializeItems();
        return fragmentView;
    }

    /**
     * Method for setting up UI items
     */
    public void initializeItems() {
        btnGetStarted = (TextViewPlusBold) fragmentView.findViewById(R.id.btn_get_started);

        btnGetStarted.setOnClickListener(getStartedClickListener);
    }

    /**
     * Method for showing getting contacts permission dialog
     */
    public void showPermissionDialogforGettingTheContacts() {

        final Dialog customDialog = new Dialog(getActivity(), R.style.Dialog_Permission);
        customDialog.setContentView(R.layout.contacts_permission_dialog_layout);
        customDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        int heightPixels = displayMetrics.heightPixels;
        customDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With cancelable set to false, Back and outside taps do not close the dialog; only the OK
        // button does.
        customDialog.setCancelable(false);
        final TextView txtOk = (TextView) customDialog.findViewById(R.id.txt_ok);
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is saved before the central activity starts.
                Utils.savePermissionAllowedForContactsStatesToSharedPreferences(true, getActivity());
                customDialog.dismiss();
                startCentralActivity();
            }
        });

        customDialog.show();

    }


    /**
     * The Listener of Get Started Button that starts the central activity
     */
    View.OnClickListener getStartedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startCentralActivity();

        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Method for clearing the back stack and starting the central activity
     */
    public void startCentralActivity() {

        // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, so Back cannot
        // return to the sign-up screens.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Intent intentStartCentralActivity = new Intent(getActivity(), CentralActivity.class);
        //Here we save that the sign up process is completed before starting the central activity.
        if(getActivity() != null) {
            Utils.saveUserSignUpToSharedPreferences(true, getActivity());
            TrackingAppsFlyer.trackLogin(ApplicationClass.getInstance());
        }
        startActivity(intentStartCentralActivity);

    }
}
