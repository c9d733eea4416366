/*
 * Builds the bottom-bar panel for editing text layers on the square canvas in the host activity.
 * onCreateView makes a row of four style choices, a row of six numbered labels built in code, and
 * a strip of font labels from Fonts, each shown in its own typeface. All of them, plus the size,
 * color, shadow and add-text buttons, go through the single onClick. Style and font taps apply to
 * the canvas layer at EditHappyEditTextActivity.layerItemPosition. Size, color and shadow open
 * sub-fragments in frameLayoutBottomMenuBar once checkIfItIsATextViewObject confirms a text layer.
 * Add-text serializes the canvas text to JSON and hands off to EditHappyAddTextActivity, carrying
 * imagePath only if setInstance ran first.
 */
package fragments.myhappy_fragments.myhappy_create_bottom_fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.android.myhappy.com.myhappy.EditHappyAddTextActivity;
import app.android.myhappy.com.myhappy.EditHappyEditTextActivity;

import com.myhappy.R;

import data.FontObject;

import fragments.myhappy_fragments.myhappy_create_bottom_menu_fragments.FragmentEditTextColorControls;
import fragments.myhappy_fragments.myhappy_create_bottom_menu_fragments.FragmentEditTextShadowControls;
import fragments.myhappy_fragments.myhappy_create_bottom_menu_fragments.FragmentEditTextSizeControls;

import java.util.ArrayList;

import utils.ApplicationClass;
import utils.Fonts;
import utils.JsonParser;

import view.ButtonPlus;
import view.SquareRelativeLayout;
import view.TextViewPlus;

