/*
 * Storage settings screen. Two toggles persist whether incoming media is saved and whether it is
 * downloaded automatically. A chooser sets the shared AppConfig.selectedStorageDiretory to a
 * folder on external storage or in the app's internal files directory. Changing the save-media
 * toggle or the storage location rebuilds the global ImageLoader: with a disk cache when saving is
 * on, and memory caching only when it is off. External storage availability is checked once, when
 * the screen is set up, and controls whether the chooser opens.
 */
package app.android.myhappy.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.myhappy.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

import utils.AppConfig;
import utils.Cacher;
import utils.CustomFileNameGenerator;
import utils.SharePreferencesFunctions;

import view.TextViewPlus;

public class StorageSettingsActivity extends Activity {
    private ImageView imageViewBack;
    private TextViewPlus textViewPlusSelectStorage;
    /**
     * Whether external storage was mounted when setItems ran. It is not refreshed later, so the
     * chooser follows the state at screen creation.
     */
    private Boolean isSDPresent;
    private String TAG =  this.getClass().getName().toString();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_settings);
        setItems();
    }

    private void setItems() {
        imageViewBack =(ImageView)findViewById(R.id.img_view_back);
        imageViewBack.setOnClickListener(imageViewBackClick);

        textViewPlusSelectStorage =(TextViewPlus)findViewById(R.id.textview_storage_settings_select_storage);
        textViewPlusSelectStorage.setOnClickListener(textViewPlusSelectStorageClick);


        isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        ToggleButton toggleButtonPhoneAutoSave =(ToggleButton)findViewById(R.id.toggle_storage_settings_save_media);
        // Both toggles get their stored values before their listeners are attached. This way the
        // initial setChecked does not write the preferences back or rebuild the loader.
        toggleButtonPhoneAutoSave.setChecked(SharePreferencesFunctions.getIncomingMediaSaveSettings(this));

        ToggleButton toggleButtonAutodownload =(ToggleButton)findViewById(R.id.toggle_storage_settings_auto_save_media);
        toggleButtonAutodownload.setChecked(SharePreferencesFunctions.getIncomingMediaAutoDownload(this));
               ((ToggleButton) findViewById(R.id.toggle_storage_settings_auto_save_media)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                // Auto-download only updates its preference; the image loader is left as is.
                SharePreferencesFunctions.setIncomingMediaAutoDownload(StorageSettingsActivity.this , isChecked);

                Log.i("CheckChanged", "" + SharePreferencesFunctions.getIncomingMediaAutoDownload(StorageSettingsActivity.this));


            }
        });

        ((ToggleButton) findViewById(R.id.toggle_storage_settings_save_media)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                SharePreferencesFunctions.setIncomingMediaSaveSettings(StorageSettingsActivity.this , isChecked);

                Log.i("isChecked", "" + SharePreferencesFunctions.getIncomingMediaSaveSettings(StorageSettingsActivity.this));

                // The save setting decides whether the loader caches to disk, so the loader is
                // rebuilt at once with the new value.
                setInitializeImageLoader();
            }
        });




    }


    private View.OnClickListener imageViewBackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
           onBackPressed();
        }
    };

    private View.OnClickListener textViewPlusSelectStorageClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Without mounted external storage the chooser is not shown at all, only a toast.
            if(isSDPresent)
            {
                Dialog dialog = onCreateDialogSingleChoice(0);
                dialog.show();
            }
            else
            {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.no_sd_card),
                        Toast.LENGTH_SHORT).show();
            }


        }
    };

    /**
     * Builds, but does not show, a single-choice dialog with SD card at index 0 and internal
     * memory at index 1.
     */
    public Dialog onCreateDialogSingleChoice(int choosedBefore) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final CharSequence[] array = {  getString(R.string.sd_card), getString(R.string.internal_memory) };

        builder.setTitle("Privacy");

        // Internal memory is preselected when the current directory lies under the app's data folder
        builder.setSingleChoiceItems(array,  (AppConfig.selectedStorageDiretory.contains("data/data"))?1:0, new DialogInterface.OnClickListener()

        {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // user checked an item
                Log.d(TAG, "which = " + which);
                // A choice applies immediately, with no confirm step: the shared directory is
                // rewritten, the loader is rebuilt and the dialog is closed.
                if (which == 0) {
                    // Index 0 gives the external storage root plus FILE_DIR_NAME. Index 1 gives
                    // the internal files directory plus FILE_DIR_NAME.
                    AppConfig.selectedStorageDiretory = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + AppConfig.FILE_DIR_NAME;
                }
                else {
                        AppConfig.selectedStorageDiretory = getFilesDir().getAbsolutePath() + File.separator + AppConfig.FILE_DIR_NAME;
                }
                setInitializeImageLoader();

                dialog.dismiss();
            }

        });

        // Cancel has an empty handler; the dialog button closes the dialog itself and leaves the
        // directory unchanged.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()

        {

            @Override
            public void onClick(DialogInterface dialog, int id) {

            }

        });

        return builder.create();

    }


    /**
     * Rebuilds the global ImageLoader from the save-media preference. When saving is on, images
     * are also cached on disk in an unlimited cache at Cacher.getAppCacheDir(), which is read on
     * each call, with file names from CustomFileNameGenerator. When saving is off, only memory
     * caching is used. Both variants use maximum thread priority and LIFO ordering, so the newest
     * requests load first.
     */
    public void setInitializeImageLoader()
    {
        ImageLoaderConfiguration config = null;
        if(SharePreferencesFunctions.getIncomingMediaSaveSettings(this)) {

            // UNIVERSAL IMAGE LOADER SETUP
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true)
                    .build();

            config = new ImageLoaderConfiguration.Builder(this).threadPriority(Thread.MAX_PRIORITY)
                    .diskCache(new UnlimitedDiscCache(Cacher.getAppCacheDir(), null, new CustomFileNameGenerator()))
                    .defaultDisplayImageOptions(defaultOptions)
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .build();
        }
        else {
            // UNIVERSAL IMAGE LOADER SETUP
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisk(false).considerExifParams(true)
                    .build();

            config = new ImageLoaderConfiguration.Builder(this)
                    .threadPriority(Thread.MAX_PRIORITY)
                    .defaultDisplayImageOptions(defaultOptions)
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .build();

        }

        // ImageLoader ignores init on an instance that is already initialized, so it is destroyed
        // first for the new configuration to take effect.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        // Initialize ImageLoader with configuration
        ImageLoader.getInstance().init(config);

    }
}
