/*
 * Hosts a two-tab screen that swaps a received-happies or sent-happies child fragment into one
 * container, and adds buttons that open the happies chart and the category screen. onCreateView
 * inflates the layout, binds the views and click listeners, then reads the "setSentHappiesTab"
 * argument to pick the starting tab. Each tab click puts a new child fragment in the container,
 * shows only that tab's underline, and colours its label yellow while the other label turns white.
 * The listeners use view fields that are only assigned in onCreateView, so they rely on it having
 * run first.
 */
package fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.android.myhappy.com.HappiesChart;
import app.android.myhappy.com.myhappy.MyHappyCategoriesActivity;

import com.myhappy.R;

import data.Contact;

import fragments.myhappy_fragments.myhappy_sent_received.ReceivedHappiesFragment;
import fragments.myhappy_fragments.myhappy_sent_received.SentHappiesFragment;

import java.util.Map;

import utils.ApplicationClass;

public class HappiesCentralFragment extends Fragment {

    private String TAG = HappiesCentralFragment.class.getSimpleName();
    private View fragmentView;
    private ImageView mBtnViewHappyChart;
    private RelativeLayout frameContainer;
    private TextView textViewSend;
    private TextView textViewTitle;
    private TextView textViewPlusReceived;
    private TextView textViewPlusSent;
    private View viewUnderlineReceived;
    private View viewUnderlineSent;
    private Map<String, Contact> myHappyHashMapContacts;


    private View.OnClickListener imageViewChartClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HappiesChart.class);
                getActivity().startActivity(intent);
        }
    };

    /**
     * Starts the category screen from the host activity and then records a tracking event through
     * the application singleton.
     */
    private View.OnClickListener textViewSendClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(getActivity(), MyHappyCategoriesActivity.class);
            getActivity().startActivity(i);

            ApplicationClass.getInstance().trackEvent("User action", "Send Direct Happies Screen ", "User Dashboard Process");
        }
    };

    /**
     * Swaps in the received list first, then sets the underline and label colours so they match
     * the visible child, with the sent tab hidden and white.
     */
    private View.OnClickListener textViewPlusReceivedClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setReceivedFragment();
            setTabClicked(viewUnderlineReceived, true);
            setTabClicked(viewUnderlineSent, false);

            textViewPlusSent.setTextColor(getResources().getColor(R.color.white));
            textViewPlusReceived.setTextColor(getResources().getColor(R.color.standard_yellow));

        }
    };

    private View.OnClickListener textViewPlusSentClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setSentFragment();
            setTabClicked(viewUnderlineReceived, false);
            setTabClicked(viewUnderlineSent, true);

            textViewPlusSent.setTextColor(getResources().getColor(R.color.standard_yellow));
            textViewPlusReceived.setTextColor(getResources().getColor(R.color.white));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_happies_central, container, false);

        frameContainer = (RelativeLayout) fragmentView.findViewById(R.id.frameLayoutTabHappiesCentral);

        // Logs a screen view each time the view is created, so returning to this fragment counts
        // again.
        ApplicationClass.getInstance().trackScreenView(getActivity().getString(R.string.screen_name_my_happies_tab));

        textViewSend = (TextView) fragmentView.findViewById(R.id.textViewSend);
        textViewSend.setOnClickListener(textViewSendClick);
        mBtnViewHappyChart = (ImageView) fragmentView.findViewById(R.id.iv_view_happy_chart);
        mBtnViewHappyChart.setOnClickListener(imageViewChartClick);

        textViewTitle = (TextView) fragmentView.findViewById(R.id.textViewTitle);
        textViewTitle.setText(getString(R.string.happies));

        textViewPlusReceived = (TextView) fragmentView.findViewById(R.id.textViewPlusReceived);
        textViewPlusReceived.setOnClickListener(textViewPlusReceivedClick);

        textViewPlusSent = (TextView) fragmentView.findViewById(R.id.textViewPlusSent);
        textViewPlusSent.setOnClickListener(textViewPlusSentClick);

        viewUnderlineReceived = fragmentView.findViewById(R.id.viewUnderlineReceived);
        viewUnderlineSent = fragmentView.findViewById(R.id.viewUnderlineSent);

        // Stays false when no arguments were passed, and Bundle.getBoolean also gives false when
        // the key is absent, so the received tab is the default.
        boolean setSentTabActive = false;

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            setSentTabActive = bundle.getBoolean("setSentHappiesTab");
        }

        // Only the sent path changes the underlines and colours here; the received path leaves
        // them as the inflated layout defines them.
        if (setSentTabActive) {
            setTabClicked(viewUnderlineReceived, false);
            setTabClicked(viewUnderlineSent, true);

            textViewPlusSent.setTextColor(ContextCompat.getColor(getActivity(), R.color.standard_yellow));
            textViewPlusReceived.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

            setSentFragment();
        } else {
            setReceivedFragment();
        }


        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * GONE, rather than INVISIBLE, also frees the underline's space in the layout, so exactly one
     * underline shows after each tab switch.
     */
    private void setTabClicked(View view, boolean clicked) {
        if (clicked) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new ReceivedHappiesFragment on every call; replace removes whatever child currently
     * sits in the container. If frameContainer is null the transaction is begun but never
     * committed, so nothing changes. commitAllowingStateLoss lets the commit run even after the
     * host's state was saved, at the cost of the change possibly not surviving a restore.
     */
    private void setReceivedFragment() {
        ReceivedHappiesFragment receivedFragment = new ReceivedHappiesFragment();
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (frameContainer != null) {
            fragmentTransaction.replace(R.id.frameLayoutTabHappiesCentral, receivedFragment, "FragmentReceived");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Mirrors setReceivedFragment with a new SentHappiesFragment under the tag "FragmentSend", so
     * both tabs share the same container and the same null check and commit behaviour.
     */
    private void setSentFragment() {
        SentHappiesFragment sentFragment = new SentHappiesFragment();
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (frameContainer != null) {
            fragmentTransaction.replace(R.id.frameLayoutTabHappiesCentral, sentFragment, "FragmentSend");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

}
