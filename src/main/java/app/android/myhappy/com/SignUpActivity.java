/*
 * Runs the pre-login onboarding: a six-page swipe tutorial with dot indicators, followed by a
 * switch to the phone-number fragment for either sign up or sign in. onCreate reads the stored
 * signed-up flag and either jumps to CentralActivity or shows the tutorial frame. onResume and
 * onBackPressed rebuild the pager each time they run. Two FrameLayouts are toggled so that one of
 * tutorial and sign-up steps is visible at each transition. startSignUpActivity clears the
 * signed-up flag before opening this screen, so the tutorial path is taken.
 */
package app.android.myhappy.com;

import adapters.SplashScreenPagerAdapter;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.myhappy.R;

import fragments.sign_up_fragments.AddPhoneNumberFragment;
import fragments.splash_screen_fragments.SplashFragmentOne;

import utils.ApplicationClass;
import utils.Utils;

import view.TextViewPlusBold;

public class SignUpActivity extends FragmentActivity {

    /**
     * The two bottom button bars: layoutNext holds the Next/Get started button and layoutSignUp
     * holds the sign up and sign in buttons. setPagerDotsSelected keeps only one of them visible
     * per page.
     */
    private LinearLayout layoutNext;
    private LinearLayout layoutSignUp;

    // True when the phone number flow was started from sign in, false from sign up.
    public static boolean isLogin = false;

    /**
     * frameLayoutSignUpSteps (R.id.frame_layout) hosts the AddPhoneNumberFragment and
     * frameLayoutSignUp hosts the tutorial pager. Every transition in this class sets one of them
     * VISIBLE and the other GONE.
     */
    private FrameLayout frameLayoutSignUpSteps;
    private FrameLayout frameLayoutSignUp;


    /**
     * One indicator per tutorial page, for positions 0 to 5.
     */
    private ImageView imgViewDotOne;
    private ImageView imgViewDotTwo;
    private ImageView imgViewDotThree;
    private ImageView imgViewDotFour;
    private ImageView imgViewDotFive;
    private ImageView imgViewDotSix;



    private TextViewPlusBold signUpButton;
    private TextViewPlusBold signInButton;
    private TextViewPlusBold nextButton;
    private ViewPager viewpager;
    private PagerAdapter padapter;

