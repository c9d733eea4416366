/*
 * Full-screen search over a given contact list. Typing filters the contacts through a Search
 * helper and shows the matches in a list backed by SearchContactAdapter. The text watcher shows
 * the list and refreshes the adapter while the field has text, and hides the list when the field
 * is empty. The close icon clears the field and restores the search icon. The cancel text hides
 * the keyboard, posts a "refreshChoosedList" string on the default EventBus when withChooser is
 * set, and closes the dialog. setIsWithDoneButton can turn the cancel label into a done label.
 */
package view;

import adapters.SearchContactAdapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.myhappy.R;

import data.Contact;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import utils.Search;
import utils.Utils;

public class SearchDialog extends Dialog{
    private Context context;
    private ArrayList<Contact> contactArrayList;
    private ArrayList<Contact> foundContactsArray;
    private SearchContactAdapter searchContactAdapter;
    private Search search;
    /**
     * Static, so every SearchDialog instance shares it, and each construction replaces it with a
     * new empty list.
     */
    public static ArrayList<Contact> choosedContacts;

    private EditTextPlus editTextSearch;
    private TextViewPlus txtCancelSearch;
    private ListView listView;
    private ImageView imgCloseSearch, imgSearchImage;
    private boolean withChooser;
    private boolean isWithDoneButton = false;

    public SearchDialog(Context c, ArrayList<Contact> contactArrayList,boolean withChooser) {
        super(c, R.style.AppTheme_Custom_NoActionBar_Black);
        this.context =c;
        setContentView(R.layout.search_dialog);

        this.getWindow().setBackgroundDrawable(new ColorDrawable(c.getResources().getColor(R.color.popup_dark_black_transparent)));

        this.contactArrayList = contactArrayList;
        this.withChooser = withChooser;
        // Assigning through this still writes the static field, so opening a new dialog discards
        // the previous dialog's choices.
        this.choosedContacts = new ArrayList<>();

        setItems();
    }

    private void setItems() {
        listView = (ListView) findViewById(R.id.custom_listview_contact_list_with_filter);
        listView.setDivider(null);

        editTextSearch =(EditTextPlus) findViewById(R.id.etxt_search);
        imgCloseSearch = (ImageView) findViewById(R.id.img_close_search);
        imgSearchImage = (ImageView) findViewById(R.id.img_search_image);
        txtCancelSearch = (TextViewPlus) findViewById(R.id.txt_cancel_search);

        if(isWithDoneButton)
            txtCancelSearch.setText(context.getResources().getString(R.string.done));

        txtCancelSearch.setOnClickListener(txtCancelSearchClick);
        imgCloseSearch.setOnClickListener(imgCloseSearchClick);

        foundContactsArray = new ArrayList<>();
        search = new Search(contactArrayList);
        searchContactAdapter = new SearchContactAdapter(getContext(),foundContactsArray,withChooser);
        searchContactAdapter.setCancelTextView(txtCancelSearch);
        listView.setAdapter(searchContactAdapter);



        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit removes the leading search icon; only the close button puts it back.
                editTextSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                Utils.Log("SEARCH_CHANGED", "before");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The whole text length is checked, so the list hides only when the text is empty.
                if(s.length()>0){
                    listView.setVisibility(View.VISIBLE);
                    // Each change reruns the search with the whole current text and hands the
                    // result to the adapter.
                    searchContactAdapter.setItems(search.searchInContact(""+s));
                }else{
                    listView.setVisibility(View.GONE);
                    // Gives the adapter back the list it was created with.
                    searchContactAdapter.setItems(foundContactsArray);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                Utils.Log("SEARCH_CHANGED", "after");
            }
        });

    }

    private View.OnClickListener txtCancelSearchClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);
            if (withChooser)
                EventBus.getDefault().post("refreshChoosedList");

            // On a Dialog, onBackPressed cancels the dialog when it is cancelable, which closes
            // it.
            onBackPressed();
        }
    };

    private View.OnClickListener imgCloseSearchClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing the text fires the watcher, which hides the list.
            editTextSearch.setText(null);
            editTextSearch.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.search_bar_icon, 0, 0, 0);
        }
    };

    public boolean isWithDoneButton() {
        return isWithDoneButton;
    }

    /**
     * Restyles the cancel view only when the flag is true and the views already exist. Passing
     * false stores the flag but leaves the current label.
     */
    public void setIsWithDoneButton(boolean isWithDoneButton) {
        this.isWithDoneButton = isWithDoneButton;
        if(isWithDoneButton && txtCancelSearch != null){
            txtCancelSearch.setAllCaps(false);
            txtCancelSearch.setText(context.getResources().getString(R.string.done));
            txtCancelSearch.setTextColor(Color.WHITE);
            txtCancelSearch.setClickable(true);
        }
    }

}