public class FragmentEditTextControls extends Fragment implements
		View.OnClickListener {
	private View fragmentView;
	private TextViewPlus mBtnEditTextSize, mBtnEditTextColor,
			mBtnEditTextShadow;
	private LinearLayout linearLayoutFonts;
    private TextViewPlus textViewPlusNoStyle;
	private ImageView imageViewJustWrite;
	private ImageView imageViewSplashItOn;
	private ImageView imageViewOldBold;
    private FrameLayout myContainer;

	private LinearLayout linearLayoutTypeNumberLayout;
	/**
	 * The color and shadow row is visible again only after "no style" is chosen; the three image
	 * styles and every number label hide it.
	 */
	private LinearLayout linearLayoutEditTextColorShadow, linearLayoutNumbers;
	/**
	 * Holds the six number labels so a tap can reset all of them to black before highlighting one.
	 */
	private ArrayList<TextViewPlus> textViewPluses;
    /**
     * Font list whose index equals the id given to each font label, which is how onClick maps a
     * tapped view back to its font.
     */
    private ArrayList<FontObject> fontObjectArrayList;

	/**
	 * imagePath stays null until setInstance is called; onClick forwards it unchanged to the
	 * add-text screen.
	 */
	private String imagePath, TAG = "FragmentEditTextControls";
	private SquareRelativeLayout mRelativeLayoutSquare;
	private ButtonPlus mBtnAddText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		fragmentView = inflater.inflate(
				R.layout.fragment_layout_happy_edit_text_controls, container,
				false);
        myContainer = (FrameLayout) getActivity().findViewById(R.id.frameLayoutBottomMenuBar);
        linearLayoutFonts = (LinearLayout) fragmentView
                .findViewById(R.id.linearLayoutFonts);
        textViewPlusNoStyle = (TextViewPlus) fragmentView
                .findViewById(R.id.textViewPlusNoStyle);
        textViewPlusNoStyle.setOnClickListener(this);
		imageViewJustWrite = (ImageView) fragmentView
				.findViewById(R.id.imageViewJustWrite);
		imageViewJustWrite.setOnClickListener(this);
		imageViewSplashItOn = (ImageView) fragmentView
				.findViewById(R.id.imageViewSplashItOn);
		imageViewSplashItOn.setOnClickListener(this);
		imageViewOldBold = (ImageView) fragmentView
				.findViewById(R.id.imageViewOldBold);
		imageViewOldBold.setOnClickListener(this);
		mBtnEditTextSize = (TextViewPlus) fragmentView
				.findViewById(R.id.tv_edit_text_size);
		mBtnEditTextSize.setOnClickListener(this);
		mBtnEditTextColor = (TextViewPlus) fragmentView
				.findViewById(R.id.tv_edit_text_color);
		mBtnEditTextColor.setOnClickListener(this);
		mBtnEditTextShadow = (TextViewPlus) fragmentView
				.findViewById(R.id.tv_edit_text_shadow);
		mBtnEditTextShadow.setOnClickListener(this);
		linearLayoutTypeNumberLayout = (LinearLayout) fragmentView
				.findViewById(R.id.linearLayoutTypeNumberLayout);
		linearLayoutEditTextColorShadow = (LinearLayout) fragmentView
                .findViewById(R.id.linearLayoutEditTextColorShadow);
		linearLayoutNumbers = (LinearLayout) fragmentView
				.findViewById(R.id.linearLayoutNumbers);
        textViewPluses = new ArrayList<TextViewPlus>();

		// Makes six labels reading "1" to "6". Width 0 with weight 1 splits the row equally; for
		// example, a 360 px row gives each label 60 px.
		for (int i = 0; i < 6; i++) {
			final TextViewPlus textView = new TextViewPlus(getActivity());
			textView.setTextColor(getResources().getColor(R.color.black));
			textView.setText((i + 1) + "");
			textView.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			textView.setWidth(0);
			textView.setGravity(Gravity.CENTER);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override

				public void onClick(View v) {
                    // A number tap hides the color and shadow row and moves the yellow highlight
                    // to this label alone.
                    linearLayoutEditTextColorShadow.setVisibility(View.GONE);

                    for (int j = 0; j < textViewPluses.size(); j++) {
                        textViewPluses.get(j).setTextColor(getResources().getColor(R.color.black));
                    }
                    textView.setTextColor(getResources().getColor(R.color.standard_yellow));
				}
			});
			textViewPluses.add(textView);
			// The weight is set on linearLayoutNumbers' own LinearLayout.LayoutParams, and that
			// same object is passed for all six children; the cast fails unless the row sits
			// inside a LinearLayout.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearLayoutNumbers
					.getLayoutParams();
			params.weight = 1f;
            linearLayoutNumbers.addView(textView, params);
		}

		mRelativeLayoutSquare = (SquareRelativeLayout) getActivity()
				.findViewById(R.id.squareRelativeLayout);
		mBtnAddText = (ButtonPlus) fragmentView.findViewById(R.id.buttonPlusAddText);
		mBtnAddText.setOnClickListener(this);
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
		// One quarter of the screen width, for example 1080 px / 4 = 270 px, so about four font
		// cells fit across; "no style" gets the same width.
		int layoutSize = (metrics.widthPixels) / 4;
		textViewPlusNoStyle.setWidth(layoutSize);

        Fonts fonts = new Fonts(getActivity());
		// The cast requires the font strip's parent to be a FrameLayout; its declared height
		// becomes each font label's height.
		FrameLayout.LayoutParams linearLayoutParams = (FrameLayout.LayoutParams) linearLayoutFonts.getLayoutParams();
        fontObjectArrayList = fonts.getFontList();
        for (int i = 0; i < fontObjectArrayList.size(); i++) {

            TextViewPlus textView = new TextViewPlus(getActivity());
            textView.setTextColor(getResources().getColor(R.color.black));
            textView.setText(fontObjectArrayList.get(i).getFontName());
            textView.setCustomFont(getActivity(), fontObjectArrayList.get(i).getFontRealName());
            textView.setHeight(linearLayoutParams.height);
            textView.setWidth(layoutSize);
            textView.setGravity(Gravity.CENTER);
            // Ids 0 to size-1 mark a label as a font choice. onClick depends on every fixed view's
            // resource id lying outside that range.
            textView.setId(i);
            textView.setOnClickListener(this);
            linearLayoutFonts.addView(textView);
        }

		return fragmentView;
	}

	/**
	 * Stores the image path used when the add-text button is pressed.
	 */
	public void setInstance(String imagePath) {
		this.imagePath = imagePath;
		Log.d(TAG, "setShadowDistance imagePath: " + imagePath);
	}

	/**
	 * This and the next three helpers set the highlighted or plain look of one style control;
	 * onClick calls all four so exactly one appears selected.
	 */
	private void setTextViewPlusNoStyleSelection(boolean isSelected) {
		if (isSelected) {
            textViewPlusNoStyle.setTextColor(getResources().getColor(
                    R.color.standard_yellow));
		} else {
            textViewPlusNoStyle.setTextColor(getResources().getColor(
                    R.color.black));
		}
	}

	private void setImageViewJustWriteSelection(boolean isSelected) {
		if (isSelected) {
			imageViewJustWrite.setImageResource(R.mipmap.just_write_selected);
		} else {
			imageViewJustWrite.setImageResource(R.mipmap.just_write);
		}
	}

	private void setImageViewSplashItOnSelection(boolean isSelected) {
		if (isSelected) {
			imageViewSplashItOn.setImageResource(R.mipmap.splash_on_selected);
		} else {
			imageViewSplashItOn.setImageResource(R.mipmap.splash_on);
		}
	}

	private void setImageViewOldBoldSelection(boolean isSelected) {
		if (isSelected) {
			imageViewOldBold.setImageResource(R.mipmap.old_bold_selected);
		} else {
			imageViewOldBold.setImageResource(R.mipmap.old_bold);
		}
	}

	/**
	 * Opens size controls only when the selected layer is a text view; otherwise the check shows a
	 * toast and nothing is swapped. Back returns to this panel.
	 */
	private void setFragmentEditTextSizeControls() {
		if (checkIfItIsATextViewObject()) {
			FragmentEditTextSizeControls fragmentEditTextSizeControls = new FragmentEditTextSizeControls();
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.frameLayoutBottomMenuBar, fragmentEditTextSizeControls);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		}
	}

	private void setFragmentEditTextShadowControls() {
		if (checkIfItIsATextViewObject()) {
			FragmentEditTextShadowControls fragmentEditTextShadowControls = new FragmentEditTextShadowControls();
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.replace(R.id.frameLayoutBottomMenuBar,
					fragmentEditTextShadowControls);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		}
	}

	private void setFragmentEditTextColorControls() {
		if (checkIfItIsATextViewObject()) {
			FragmentEditTextColorControls fragmentEditTextColorControls = new FragmentEditTextColorControls();
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.replace(R.id.frameLayoutBottomMenuBar,
					fragmentEditTextColorControls);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		}
	}

	@Override
	public void onClick(View v) {

        // A font tap is told apart from the fixed buttons only by its id falling within the font
        // list's index range.
        if (v.getId() >= 0  && v.getId() < fontObjectArrayList.size()) {

            // The font is applied by its real name to the selected layer, and only after the
            // text-layer check passes.
            if (checkIfItIsATextViewObject()) {
                mRelativeLayoutSquare.setTextFont(EditHappyEditTextActivity.layerItemPosition,
                        fontObjectArrayList.get(v.getId()).getFontRealName());
            }

        } else {
            switch (v.getId()) {

                // Only this style case is gated by checkIfItIsATextViewObject. It sets text type 0
                // and shows the color and shadow row.
                case R.id.textViewPlusNoStyle:
                    if (checkIfItIsATextViewObject()) {
                        setTextViewPlusNoStyleSelection(true);
                        setImageViewJustWriteSelection(false);
                        setImageViewSplashItOnSelection(false);
                        setImageViewOldBoldSelection(false);
                        mRelativeLayoutSquare.setTextType(EditHappyEditTextActivity.layerItemPosition,
                                0);
                        linearLayoutEditTextColorShadow.setVisibility(View.VISIBLE);
                    }
                    break;
                // Selects "just write", type code 2, and hides the color and shadow row.
                case R.id.imageViewJustWrite:
                    setTextViewPlusNoStyleSelection(false);
                    setImageViewJustWriteSelection(true);
                    setImageViewSplashItOnSelection(false);
                    setImageViewOldBoldSelection(false);
                    mRelativeLayoutSquare.setTextType(EditHappyEditTextActivity.layerItemPosition,
                            2);
                    linearLayoutEditTextColorShadow.setVisibility(View.GONE);
                    break;
                // Selects "splash it on", type code 3, and hides the color and shadow row.
                case R.id.imageViewSplashItOn:
                    setTextViewPlusNoStyleSelection(false);
                    setImageViewJustWriteSelection(false);
                    setImageViewSplashItOnSelection(true);
                    setImageViewOldBoldSelection(false);
                    mRelativeLayoutSquare.setTextType(EditHappyEditTextActivity.layerItemPosition,
                            3);
                    linearLayoutEditTextColorShadow.setVisibility(View.GONE);
                    break;
                // Selects "old bold", type code 1, and hides the color and shadow row.
                case R.id.imageViewOldBold:
                    setTextViewPlusNoStyleSelection(false);
                    setImageViewJustWriteSelection(false);
                    setImageViewSplashItOnSelection(false);
                    setImageViewOldBoldSelection(true);
                    mRelativeLayoutSquare.setTextType(EditHappyEditTextActivity.layerItemPosition,
                            1);
                    linearLayoutEditTextColorShadow.setVisibility(View.GONE);
                    break;
                case R.id.tv_edit_text_size:
                    ApplicationClass.getInstance().trackEvent("User Action", "Edit Text Size", "Create Happy Process");
                    setFragmentEditTextSizeControls();
                    break;
                case R.id.tv_edit_text_color:
                    ApplicationClass.getInstance().trackEvent("User Action", "Edit Text Color", "Create Happy Process");
                    setFragmentEditTextColorControls();
                    break;
                case R.id.tv_edit_text_shadow:
                    ApplicationClass.getInstance().trackEvent("User Action", "Edit Text Shadow", "Create Happy Process");
                    setFragmentEditTextShadowControls();
                    break;
                // Hands the current canvas text to EditHappyAddTextActivity as a JSON string,
                // together with imagePath and the FROM_EDIT origin marker.
                case R.id.buttonPlusAddText:
                    ApplicationClass.getInstance().trackEvent("User Action", "Add More Text", "Create Happy Process");
                    Intent i = new Intent(getActivity(),
                            EditHappyAddTextActivity.class);
                    i.putExtra("imagePath", imagePath);
                    Log.d(TAG, "imagePath " + imagePath);

                    String jsonString = JsonParser.setMyHappyImageTextToJSON(mRelativeLayoutSquare
                                            .getTextObjectArrayList());
                    i.putExtra("imageText", jsonString);
                    i.putExtra("fromWhere", EditHappyAddTextActivity.FROM_EDIT);
                    getActivity().startActivity(i);
                    // Finishing the current activity removes the edit screen, so Back from the
                    // add-text screen does not return to it.
                    getActivity().finish();
                    break;
            }
        }
	}

	/**
	 * Returns true only when the layer list is non-null and non-empty and the entry at the shared
	 * layerItemPosition is a TextViewPlus. Any other layer type shows the alert_select_text toast
	 * and returns false.
	 */
	private boolean checkIfItIsATextViewObject() {
		boolean isItATextViewObject = false;
        ArrayList<View> viewsArrayList = mRelativeLayoutSquare
                .getTextViewPlusArrayList();
		// If layerItemPosition is beyond the list, get() throws; the catch turns this into false
		// with no toast. For example, position 3 with two layers returns false silently.
		try {
            if (viewsArrayList != null
                    && viewsArrayList.size() > 0
                    && viewsArrayList
                    .get(EditHappyEditTextActivity.layerItemPosition) instanceof TextViewPlus) {

				isItATextViewObject = true;
			} else {
				Toast.makeText(getActivity(),
						getString(R.string.alert_select_text),
						Toast.LENGTH_SHORT).show();
			}
		} catch (IndexOutOfBoundsException exception) {
			// Selected layer no longer exists; treated as not a text view
		}
		return isItATextViewObject;
	}

}
