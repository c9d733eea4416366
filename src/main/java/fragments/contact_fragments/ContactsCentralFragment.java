/*
 * Builds a contacts screen that keeps a five-tab bar inside a horizontal scroll view in step with
 * a three-page ViewPager. Tabs 0 and 4 are invisible spacers, and pages 0 to 2 match tabs 1 to 3.
 * The tab host, the pager and currentPage are static, so the static methods act on whichever
 * instance last ran onCreateView. Paging the pager selects the matching tab, and choosing a tab
 * scrolls the bar and steps the pager. Scrolling the bar by hand restarts a countdown that snaps
 * to the nearest tab once scrolling stops.
 */
package fragments.contact_fragments;

import adapters.ContactsPagerAdapter;

import app.android.myhappy.com.CentralActivity;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.myhappy.R;

import utils.Utils;

import view.ScrollViewScrollChangeResponseManager;
import view.TabHostHorizontalScrollView;

public class ContactsCentralFragment extends Fragment {
    private View view, fragmentView;
    /**
     * Static and replaced on every onCreateView, so setSelectedTabBar and checkIfIsOnTheCorrectTab
     * need a view to have been created first.
     */
    private static TabHost tabHost;
    public static ViewPager viewpager;
    /**
     * Starts at 1, the middle page, and is static, so it outlives fragment instances. changePage
     * keeps it within 0 to 2.
     */
    public static int currentPage = 1;
    private TabHostHorizontalScrollView tabHostHorizontalScrollView;
    /**
     * Stays 0 until the first tab change has run, so that first change never steps the pager.
     */
    private int scrollToPrev = 0;
    /**
     * Milliseconds of quiet after the last bar scroll before the bar snaps to a tab.
     */
    private long countDownTimeFinishScroll = 300;
    /**
     * Last horizontal offset reported by the tab bar scroll view, read when the countdown
     * finishes.
     */
    private int scollFinishedAt = 0;
    private String TAG = getClass().getName().toString();

    /**
     * The lifecycle callbacks here only log and defer to the base class.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate()");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        // The false argument lets the container size the view without attaching it, because the
        // fragment manager adds the returned view itself.
        fragmentView = inflater.inflate(R.layout.fragment_contacts_central, container, false);

        tabHost = (TabHost) fragmentView.findViewById(R.id.contactsCentralFragmentTabHost);
        tabHostHorizontalScrollView = (TabHostHorizontalScrollView) fragmentView.findViewById(R.id.contactsCentralFragmentTabHorizontalScrollView);
        // Registered before anything can scroll, so every scroll of the bar feeds the snap
        // countdown.
        tabHostHorizontalScrollView.setScrollChangeResponseManager(scrollViewScrollChangeResponseManager);
        // The tabs are set up before the pager because the pager's page listener calls
        // setSelectedTabBar, which uses tabHost.
        setUpTabBar();
        Utils.setAllCentralActivityItemsVisibility(getActivity(), View.GONE);

        initializeItems();
        setItems();
        view = getView();
        return fragmentView;
    }

    /**
     * Needs fragmentView to be inflated already, since both views are looked up inside it.
     */
    public void initializeItems()
    {
        layoutDoNotImportContacts = (LinearLayout) fragmentView.findViewById(R.id.layout_doesnot_import_contacts);
        addNewContactButton = (Button) fragmentView.findViewById(R.id.button_add_new_contact);
        // Tapping the button hands off to CentralActivity to show the new-contact fragment.
        addNewContactButton.setOnClickListener(addNewContactButtonClick);
        Utils.Log(TAG, "addNewContactButtonsetOnTouchListener");
    }

    private void setItems()
    {
        setPager();
    }
    private Button addNewContactButton;