    /**
     * Built from the runtime class name, so a subclass would log under its own name.
     */
    private String TAG =  this.getClass().getName().toString();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG , "onCreate called");
        setContentView(R.layout.activity_sign_up);
        layoutNext = (LinearLayout) findViewById(R.id.layout_next);
        layoutSignUp = (LinearLayout) findViewById(R.id.layout_sign_up);
        nextButton = (TextViewPlusBold) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(nextButtonClick);



        imgViewDotOne  = (ImageView) findViewById(R.id.img_dot_one);
        imgViewDotTwo  = (ImageView) findViewById(R.id.img_dot_two);
        imgViewDotThree  = (ImageView) findViewById(R.id.img_dot_three);
        imgViewDotFour  = (ImageView) findViewById(R.id.img_dot_four);
        imgViewDotFive  = (ImageView) findViewById(R.id.img_dot_five);
        imgViewDotSix  = (ImageView) findViewById(R.id.img_dot_six);

        frameLayoutSignUp = (FrameLayout) findViewById(R.id.frame_layout_sign_up);
        frameLayoutSignUpSteps = (FrameLayout) findViewById(R.id.frame_layout);
        // Stored flag saying whether the user finished sign up. startSignUpActivity writes false
        // here before opening this screen.
        Boolean isAlreadySignUp  = Utils.getSignUpUserFromSharedPreferences(this);

        if (isAlreadySignUp)
        {

            // Empties the framework (non-support) fragment back stack, including its first entry,
            // before leaving for CentralActivity.
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            frameLayoutSignUpSteps.setVisibility(View.VISIBLE);
            frameLayoutSignUp.setVisibility(View.GONE);

            // The activity is not finished, so it stays on the stack under CentralActivity.
            startCentralActivity();
        }
        else {

            frameLayoutSignUpSteps.setVisibility(View.GONE);
            frameLayoutSignUp.setVisibility(View.VISIBLE);
            // Not signed up: show the tutorial at its first page. onResume calls setPager again
            // right after this.
            setPager();
        }
    }

    /**
     * Creates a fresh adapter and attaches it, registers a page listener that drives the dots, and
     * wires the sign up and sign in buttons. It then forces the page-0 state of buttons and dots.
     * Because onCreate, onResume and onBackPressed all call it, each of them returns the screen to
     * the tutorial's first-page look.
     */
    public void setPager(){
        viewpager = (ViewPager) findViewById(R.id.splashscreen_pager);
        padapter = new SplashScreenPagerAdapter(getSupportFragmentManager());
        viewpager.setAdapter(padapter);

        // Updates the pager dots when the page changes
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.d("PAGE", "" + position);
                // Every page change, whether by swipe or by the Next button, passes through here
                // to refresh the dots and button bars.
                setPagerDotsSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        signUpButton = (TextViewPlusBold) findViewById(R.id.splash_sign_up_button);
        signUpButton.setOnClickListener(signUpButtonClick);
        signInButton = (TextViewPlusBold) findViewById(R.id.splash_sign_in_button);
        signInButton.setOnClickListener(signInButtonClick);

        layoutSignUp.setVisibility(View.VISIBLE);
        layoutNext.setVisibility(View.GONE);
        // Sets the first-page state directly rather than waiting for a page-change callback.
        setPagerDotsSelected(0);
    }
    /**
     * Resets all six dots to the empty drawable, then fills the one for position and picks the
     * button bar. Page 0 shows sign up/sign in, pages 1 to 4 show Next, and page 5 shows the same
     * button labelled get_started. For example, position 3 fills the fourth dot and shows Next. A
     * position outside 0 to 5 leaves every dot empty and the bars unchanged.
     */
    private void setPagerDotsSelected(int position) {

        imgViewDotOne.setBackground(ContextCompat.getDrawable(this, R.drawable.splash_screen_white_empty_dot));
        imgViewDotTwo.setBackground(ContextCompat.getDrawable(this, R.drawable.splash_screen_white_empty_dot));
        imgViewDotThree.setBackground(ContextCompat.getDrawable(this, R.drawable.splash_screen_white_empty_dot));
        imgViewDotFour.setBackground(ContextCompat.getDrawable(this, R.drawable.splash_screen_white_empty_dot));
        imgViewDotFive.setBackground(ContextCompat.getDrawable(this, R.drawable.splash_screen_white_empty_dot));
        imgViewDotSix.setBackground(ContextCompat.getDrawable(this, R.drawable.splash_screen_white_empty_dot));

        switch (position){
            case 0:
                layoutSignUp.setVisibility(View.VISIBLE);
                layoutNext.setVisibility(View.GONE);
                imgViewDotOne.setBackground(ContextCompat.getDrawable(this, R.drawable.splash_screen_white_full_dot));
                break;
            case 1:
                layoutSignUp.setVisibility(View.GONE);
                layoutNext.setVisibility(View.VISIBLE);
                nextButton.setText(getString(R.string.next));
                imgViewDotTwo.setBackground(ContextCompat.getDrawable(this, R.drawable.splash_screen_white_full_dot));
                break;
            case 2:
                layoutSignUp.setVisibility(View.GONE);
                layoutNext.setVisibility(View.VISIBLE);
                nextButton.setText(getString(R.string.next));
                imgViewDotThree.setBackground(ContextCompat.getDrawable(this, R.drawable.splash_screen_white_full_dot));
                break;
            case 3:
                layoutSignUp.setVisibility(View.GONE);
                layoutNext.setVisibility(View.VISIBLE);
                nextButton.setText(getString(R.string.next));
                imgViewDotFour.setBackground(ContextCompat.getDrawable(this, R.drawable.splash_screen_white_full_dot));
                break;
            case 4:
                layoutSignUp.setVisibility(View.GONE);
                layoutNext.setVisibility(View.VISIBLE);
                nextButton.setText(getString(R.string.next));
                imgViewDotFive.setBackground(ContextCompat.getDrawable(this, R.drawable.splash_screen_white_full_dot));
                break;
            case 5:
                layoutSignUp.setVisibility(View.GONE);
                layoutNext.setVisibility(View.VISIBLE);
                // Last page: the same nextButton now ends the tutorial, because nextButtonClick
                // calls signUp when the current item is 5.
                nextButton.setText(getString(R.string.get_started));
                imgViewDotSix.setBackground(ContextCompat.getDrawable(this, R.drawable.splash_screen_white_full_dot));
                break;
        }
    }

    private View.OnClickListener signUpButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            signUp();
        }
    };

    /**
     * Shared by the sign up button and the end of the tutorial. Pauses the static view held by
     * SplashFragmentOne, marks the flow as sign up, swaps the frames, and replaces
     * R.id.frame_layout with a new AddPhoneNumberFragment. addToBackStack lets Back pop that
     * fragment, and onBackPressed then restores the tutorial frame.
     */
    private void signUp() {
        SplashFragmentOne.view.pause();
        isLogin = false;
        frameLayoutSignUpSteps.setVisibility(View.VISIBLE);
        frameLayoutSignUp.setVisibility(View.GONE);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame_layout);
        AddPhoneNumberFragment fragment = new AddPhoneNumberFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame_layout, fragment);
        ft.addToBackStack(null);

        // The analytics event is sent before commit. commit only schedules the transaction, so the
        // fragment appears afterwards.
        ApplicationClass.getInstance().trackEvent("User action", "Sign Up Clicked ", "Authentication Process");
        ft.commit();


    }

    /**
     * Same steps as signUp, except that isLogin is set to true and a sign-in event is tracked.
     */
    private View.OnClickListener signInButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SplashFragmentOne.view.pause();
            isLogin = true;
            frameLayoutSignUpSteps.setVisibility(View.VISIBLE);
            frameLayoutSignUp.setVisibility(View.GONE);
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame_layout);
            AddPhoneNumberFragment fragment = new AddPhoneNumberFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ApplicationClass.getInstance().trackEvent("User action", "Sign In Clicked ", "Authentication Process");


            ft.replace(R.id.frame_layout, fragment);
            ft.addToBackStack(null);
            ft.commit();
        }
    };

    /**
     * Advances one page while the current item is below the last index (5). On the last page it
     * logs tutorial completion and starts sign up. For example, from item 4 a click moves to 5 and
     * onPageSelected relabels the button; the next click calls signUp.
     */
    private View.OnClickListener nextButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(viewpager.getCurrentItem() < 5){
                viewpager.setCurrentItem(viewpager.getCurrentItem() + 1);
            }
            else
            {
                ApplicationClass.getInstance().trackEvent("User action", "Get Started Clicked Tutorial Finished ", "Authentication Process");
                signUp();
            }
        }
    };

    /**
     * Opens CentralActivity without finishing this activity.
     */
    public void startCentralActivity()
    {
        Intent intent = new Intent(SignUpActivity.this, CentralActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The static view may still be null if SplashFragmentOne has not set it, so it is checked
        // before pausing.
        if (SplashFragmentOne.view!= null)
        {
            SplashFragmentOne.view.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilds the pager on every resume, which resets the buttons and dots to the page-0
        // state.
        setPager();
        Log.d("TAG" , "onResume called");
    }

    @Override
    public void onBackPressed() {
        // super pops the sign-up fragment's back stack entry if there is one, and otherwise
        // finishes the activity. In both cases the frames below are switched back to the tutorial.
        super.onBackPressed();

        frameLayoutSignUpSteps.setVisibility(View.GONE);
        frameLayoutSignUp.setVisibility(View.VISIBLE);
        setPager();

        Log.d("TAG" , "onBackPressed called");
    }

    /**
     * Resets the stored signed-up flag to false so that this activity's onCreate shows the
     * tutorial. It then empties the caller's framework fragment back stack and starts
     * SignUpActivity from the caller. A null activity makes it do nothing.
     */
    public static void startSignUpActivity(Activity activity)
    {

        if (activity!=null) {
            Utils.saveUserSignUpToSharedPreferences(false, activity);
            FragmentManager fm = activity.getFragmentManager();
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            Intent intent = new Intent(activity, SignUpActivity.class);
            activity.startActivity(intent);
        }
    }
}
