/*
 * Robolectric tests that drive making a happy through the app's screens: picking a gallery
 * picture, cropping it, choosing a quote or typing text, styling text and artwork layers in the
 * editor, then saving or sharing the result. pickAndCrop signs up a new user through AppHost,
 * walks from the Create tab to the text step and returns that screen. editor goes on from there
 * with a typed text and returns the editor screen. Both are static and package-visible, so other
 * tests can start from either point. After each click the main looper is idled, or AppHost.waitFor
 * polls, so that posted work has run before the next assertion reads a view.
 */
package app.android.myhappy.com;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.Environment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.myhappy.R;

import data.ApiResponse;
import de.greenrobot.event.EventBus;
import utils.AppConfig;
import utils.ArtWorkVectors;
import utils.Fonts;
import view.SquareRelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import app.android.myhappy.com.myhappy.CreateHappyCropActivity;
import app.android.myhappy.com.myhappy.EditHappyAddTextActivity;
import app.android.myhappy.com.myhappy.EditHappyEditTextActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Make a happy from a picture, add text, style it, save or share it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateHappyTest {

    /** A red PNG, picked from the gallery as a file:// URI. */
    private static Uri picture() throws Exception {
        // Builds a 400×300 bitmap filled with red, writes it into the app's cache dir and returns
        // its file URI. The fixed name picked.png means a later call in the same run overwrites
        // the earlier file. The red fill is what pickAndCrop checks on the cropped output.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument has no effect and every pixel stays pure red.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(file);
    }

    /** A new user's Create tab → "Create a happy" → camera roll → a picked picture → crop; returns the text step. */
    static Activity pickAndCrop() throws Exception {
        AppHost.installDevice();
        // Storage read and write are granted up front, so "Create a happy" goes straight to the
        // picture choice. createAHappyAsksForStorageThenOffersThePictureChoice covers the case
        // where storage is missing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // A fresh phone number per call gives each run its own account; the returned activity is
        // the hub that hosts the Create tab.
        return pickAndCrop(AppHost.signUp(AppHost.newPhoneNumber(), false));
    }

    /** The same from a hub that shows (or is opening) its Create tab. */
    static Activity pickAndCrop(final Activity central) throws Exception {
        // The Create tab's grid scrolls on a 10 ms timer; a frame must not move the clock past the next tick as
        // Robolectric's (15 ms each) do, or the looper never gets idle.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
        // The tab may still be inflating after sign-up, so this polls for up to 10 s until its
        // entry view exists before clicking it.
        AppHost.waitFor("the create tab", 10000, new Callable<Boolean>() {
            public Boolean call() { return central.findViewById(R.id.linearLayoutCreateHappy) != null; }
        });
        central.findViewById(R.id.linearLayoutCreateHappy).performClick();
        // Idling runs the click's posted work, which shows the picture-source dialog read next.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnCameraRoll).performClick();
        // getNextStartedActivity pops the gallery intent off the shadow's queue. It is never
        // launched; the result is fed straight back on the next line.
        Intent gallery = shadowOf(central).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Answers the gallery request as if the user had picked the red picture, which the hub
        // receives in its activity-result handling.
        shadowOf(central).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture()));
        shadowOf(Looper.getMainLooper()).idle();
        // Handling the result must also close the picture-source dialog.
        assertTrue(!dialog.isShowing());

        // The hub's next started activity after the pick must be the crop screen.
        Activity crop = AppHost.startNext(central);
        assertTrue(crop instanceof CreateHappyCropActivity);
        crop.findViewById(R.id.imageViewCrop).performClick();
        // peek, unlike get, leaves the intent queued, so AppHost.startNext(crop) below can still
        // launch it. Its imagePath extra names the cropped file on disk.
        Intent next = shadowOf(crop).peekNextStartedActivity();
        Bitmap cropped = BitmapFactory.decodeFile(next.getStringExtra("imagePath"));
        assertNotNull(cropped);
        // Samples pixel (5, 5). A pure red source should crop to near-pure red, so the thresholds
        // (red above 240, green below 15) leave room for a small drift in the channels.
        int pixel = cropped.getPixel(5, 5);
        assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 15);
        Activity text = AppHost.startNext(crop);
        assertTrue(text instanceof EditHappyAddTextActivity);
        return text;
    }

    @Test
    public void pickedPictureIsCroppedAndHandedToTheTextStep() throws Exception {
        // The assertions inside pickAndCrop make up the whole test.
        pickAndCrop();
    }

    // without storage yet, "Create a happy" asks for it and, once allowed, offers the picture choice
    @Test
    public void createAHappyAsksForStorageThenOffersThePictureChoice() throws Exception {
        AppHost.installDevice();
        // Only contacts is granted, so storage is still missing when "Create a happy" is clicked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        final Activity central = AppHost.signUp(AppHost.newPhoneNumber(), false);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
        AppHost.waitFor("the create tab", 10000, new Callable<Boolean>() {
            public Boolean call() { return central.findViewById(R.id.linearLayoutCreateHappy) != null; }
        });
        central.findViewById(R.id.linearLayoutCreateHappy).performClick();
        // The click should have asked for permissions. AppHost.grantRequestedPermissions answers
        // that request as allowed, and the idle that follows lets the app react by showing the
        // picture-source dialog.
        AppHost.grantRequestedPermissions(central);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The flow stops here; only the presence of the camera-roll choice is checked.
        assertNotNull(dialog.findViewById(R.id.btnCameraRoll));
    }

    @Test
    public void aQuoteFromTheBackendBecomesTheTextLayer() throws Exception {
        final Activity text = pickAndCrop();
        // The text step opens with a dialog, and its quotes container is clicked before the quotes
        // tab.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_dialog_quotes_container).performClick();
        text.findViewById(R.id.textViewQuotes).performClick();
        final GridView quotes = (GridView) text.findViewById(R.id.gridViewTextExamples);
        // Quotes arrive from the backend asynchronously, so this waits up to 10 s for the grid's
        // adapter to have entries.
        AppHost.waitFor("the quotes", 10000, new Callable<Boolean>() {
            public Boolean call() { return quotes.getAdapter().getCount() > 0; }
        });
        assertEquals(View.VISIBLE, text.findViewById(R.id.textViewKeyboard).getVisibility());
        // AppHost.texts collects the category names shown in the grid. Passing the index of "Love"
        // to getChildAt assumes the grid's children start at adapter position 0.
        List<String> categories = AppHost.texts(quotes);
        assertTrue(categories.toString(), categories.contains("Love"));
        int love = categories.indexOf("Love");
        quotes.performItemClick(quotes.getChildAt(love), love, quotes.getAdapter().getItemId(love));
        String quote = ((TextView) text.findViewById(R.id.editTextImage)).getText().toString();
        // Any one of the category's quotes may be chosen, so the test accepts any of the three
        // expected texts.
        assertTrue(quote, Arrays.asList("You make me smile", "Together is my favourite place", "All you need is love").contains(quote));
        // a category whose quotes come as an empty list leaves the text as it is
        EventBus.getDefault().post(new ApiResponse(AppConfig.GET_QUOTES_RESPONSE, "{\"status\":200,\"data\":{\"Empty\":[[]]}}"));
        quotes.performItemClick(null, 0, 0);
        assertEquals(quote, ((TextView) text.findViewById(R.id.editTextImage)).getText().toString());
        // The Done button still shows the plain done string after the empty pick.
        assertEquals(text.getString(R.string.done), ((TextView) text.findViewById(R.id.textViewDone)).getText().toString());

        text.findViewById(R.id.textViewDone).performClick();
        // The imageText extra is a JSON array of layers. Its first entry must carry the picked
        // quote, with the type value this test expects.
        Intent next = shadowOf(text).peekNextStartedActivity();
        assertEquals(EditHappyEditTextActivity.class.getName(), next.getComponent().getClassName());
        JSONObject layer = new JSONArray(next.getStringExtra("imageText")).getJSONObject(0);
        assertEquals(80, layer.getInt("type"));
        assertEquals(quote, layer.getString("text"));
    }

    /** A picked and cropped picture, with a typed text; returns the editor. */
    static EditHappyEditTextActivity editor(String typed) throws Exception {
        return editor(pickAndCrop(), typed);
    }

    /** From the text step, with a typed text; returns the editor. */
    static EditHappyEditTextActivity editor(Activity text, String typed) throws Exception {
        // Closes the dialog shown on arrival at the text step so the text field and Done are
        // reachable. An empty typed text takes the path checked by
        // skippingTheTextLeavesNoLayerToStyle.
        ShadowDialog.getLatestDialog().dismiss();
        ((TextView) text.findViewById(R.id.editTextImage)).setText(typed);
        text.findViewById(R.id.textViewDone).performClick();
        EditHappyEditTextActivity editor = (EditHappyEditTextActivity) AppHost.startNext(text);
        // The idle lets the editor lay out its square and add the text layer before callers read
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    @Test
    public void textIsStyledAndArtworkAddedAsLayers() throws Exception {
        EditHappyEditTextActivity editor = editor("Hello");
        SquareRelativeLayout square = (SquareRelativeLayout) editor.findViewById(R.id.squareRelativeLayout);
        // The square keeps one list of layer views and one of layer models. The checks in this
        // test rely on index i in both lists referring to the same layer, with 0 being the typed
        // text.
        TextView layer = (TextView) square.getTextViewPlusArrayList().get(0);
        assertEquals("Hello", layer.getText().toString());

        ViewGroup fonts = (ViewGroup) editor.findViewById(R.id.linearLayoutFonts);
        // The last font in the row is clicked. Its view id is also used as the index into
        // Fonts.getFontList(), so the layer model's real font name must equal that entry's name.
        TextView font = (TextView) fonts.getChildAt(fonts.getChildCount() - 1);
        font.performClick();
        assertEquals(new Fonts(editor).getFontList().get(font.getId()).getFontRealName(), square.getTextObjectArrayList().get(0).getRealFontName());

        // This opens the size panel; one tap on plus must then grow the text size by exactly 1 px.
        // The 0.01 tolerance absorbs float rounding.
        editor.findViewById(R.id.tv_edit_text_size).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        float size = layer.getTextSize();
        editor.findViewById(R.id.imageViewPlus).performClick();
        assertEquals(size + 1, layer.getTextSize(), 0.01);
        editor.findViewById(R.id.textViewDone).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Artwork tab, first artwork, then add. This gives a second layer, index 1 in both lists,
        // whose model carries the first vector path of ArtWorkVectors.
        editor.findViewById(R.id.linearLayoutArtwork).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView arts = (RecyclerView) editor.findViewById(R.id.recycler_view_artwork);
        arts.getChildAt(0).findViewById(R.id.img_artwork).performClick();
        editor.findViewById(R.id.buttonPlusAddArt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, square.getTextViewPlusArrayList().size());
        assertEquals(81, square.getTextObjectArrayList().get(1).getType());
        assertEquals(new ArtWorkVectors(editor).getArtWorkVectors().get(0), square.getTextObjectArrayList().get(1).getVectorPath());

        editor.findViewById(R.id.imgViewOpenNavigationView).performClick();
        final DrawerLayout drawer = (DrawerLayout) editor.findViewById(R.id.drawerLayout);
        // The drawer counts as open only once its settle animation has finished, which
        // computeScroll drives here; the poll allows up to 5 s.
        AppHost.waitFor("the layers drawer", 5000, new Callable<Boolean>() {
            public Boolean call() {
                drawer.computeScroll(); // a device's draw pass does this each frame; Robolectric draws none
                return drawer.isDrawerOpen(Gravity.LEFT);
            }
        });
        RecyclerView layers = (RecyclerView) editor.findViewById(R.id.recyclerViewDrawerLayout);
        // Layer labels in the drawer are numbered by position: the text first, the art second.
        assertEquals(Arrays.asList("Text layer 1", "Art layer 2"), AppHost.texts(layers));
    }

    // the size a layer has is the size it keeps when more text is added
    @Test
    @Config(qualifiers = "xxhdpi")
    public void textKeepsItsSizeWhenMoreTextIsAdded() throws Exception {
        // At xxhdpi a text size in pixels is three times its sp value, so the size comparison here
        // depends on density.
        EditHappyEditTextActivity editor = editor("Hello");
        SquareRelativeLayout square = (SquareRelativeLayout) editor.findViewById(R.id.squareRelativeLayout);
        // The size of the first layer before the size panel is opened and closed without any
        // change.
        float size = ((TextView) square.getTextViewPlusArrayList().get(0)).getTextSize();
        editor.findViewById(R.id.tv_edit_text_size).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.textViewDone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Add text returns to the text step. editor(...) types "World" there and returns a new
        // editor, whose first layer must keep its original size.
        editor.findViewById(R.id.buttonPlusAddText).performClick();
        EditHappyEditTextActivity again = editor(AppHost.startNext(editor), "World");
        square = (SquareRelativeLayout) again.findViewById(R.id.squareRelativeLayout);
        assertEquals(size, ((TextView) square.getTextViewPlusArrayList().get(0)).getTextSize(), 0.01);
    }

    /** Picks a layer in the layers drawer. */
    private static void pickLayer(EditHappyEditTextActivity editor, int index) {
        // Opens the drawer and idles so its rows are laid out, then clicks the item view of the
        // row at index, 0 being the first layer.
        editor.findViewById(R.id.imgViewOpenNavigationView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView layers = (RecyclerView) editor.findViewById(R.id.recyclerViewDrawerLayout);
        layers.getChildAt(index).findViewById(R.id.textViewPlusItem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // with the shadow panel open, picking the artwork in the drawer and moving a bar keeps the shadow on the text
    @Test
    public void textShadowWithTheArtworkPickedStaysOnTheText() throws Exception {
        EditHappyEditTextActivity editor = editor("Hello");
        SquareRelativeLayout square = (SquareRelativeLayout) editor.findViewById(R.id.squareRelativeLayout);
        editor.findViewById(R.id.linearLayoutArtwork).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) editor.findViewById(R.id.recycler_view_artwork)).getChildAt(0).findViewById(R.id.img_artwork).performClick();
        editor.findViewById(R.id.buttonPlusAddArt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Selects the text layer, then opens the text tab and its shadow panel while that layer is
        // current.
        pickLayer(editor, 0);
        editor.findViewById(R.id.linearLayoutText).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.tv_edit_text_shadow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the shadow panel still open, the art layer (row 1) is picked in the drawer.
        pickLayer(editor, 1);
        ((SeekBar) editor.findViewById(R.id.seekBarBlur)).setProgress(5);
        assertEquals(5, ((TextView) square.getTextViewPlusArrayList().get(0)).getShadowRadius(), 0.01);
    }

    @Test
    public void theFinishedHappyIsSavedAndShared() throws Exception {
        EditHappyEditTextActivity editor = editor("Saved");
        // The save folder under external storage; the counts below assume it was empty before this
        // test.
        File folder = new File(Environment.getExternalStorageDirectory(), "My Happy");
        editor.findViewById(R.id.imgViewSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Saving must write exactly one decodable image into the folder and show the save dialog.
        Dialog save = ShadowDialog.getLatestDialog();
        assertTrue(save.isShowing());
        assertEquals(1, folder.list().length);
        assertNotNull(BitmapFactory.decodeFile(folder.listFiles()[0].getPath()));

        // The download button writes a second file, so the count goes to 2.
        save.findViewById(R.id.btn_download_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, folder.list().length);

        save.findViewById(R.id.btn_default_share).performClick();
        // Share starts a chooser. The intent it wraps must be image/jpeg, with a stream URI that
        // points to a non-empty file.
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(stream.getPath()).length() > 0);
    }

    // The Create tab's grid shows every icon of its list, the last one too
    @Test
    public void createTabGridShowsTheLastIcon() throws Exception {
        AppHost.installDevice();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        final Activity central = AppHost.signUp(AppHost.newPhoneNumber(), false);
        AppHost.waitFor("the create tab", 10000, new Callable<Boolean>() {
            public Boolean call() { return central.findViewById(R.id.gridViewCreateHappy) != null; }
        });
        GridView grid = (GridView) central.findViewById(R.id.gridViewCreateHappy);
        // The icon count comes from the same resource array. getView is called directly for the
        // last position, so that icon is checked even if the grid would not lay it out on screen.
        int last = central.getResources().obtainTypedArray(R.array.happy_icons_list).length() - 1;
        assertNotNull(((ImageView) grid.getAdapter().getView(last, null, grid)).getDrawable());
    }

    // the text step's "Skip" and the styling's error branches: no text layer, so the text tab and the layers drawer only explain themselves
    @Test
    public void skippingTheTextLeavesNoLayerToStyle() throws Exception {
        // An empty typed text, the same as skipping, leaves the square with no text layers, while
        // the artwork panel still exists.
        EditHappyEditTextActivity editor = editor("");
        assertEquals(0, ((SquareRelativeLayout) editor.findViewById(R.id.squareRelativeLayout)).getTextViewPlusArrayList().size());
        assertNotNull(editor.findViewById(R.id.recycler_view_artwork));
        editor.findViewById(R.id.linearLayoutText).performClick();
        // The exact toast strings are asserted, so changing their wording breaks this test.
        assertEquals("Add text layer. And you will be able to customise it.", ShadowToast.getTextOfLatestToast());
        editor.findViewById(R.id.imgViewOpenNavigationView).performClick();
        assertEquals("Add more layers in order to see them.", ShadowToast.getTextOfLatestToast());
    }
}