    private View.OnClickListener addNewContactButtonClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            CentralActivity.startNewContactFragment(getActivity(), getFragmentManager());
        }
    };
    private LinearLayout layoutDoNotImportContacts;

    public void setPager() {
        viewpager = (ViewPager) fragmentView.findViewById(R.id.viewpager);
        // Uses the child fragment manager because the pages are fragments nested inside this one.
        PagerAdapter padapter = new ContactsPagerAdapter(getChildFragmentManager());
        viewpager.setAdapter(padapter);
        // Restores the page kept in the static currentPage, with no animation.
        viewpager.setCurrentItem(currentPage, false);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d(TAG, " setOnPageChangeListener onPageScrolled position: " + position);
            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, " setOnPageChangeListener onPageSelected position: " + position);
                // Keeps currentPage in step with the pager. The tab this selects already matches
                // the page, so onTabChanged does no further stepping.
                currentPage = position;
                setSelectedTabBar();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d(TAG, " setOnPageChangeListener onPageScrollStateChanged state: " + state);
            }
        });
    }

    /**
     * Uses the window token of the fragment's root view to dismiss the soft keyboard, so it needs
     * an attached fragment whose view exists.
     */
    public void hideKeyoard() {
        Log.d(TAG, "hideKeyoard");
        View view = getView();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * True moves forward, false moves back and null leaves the page alone, clamped to 0 to 2. For
     * example, from page 2 true leaves it at 2 and nothing else happens. The pager and tab only
     * change when the page really moved and a pager exists.
     */
    public static void changePage(Boolean isLeftSwipe) {
        int tmpCurrentPage = currentPage;
        if (isLeftSwipe != null) {
            if (isLeftSwipe) {
                if (currentPage < 2) {
                    currentPage++;
                }
            } else {
                if (currentPage > 0) {
                    currentPage--;
                }
            }
        }

        Log.d("ContactsCentralFragment", "tmp page:" + tmpCurrentPage + " " + currentPage);
        if (tmpCurrentPage != currentPage && viewpager != null) {
            viewpager.setCurrentItem(currentPage, false);
            setSelectedTabBar();
        }
    }

    private void setUpTabBar() {
        // setup() is needed before addTab when the TabHost is not hosted by a TabActivity.
        tabHost.setup();

        // Tabs 0 and 4 are created invisible, so they pad both ends of the bar and let tabs 1 and
        // 3 scroll toward the centre.
        TabHost.TabSpec spec0 = tabHost.newTabSpec("0")
                .setIndicator(createTabView(getActivity(), getResources().getString(R.string.my_happy_tab_text), false))
                .setContent(R.id.contactsCentralFragmentZeroTabLinearLayout);
        tabHost.addTab(spec0);

        TabHost.TabSpec spec1 = tabHost.newTabSpec("1")
                .setIndicator(createTabView(getActivity(), getResources().getString(R.string.my_happy_tab_text), true))
                .setContent(R.id.contactsCentralFragmentFirstTabLinearLayout);
        tabHost.addTab(spec1);

        TabHost.TabSpec spec2 = tabHost.newTabSpec("2")
                .setIndicator(createTabView(getActivity(),
                        getResources().getString(R.string.central_activity_bottom_tab_contact), true))
                .setContent(R.id.contactsCentralFragmentSecondTabLinearLayout);
        tabHost.addTab(spec2);

        TabHost.TabSpec spec3 = tabHost.newTabSpec("3")
                .setIndicator(createTabView(getActivity(), getResources().getString(R.string.favourites), true))
                .setContent(R.id.contactsCentralFragmentThirdTabLinearLayout);
        tabHost.addTab(spec3);

        TabHost.TabSpec spec4 = tabHost.newTabSpec("4")
                .setIndicator(createTabView(getActivity(), getResources().getString(R.string.favourites), false))
                .setContent(R.id.contactsCentralFragmentFourthTabLinearLayout);
        tabHost.addTab(spec4);

        // Waits for the first layout so tab widths are known. Removing the listener straight away
        // makes this run only once.
        tabHost.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        tabHost.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                            @Override
                            public void onTabChanged(String tabId) {
                                // Aims to centre the chosen tab. With 200-pixel tabs and tab 2,
                                // this gives 200*2-100 = 300.
                                int scrollTo = tabHost.getCurrentTabView().getWidth() * tabHost.getCurrentTab() - tabHost.getCurrentTabView().getWidth() / 2;
                                Log.d("ContactsCentralFragment", " currecnt tab: " + tabHost.getCurrentTab() + " curent tab view width: " + tabHost.getCurrentTabView().getWidth() + " scrollTo: " + scrollTo);
                                tabHostHorizontalScrollView.smoothScrollTo(scrollTo, 0);
                                // A page change is triggered only when the tab and the page
                                // disagree and a previous scroll position exists. The pager is
                                // stepped one page at a time until it shows the chosen tab. When
                                // the change came from the pager the tabs already agree, so this
                                // cannot loop back.
                                if (!checkIfIsOnTheCorrectTab() && (scrollToPrev != 0)) {
                                    // Tab 2 maps to page 1. The spacer tabs give -1 or 3, which
                                    // are outside the range, so the loop is skipped. Each
                                    // changePage moves one page toward tappedPage.
                                    int tappedPage = tabHost.getCurrentTab() - 1;
                                    while (tappedPage >= 0 && tappedPage <= 2 && tappedPage != currentPage) {
                                        changePage(tappedPage > currentPage);
                                    }
                                }
                                // Recorded after the check, so the next change knows a previous
                                // scroll has happened.
                                scrollToPrev = scrollTo;
                            }
                        });
                        // Selects the tab for the restored page now that the listener exists.
                        // scrollToPrev is still 0 here, so only the bar scrolls.
                        setSelectedTabBar();
                    }
                });
    }

    /**
     * The label view is inflated detached. INVISIBLE, unlike GONE, keeps the tab's width in the
     * bar.
     */
    private View createTabView(Context context, String text, boolean isVisible) {
        View view = LayoutInflater.from(context).inflate(R.layout.actionbar_tab_view, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.tabsLayout);
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setText(text);
        if (!isVisible)
            view.setVisibility(View.INVISIBLE);
        return view;
    }

    /**
     * Each scroll event records the new x offset and restarts the countdown, so onFinish runs only
     * after 300 ms with no further scrolling.
     */
    private ScrollViewScrollChangeResponseManager scrollViewScrollChangeResponseManager = new ScrollViewScrollChangeResponseManager() {
        @Override
        public void onScrollChange(int l, int t, int oldl, int oldt) {
            Log.i("onScrollChange", "getTabWidget: " + tabHost.getTabWidget().getWidth());
            Log.i("onScrollChange", "X from [" + oldl + "] to [" + l + "]");
            scollFinishedAt = l;
            if (scrollFinishedCountDownTimer != null) {
                scrollFinishedCountDownTimer.cancel();
            }
            scrollFinishedCountDownTimer.start();
        }
    };

    /**
     * Maps page 0, 1 or 2 to tab 1, 2 or 3. Any other value leaves the current tab unchanged.
     */
    public static void setSelectedTabBar() {
        int selectedPage = currentPage;
        Utils.Log("Central Fragment", "Selected Page " + currentPage);
        switch (selectedPage) {
            case 0:
                tabHost.setCurrentTab(1);
                break;
            case 1:
                tabHost.setCurrentTab(2);
                break;
            case 2:
                tabHost.setCurrentTab(3);
                break;
        }
    }

    /**
     * Uses the same page-to-tab mapping as setSelectedTabBar, except that any page other than 0 or
     * 2 counts as tab 2.
     */
    private static boolean checkIfIsOnTheCorrectTab() {
        int selectedPage = currentPage;
        int tabSelected = 2;
        if (selectedPage == 0)
            tabSelected = 1;
        else if (selectedPage == 2)
            tabSelected = 3;

        return tabSelected == tabHost.getCurrentTab();
    }

    // Once the tab bar stops scrolling, selects the visible tab closest to the scroll position
    private CountDownTimer scrollFinishedCountDownTimer = new CountDownTimer(countDownTimeFinishScroll, 100) {
        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
            int oneTabWitdth = tabHost.getTabContentView().getWidth() / 5;
            int position = scollFinishedAt / oneTabWitdth;

            // With tab 1 at x=200 and tabs 200 wide, tab 2 sits at x=400. An offset of 150 picks
            // tab 1, 450 picks tab 2 (450 < 500) and 520 picks tab 3. Setting the tab fires
            // onTabChanged, which centres the tab and steps the pager.
            if (scollFinishedAt <= tabHost.getTabWidget().getChildTabViewAt(1).getX()) {
                tabHost.setCurrentTab(1);
            } else if (scollFinishedAt > tabHost.getTabWidget().getChildTabViewAt(1).getX() && scollFinishedAt < (tabHost.getTabWidget().getChildTabViewAt(2).getX() + tabHost.getTabWidget().getChildTabViewAt(2).getWidth() / 2)) {
                tabHost.setCurrentTab(2);
            } else {
                tabHost.setCurrentTab(3);
            }
            // Logs the snap offset and the positions and widths of tabs 1 to 3 used in the choice
            // above.
            Log.d(TAG, "scrollFinishedCountDownTimer onFinish scollFinishedAt: " + scollFinishedAt + " pos: " + position + " oneTabWitdth: " + oneTabWitdth + " start 1: " + tabHost.getTabWidget().getChildTabViewAt(1).getX()
                    + " width 1: " + tabHost.getTabWidget().getChildTabViewAt(1).getWidth() + " start 2: " + tabHost.getTabWidget().getChildTabViewAt(2).getX() + " width 2 : " + tabHost.getTabWidget().getChildTabViewAt(2).getWidth() +
                    " start 3: " + tabHost.getTabWidget().getChildTabViewAt(3).getX() + " width 3 : " + tabHost.getTabWidget().getChildTabViewAt(3).getWidth());

        }
    };


}
