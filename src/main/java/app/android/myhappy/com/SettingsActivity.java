package app.android.myhappy.com;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.myhappy.R;

import fragments.AboutUsFragment;

import utils.Utils;

import view.TextViewPlus;

/**
 * Settings menu opened from the profile. Account, notifications, storage and blocked contacts are
 * activities; About (and Contact us, opened from it) are fragments shown in
 * frame_layout_settings_activity, which set the title through setActivityTitle and keep
 * currentFragment in step with what is on top.
 */
public class SettingsActivity extends Activity {
    private String TAG = getClass().getName().toString();
    /**
     * Static, so it outlives this instance and is shared with any other one. Its values are "" for
     * the menu, "AboutUsFragment" and "ContactUsFragment", and onBackPressed decides on them.
     */
    public static String currentFragment = "";
    private ImageView imageViewBack;
    private LinearLayout linearLayoutMenu;
    private TextViewPlus textViewAccount, textViewNotifications, textViewStorage, textViewBlockedUsers, textViewAbout;

    public static void setActivityTitle(Activity activity, String title) {
        Utils.setCentralActivityTitle(activity, title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Cleared on each creation so that a name left by an earlier instance does not make back
        // pop a stack that is empty.
        currentFragment = "";
        setItems();
    }

    private void setItems() {
        imageViewBack = (ImageView) findViewById(R.id.img_view_back);
        linearLayoutMenu = (LinearLayout) findViewById(R.id.linearlayout_settings_activity_menu);
        textViewAccount = (TextViewPlus) findViewById(R.id.textview_settings_activity_account);
        textViewNotifications = (TextViewPlus) findViewById(R.id.textview_settings_activity_notifications);
        textViewStorage = (TextViewPlus) findViewById(R.id.textview_settings_activity_storage);
        textViewBlockedUsers = (TextViewPlus) findViewById(R.id.textview_settings_activity_blocked_users);
        textViewAbout = (TextViewPlus) findViewById(R.id.textview_settings_activity_about);

        imageViewBack.setOnClickListener(imageViewBackClick);
        textViewAccount.setOnClickListener(startActivityClick);
        textViewNotifications.setOnClickListener(startActivityClick);
        textViewStorage.setOnClickListener(startActivityClick);
        textViewBlockedUsers.setOnClickListener(startActivityClick);
        textViewAbout.setOnClickListener(textViewAboutClick);

        // The menu stays under the fragments in the same container, so it is hidden while one of
        // them is shown and comes back with the title when the last one is popped.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    // Back from any fragment ends here once the stack empties, so this is the one
                    // place the name returns to the menu state.
                    currentFragment = "";
                    linearLayoutMenu.setVisibility(View.VISIBLE);
                    setActivityTitle(SettingsActivity.this, "SETTINGS");
                } else {
                    linearLayoutMenu.setVisibility(View.GONE);
                }
            }
        });
        setActivityTitle(this, "SETTINGS");
    }

    private View.OnClickListener imageViewBackClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    private View.OnClickListener startActivityClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Class<?> activityClass;
            // Views are matched by identity. Any other view given this listener falls to the last
            // branch and opens BlockedUserActivity.
            if (view == textViewAccount) {
                activityClass = AccountActivity.class;
            } else if (view == textViewNotifications) {
                activityClass = NotificationsActivity.class;
            } else if (view == textViewStorage) {
                activityClass = StorageSettingsActivity.class;
            } else {
                activityClass = BlockedUserActivity.class;
            }
            Utils.Log(TAG, "start " + activityClass.getSimpleName());
            startActivity(new Intent(SettingsActivity.this, activityClass));
        }
    };

    private View.OnClickListener textViewAboutClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // Replace plus addToBackStack lets back pop to the menu. The back stack listener hides
            // the menu once this is added.
            transaction.replace(R.id.frame_layout_settings_activity, new AboutUsFragment());
            transaction.addToBackStack(null);
            transaction.commit();
            // Set straight away even though commit runs later, so a back press right after the tap
            // already pops.
            currentFragment = "AboutUsFragment";
        }
    };

    @Override
    public void onBackPressed() {
        // Back from Contact us returns to About and back from About to the menu (the back stack
        // listener shows it again); only from the menu does back close the screen.
        if (currentFragment.equals("ContactUsFragment")) {
            // Set before popping, since the listener resets the name only when the stack is empty,
            // not when About is back on top.
            currentFragment = "AboutUsFragment";
            getFragmentManager().popBackStack();
        } else if (currentFragment.equals("AboutUsFragment")) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }
}
