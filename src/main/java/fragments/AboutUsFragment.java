/*
 * Shows the about screen inside the settings activity: it sets the title, shows the installed
 * version name and wires a help button and a contact button. The help button reads the FAQ address
 * from the stored application settings on each click, falls back to a built-in address when that
 * is null or empty, and opens it with a view intent started for a result. When that activity
 * returns, the shared static SettingsActivity.currentFragment is set back to this screen's name.
 * The contact button swaps ContactUsFragment into the settings frame and records it in the same
 * static field, and the soft keyboard is hidden each time the fragment resumes.
 */
package fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import app.android.myhappy.com.SettingsActivity;

import com.myhappy.R;

import data.ApplicationSettings;

import utils.ApplicationClass;
import utils.SharePreferencesFunctions;
import utils.Utils;

import view.TextViewPlus;

public class AboutUsFragment extends Fragment {
    private View fragmenView;
    /**
     * Tags the browser launch so onActivityResult can tell its return from other results.
     */
    private final int REQUEST_CODE_HELP = 2323;
    private TextViewPlus btnHelpFaq, btnContactUs, textViewVersion;
    private String helpLink = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fragmenView = inflater.inflate(R.layout.fragment_about_us, container, false);
        SettingsActivity.setActivityTitle(getActivity(),this.getResources().getString(R.string.about));
        initializeItems();

        // Returning true consumes every touch that reaches the root view, so it is not passed on
        // to the container beneath.
        fragmenView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        return fragmenView;
    }

    private void initializeItems() {

        btnHelpFaq = (TextViewPlus) fragmenView.findViewById(R.id.btn_help_faq);
        btnHelpFaq.setOnClickListener(btnHelpFaqClick);

        btnContactUs = (TextViewPlus) fragmenView.findViewById(R.id.btn_contact_us);
        btnContactUs.setOnClickListener(btnContactUsClick);

        textViewVersion = (TextViewPlus) fragmenView.findViewById(R.id.textview_about_us_fragment_version);
        // If the package lookup throws, the trace is printed and the version view keeps whatever
        // text the layout gives it.
        try {
            String version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            textViewVersion.setText(getResources().getString(R.string.version) + " " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ApplicationSettings applicationSettings = SharePreferencesFunctions.getApplicationSettingFromSharedPreferences(getActivity());
        // This value is read again from the settings on every help click.
        helpLink = applicationSettings.getFaqUrl();

    }

    View.OnClickListener btnHelpFaqClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            ApplicationSettings settings = SharePreferencesFunctions.getApplicationSettingFromSharedPreferences(getActivity());
            Log.d("TAG", "SettingsActivity " + settings.toString());
            String faqUrl = settings.getFaqUrl();
            // A null or zero-length stored address selects the fallback, so the intent always gets
            // a non-empty URI.
            helpLink = (faqUrl != null && faqUrl.length() > 0) ? faqUrl : "http://app.example/help";

            Utils.Log("HELP_LINK", helpLink);
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(helpLink));
            // Started for a result so onActivityResult receives REQUEST_CODE_HELP when the user
            // comes back.
            startActivityForResult(browserIntent, REQUEST_CODE_HELP);
        }
    };


    View.OnClickListener btnContactUsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            ContactUsFragment contactUsFragment = new ContactUsFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            ApplicationClass.getInstance().trackEvent("User action", "Contact Us Clicked About screen ", "User Settings Process");

            fragmenView.invalidate();
            // Replace removes this fragment's view from the settings frame, and the back stack
            // entry lets Back restore it.
            transaction.replace(R.id.frame_layout_settings_activity, contactUsFragment);
            transaction.addToBackStack(null);
            transaction.commit();

            // Set after commit so the activity's static label names the fragment now in the frame.
            SettingsActivity.currentFragment = "ContactUsFragment";
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        hideKeyboard();
    }

    private void hideKeyboard() {
        try {
            View view = getActivity().getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus returns null when no view has focus; the resulting
            // NullPointerException is caught and only logged.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the help request code is acted on; any other code just goes through the superclass
        // call.
        switch (requestCode) {
            case REQUEST_CODE_HELP:
                SettingsActivity.currentFragment = "AboutUsFragment";
                break;
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }
}
