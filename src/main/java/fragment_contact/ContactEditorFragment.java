/*
 * Builds an editing screen for one contact. It loads a MyHappyContact by id, fills the name,
 * company, title and notes fields and six repeating lists (phones, e-mails, IM, events, addresses,
 * web sites), and writes edits straight back into that model through text watchers and click
 * handlers. The model is the shared state: each set...List method clears its container, inflates
 * one row per entry tagged with its index, and is called again after any add, remove or type
 * change, so tags stay in step with list positions. A photo can be taken or picked through
 * ImageChooserManager, then panned and pinch-zoomed in a crop dialog before the captured bitmap is
 * handed to the model. Save checks the data, asks the model to create the contact, posts an event
 * and returns to CentralActivity.
 */
package fragment_contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.android.myhappy.com.CentralActivity;

import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.myhappy.R;

import data.Contact;
import data.DeleteContact;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import utils.SharePreferencesFunctions;
import utils.Utils;

import talrora.Address;
import talrora.Emails;
import talrora.EventDate;
import talrora.IMList;
import talrora.MyHappyContact;
import talrora.PhoneNumbers;
import talrora.WebSite;

import view.ButtonPlus;
import view.CircleImageView;
import view.TextViewPlus;

/**
 * Fragment that also acts as the image chooser's listener, so chosen images arrive in
 * onImageChosen and chooser failures in onError.
 */
public class ContactEditorFragment extends Fragment implements ImageChooserListener {

    public static final String TAG = "ContactEditorFragment";
    /**
     * The photo-source dialog, kept in a field because the button listeners created inside the
     * click handler dismiss it after acting.
     */
    private Dialog dialog;
    String savedItemClicked;
    /**
     * matrix is the live transform applied to the crop image; savedMatrix holds its value at the
     * start of a gesture, so each move is computed from that base rather than added onto the
     * previous move. Both belong to the fragment, so a later crop dialog starts from the last
     * transform.
     */
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    /**
     * Set when the user picks a photo source; it can be null again after the fragment is rebuilt,
     * a case onActivityResult handles.
     */
    private ImageChooserManager imageChooserManager;
    private RelativeLayout layoutAddNewImage;
    /**
     * The model that every field and row reads from and writes into. It is created in onCreateView
     * from contactId, and onResume and all list setters use it, so they rely on onCreateView
     * having run first.
     */
    private MyHappyContact contact;
    private long contactId;
    private ImageView backButton;

    /**
     * Only an OK result for a pick or capture request is passed on: submit hands the intent to the
     * chooser, which reports back through onImageChosen or onError, and the early return skips the
     * cancel check. A cancelled result shows a toast; any other result or request code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.i("onActivityResult", "called");
        if (imageChooserManager == null) {
            Log.i("onActivityResult", "imageChooser null");
        }
        if (resultCode != Activity.RESULT_CANCELED) {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == ChooserType.REQUEST_PICK_PICTURE
                        || requestCode == ChooserType.REQUEST_CAPTURE_PICTURE) {
                    // If the fragment was recreated while the camera or gallery was open, the
                    // manager field is empty. A new one is built for the same request code,
                    // registered as listener again and pointed at the file path saved in
                    // preferences when choose() ran, so submit can find the chooser's output.
                    if (imageChooserManager == null) {
                        Log.i("onActivityResult", "imageChooser null");
                        imageChooserManager = new ImageChooserManager(getActivity(),
                                requestCode);
                        imageChooserManager.setImageChooserListener(this);
                        imageChooserManager.reinitialize(SharePreferencesFunctions.getImageChooserPath(getActivity()));
                    }
                    imageChooserManager.submit(requestCode, data);
                    return;
                }
            }
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            Toast.makeText(getActivity(), "Action canceled.",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(">>>>>>>:::::onCreate", "called");
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    /**
     * Factory that stores the id before any view exists; onCreateView reads it to load the
     * contact. Changing the id after onCreateView has no effect on the model already loaded.
     */
    public static ContactEditorFragment getInstance(long contactId) {
        ContactEditorFragment fragment = new ContactEditorFragment();
        fragment.setContactId(contactId);
        return fragment;
    }

    /**
     * Builds the view tree, loads the model and wires all handlers. The dynamic lists are not
     * drawn here but in onResume, because the list setters find their containers through
     * getView(), which only returns this view after onCreateView has returned.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = View.inflate(getActivity(), R.layout.fg_edit_contact, null);

        contact = new MyHappyContact(contactId, getActivity());
        Uri photoUri = contact.getPhotoUri();
        if (photoUri != null) {
            Log.i("photoUri", photoUri.getPath());
        }


        // Default size on circle of custom shapeImageView
        ((CircleImageView) rootView.findViewById(R.id.iv_contact_photo)).setBorderWidth(5);
        ((CircleImageView) rootView.findViewById(R.id.iv_contact_photo)).setBorderColor(Color.WHITE);

        // The photo is optional: a null stream, or one that does not decode to a bitmap, leaves
        // the add-photo placeholder showing and the circle view as the layout defines it.
        InputStream stream = contact.openDisplayPhoto(contactId);
        if (stream != null) {
            //Create a Bitmap
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            if (bitmap != null) {
                ((CircleImageView) rootView.findViewById(R.id.iv_contact_photo)).setVisibility(View.VISIBLE);
                ((CircleImageView) rootView.findViewById(R.id.iv_contact_photo)).setImageBitmap(bitmap);
                ((ImageView) rootView.findViewById(R.id.img_add_profile_image)).setVisibility(View.GONE);

            }
        }

        layoutAddNewImage = (RelativeLayout) rootView.findViewById(R.id.layout_add_new_image);

        // Tapping the photo area opens a full-screen dialog offering camera, gallery or cancel,
        // along with a preview of the current photo when one decodes.
        layoutAddNewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                dialog.setContentView(R.layout.activity_add_photo);
                ((ButtonPlus) dialog.findViewById(R.id.btn_take_photo)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The manager is kept in the field so onActivityResult can pass the result
                        // to this same instance; if the fragment is recreated in the meantime,
                        // onActivityResult rebuilds it from the path saved just below.
                        imageChooserManager = new ImageChooserManager(ContactEditorFragment.this,
                                ChooserType.REQUEST_CAPTURE_PICTURE);
                        imageChooserManager.setImageChooserListener(ContactEditorFragment.this);
                        try {
                            String filePath = imageChooserManager.choose();
                            // The path from choose() is stored so a rebuilt manager can be
                            // reinitialized with it. If choose() throws, the exception is printed,
                            // nothing is saved, and the dialog is still dismissed.
                            SharePreferencesFunctions.setImageChooserPath(getActivity(), filePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        dialog.dismiss();
                    }
                });

                ((ButtonPlus) dialog.findViewById(R.id.btn_camera_roll)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same flow as the camera button, but for a gallery pick; the request code
                        // decides which kind of result onActivityResult will accept and forward.
                        imageChooserManager = new ImageChooserManager(ContactEditorFragment.this,
                                ChooserType.REQUEST_PICK_PICTURE);
                        imageChooserManager.setImageChooserListener(ContactEditorFragment.this);
                        try {
                            String filePath = imageChooserManager.choose();
                            SharePreferencesFunctions.setImageChooserPath(getActivity(), filePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
                ((ImageView) dialog.findViewById(R.id.img_cancel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                ((android.widget.RelativeLayout) dialog.findViewById(R.id.layout_add_new_image)).setVisibility(View.VISIBLE);
                ((CircleImageView) dialog.findViewById(R.id.iv_contact_photo)).setBorderWidth(5);
                ((CircleImageView) dialog.findViewById(R.id.iv_contact_photo)).setBorderColor(Color.TRANSPARENT);

                // The dialog preview mirrors the main screen: the photo is opened again from the
                // contact id and, when it decodes, replaces the dialog's add-photo placeholder.
                InputStream stream = contact.openDisplayPhoto(contactId);
                if (stream != null) {
                    //Create a Bitmap
                    Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    if (bitmap != null) {
                        ((CircleImageView) dialog.findViewById(R.id.iv_contact_photo)).setVisibility(View.VISIBLE);
                        ((CircleImageView) dialog.findViewById(R.id.iv_contact_photo)).setImageBitmap(bitmap);
                        ((ImageView) dialog.findViewById(R.id.img_add_profile_image)).setVisibility(View.GONE);

                    }
                }
                dialog.show();
            }
        });

        backButton = (ImageView) rootView.findViewById(R.id.img_view_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden first, while the focused view still belongs to this
                // screen, and only then is the back action run.
                hideKeyboard();
                getActivity().onBackPressed();
            }
        });

        // Fields are filled here, before their watchers are attached below; setText on a watched
        // field would fire onTextChanged and write the same text straight back into the model.
        Log.i(TAG, "Phones " + contact.getPhoneNumberList().size());
        ((EditText) rootView.findViewById(R.id.et_given_name)).setText(contact.getFirstName());
        ((EditText) rootView.findViewById(R.id.et_family_name)).setText(contact.getFamilyName());
        ((EditText) rootView.findViewById(R.id.et_prefix)).setText(contact.getPrefix());
        ((EditText) rootView.findViewById(R.id.et_middle_name)).setText(contact.getMiddle_name());
        ((EditText) rootView.findViewById(R.id.et_suffix)).setText(contact.getSufix());

        ((EditText) rootView.findViewById(R.id.et_company)).setText(contact.getCompany());
        ((EditText) rootView.findViewById(R.id.et_tittle)).setText(contact.getTittle());
        ((EditText) rootView.findViewById(R.id.et_notes)).setText(contact.getNotes());

        ((EditText) rootView.findViewById(R.id.et_display_name)).setText(contact.getDisplayName());


        ((EditText) rootView.findViewById(R.id.et_display_name)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change replaces the model's display name with the field's whole current
                // text, so the model always matches the field and the save button can check it
                // from there.
                contact.setDisplayName(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ((EditText) rootView.findViewById(R.id.et_display_name)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        ((EditText) rootView.findViewById(R.id.et_given_name)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The remaining watchers follow the same pattern, each copying its field's full
                // text into one model property on every change.
                contact.setFirstName(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ((EditText) rootView.findViewById(R.id.et_company)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                contact.setCompany(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ((EditText) rootView.findViewById(R.id.et_notes)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                contact.setNotes(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ((EditText) rootView.findViewById(R.id.et_prefix)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                contact.setPrefix(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ((EditText) rootView.findViewById(R.id.et_middle_name)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                contact.setMiddle_name(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ((EditText) rootView.findViewById(R.id.et_suffix)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                contact.setSufix(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ((EditText) rootView.findViewById(R.id.et_tittle)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                contact.setTittle(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ((EditText) rootView.findViewById(R.id.et_family_name)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                contact.setFamilyName(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ((TextView) rootView.findViewById(R.id.tv_add_phone)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // New entries start with empty text and type Mobile (e-mail: Work), and the list is re-rendered right
                // away so the new row appears.
                contact.addNewPhone(new PhoneNumbers("", Phone.TYPE_MOBILE));
                setPhoneNumbers(contact.getPhoneNumberList());
            }
        });

        ((TextView) rootView.findViewById(R.id.tv_add_email)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contact.addNewEmail(new Emails("", Email.TYPE_WORK));
                setEmails(contact.getEmailList());
            }
        });

        ((TextView) rootView.findViewById(R.id.tv_add_im)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // IM, event, address and web-site entries start with empty values and type 1, and
                // each add redraws its list so the new row appears with the correct index tag.
                contact.addNewIm(new IMList("", 1));
                setImList(contact.getImList());
            }
        });

        ((TextView) rootView.findViewById(R.id.tv_add_event)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contact.addNewEventDate(new EventDate("", 1));
                setEventDateList(contact.getEventDate());
            }
        });

        ((TextView) rootView.findViewById(R.id.tv_add_address)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contact.addNewAddress(new Address(1, "", "", "", "", ""));
                setAddress(contact.getAddressList());
            }
        });

        ((TextView) rootView.findViewById(R.id.tv_add_url)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contact.addNewWebSite(new WebSite("", 1));
                setWebSiteList(contact.getWebSiteList());
            }
        });

        ((TextViewPlus) rootView.findViewById(R.id.bt_save_contact)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation order: at least one phone or e-mail row must exist, then the display
                // name must be non-empty. Only list sizes are checked, so a freshly added row with
                // empty text already satisfies the first rule.
                if (contact.getPhoneNumberList().size() == 0 && contact.getEmailList().size() == 0) {
                    Toast.makeText(getActivity(), getString(R.string.alert_set_contact_email_or_phone_number), Toast.LENGTH_SHORT).show();
                } else {
                    if (contact.getDisplayName().isEmpty()) {
                        Toast.makeText(getActivity(), getString(R.string.alert_set_contact_name), Toast.LENGTH_SHORT).show();
                    } else {
                        // Reached only after both checks pass. After the model creates the
                        // contact, an event carrying an empty Contact and DELETE_TYPE_CONTACT is
                        // posted on the default bus for its subscribers, and CentralActivity is
                        // started.
                        contact.createContact();
                        EventBus.getDefault().post(new DeleteContact(new Contact(), DeleteContact.DELETE_TYPE_CONTACT));

                        Intent i = new Intent(getActivity(), CentralActivity.class);
                        startActivity(i);
                        // getActivity() can be null once the fragment is detached, so finish is
                        // only called when an activity is still attached.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }

                    }
                }
            }
        });

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((EditText) rootView.findViewById(R.id.et_display_name)).getWindowToken(), 0);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Redraws all six lists from the model each time the fragment resumes, for example after
     * returning from the camera or gallery, so rows always show the model's current entries and
     * positions.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "Phones " + contact.getPhoneNumberList().size());
        setPhoneNumbers(contact.getPhoneNumberList());
        setEmails(contact.getEmailList());
        setImList(contact.getImList());
        setWebSiteList(contact.getWebSiteList());
        setAddress(contact.getAddressList());
        setEventDateList(contact.getEventDate());
    }

    /**
     * Rebuilds the web-site rows: one contact_item_row plus a divider per entry, each tagged with
     * its list index. Typing writes to that index in the model, and the remove button deletes that
     * index and redraws, which renumbers the remaining tags; removing index 1 of three rows makes
     * the former index 2 row carry tag 1.
     */
    private void setWebSiteList(List<WebSite> webSiteList) {
        LinearLayout phoneLayout = (LinearLayout) getView().findViewById(R.id.ll_url_list);
        // Clearing first keeps repeated calls from stacking duplicate rows under the old ones.
        if (phoneLayout.getChildCount() > 0)
            phoneLayout.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < webSiteList.size(); i++) {
            // Inflated with the parent for layout params but not attached; addView at the end
            // attaches the row and then its divider, so children alternate row, divider.
            final View view = inflater.inflate(R.layout.contact_item_row, phoneLayout, false);
            final View diviView1 = inflater.inflate(R.layout.divider, phoneLayout, false);

            final TextView typeView = (TextView) view.findViewById(R.id.tv_type);
            // Web sites have no type, so the label is hidden with INVISIBLE, which keeps its space
            // and lines the text up with the other lists' rows.
            typeView.setVisibility(View.INVISIBLE);

            final EditText webSiteUrl = (EditText) view.findViewById(R.id.et_content);
            webSiteUrl.setText(webSiteList.get(i).getWebSite());
            webSiteUrl.setTag(i);

            webSiteUrl.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The loop counter is not final and cannot be captured by the anonymous class,
                    // so the row's index is read back from the view's tag.
                    int location = (Integer) webSiteUrl.getTag();
                    Log.i("Location of change", location + "");
                    contact.setWebSiteObject(location, s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            ((ImageView) view.findViewById(R.id.iv_cancel_field)).setTag(i);
            ((ImageView) view.findViewById(R.id.iv_cancel_field)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    contact.removeWebSiteFromList(position);
                    setWebSiteList(contact.getWebSiteList());
                }
            });

            final TextView type = (TextView) view.findViewById(R.id.tv_type);

            phoneLayout.addView(view);
            phoneLayout.addView(diviView1);
        }
    }

    /**
     * Rebuilds event rows with the same index-tag scheme, but dates are chosen in a
     * DatePickerDialog instead of typed, and the type label is chosen from the model's event type
     * names.
     */
    private void setEventDateList(List<EventDate> eventDateList) {
        LinearLayout phoneLayout = (LinearLayout) getView().findViewById(R.id.ll_event_list);
        if (phoneLayout.getChildCount() > 0)
            phoneLayout.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < eventDateList.size(); i++) {
            final View view = inflater.inflate(R.layout.contact_event_date_row, phoneLayout, false);
            final View diviView1 = inflater.inflate(R.layout.divider, phoneLayout, false);


            final TextView eventDate = (TextView) view.findViewById(R.id.et_content);
            eventDate.setText(eventDateList.get(i).getDate());
            eventDate.setTag(i);

            eventDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker always opens on today's date, not on the date already stored in
                    // the row.
                    Calendar newCalendar = Calendar.getInstance();
                    DatePickerDialog toDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            Calendar newDate = Calendar.getInstance();
                            // DatePicker and Calendar both count months from zero, so the month
                            // passes through unchanged and the pattern prints it one-based:
                            // monthOfYear 0 is written as 01. The same formatted string is shown
                            // in the row and stored on the model entry.
                            newDate.set(year, monthOfYear, dayOfMonth);
                            SimpleDateFormat fmtOut = new SimpleDateFormat("yyyy-MM-dd");
                            eventDate.setText(fmtOut.format(newDate.getTime()));
                            // The entry is looked up through the row's tag when the date is set,
                            // so the write lands on the entry this row was built for.
                            contact.getEventDate().get((Integer) eventDate.getTag()).setDate(fmtOut.format(newDate.getTime()));

                        }
                    }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                    toDatePickerDialog.show();
                }
            });

            ((ImageView) view.findViewById(R.id.iv_cancel_field)).setTag(i);
            ((ImageView) view.findViewById(R.id.iv_cancel_field)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    contact.removeEventDateFromList(position);
                    setEventDateList(contact.getEventDate());
                }
            });

            final TextView type = (TextView) view.findViewById(R.id.tv_type);
            // Event types index the name array directly: a stored type of 1 shows eventTypes[1].
            // When the model has no type names, the label keeps whatever text the layout gave it.
            String[] eventTypes = contact.getEventDateTypes();
            if (eventTypes != null) {
                type.setText(eventTypes[contact.getEventDate().get(i).getType()]);
            } else {
                Log.i("EmailType", "null");
            }
            type.setTag(i);
            type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    String[] evetTypes = contact.getEventDateTypes();
                    if (evetTypes != null) {
                        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
                        // The chooser always opens with the first item checked; the picked
                        // position is stored as the type unchanged, and the list is then redrawn
                        // so the row shows its new label.
                        adb.setSingleChoiceItems(evetTypes, 0, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int which) {
                                contact.getEventDate().get((Integer) v.getTag()).setType(which);
                                dialogInterface.dismiss();
                                setEventDateList(contact.getEventDate());
                            }
                        });
                        adb.setNegativeButton("Cancel", null);
                        adb.setTitle("Which one?");
                        adb.show();
                    }
                }
            });
            phoneLayout.addView(view);
            phoneLayout.addView(diviView1);
        }
    }

    /**
     * IM rows use the same index-tag scheme; typing writes the row's text into the model at its
     * tagged index, and the type works like events, with the position stored as is.
     */
    private void setImList(List<IMList> imList) {
        LinearLayout phoneLayout = (LinearLayout) getView().findViewById(R.id.ll_im_list);
        if (phoneLayout.getChildCount() > 0)
            phoneLayout.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < imList.size(); i++) {
            final View view = inflater.inflate(R.layout.contact_item_row, phoneLayout, false);
            final View diviView1 = inflater.inflate(R.layout.divider, phoneLayout, false);


            ((TextView) view.findViewById(R.id.tv_type)).setText("" + imList.get(i).getType());
            final EditText imName = (EditText) view.findViewById(R.id.et_content);
            imName.setText(imList.get(i).getIm());
            imName.setTag(i);


            imName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    int location = (Integer) imName.getTag();
                    Log.i("Location of change", location + "");
                    contact.seIMListObject(location, s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            ((ImageView) view.findViewById(R.id.iv_cancel_field)).setTag(i);
            ((ImageView) view.findViewById(R.id.iv_cancel_field)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    contact.removeIMFromList(position);
                    setImList(contact.getImList());
                }
            });

            final TextView type = (TextView) view.findViewById(R.id.tv_type);

            String[] imTypes = contact.getImTypes();
            if (imTypes != null) {
                type.setText(imTypes[contact.getImList().get(i).getType()]);
            } else {
                Log.i("EmailType", "null");
            }
            type.setTag(i);
            type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    String[] imTypes = contact.getImTypes();
                    if (imTypes != null) {
                        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
                        // As with events, the chosen position is stored as the IM type with no
                        // translation, then the IM list is redrawn.
                        adb.setSingleChoiceItems(imTypes, 0, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int which) {
                                contact.getImList().get((Integer) v.getTag()).setType(which);
                                dialogInterface.dismiss();
                                setImList(contact.getImList());
                            }
                        });
                        adb.setNegativeButton("Cancel", null);
                        adb.setTitle("Which one?");
                        adb.show();
                    }
                }
            });
            phoneLayout.addView(view);
            phoneLayout.addView(diviView1);
        }
    }

    /**
     * Phone rows use the index-tag scheme too. The label comes from Phone.getTypeLabel on the
     * stored type code rather than from indexing the model's array, so the array only decides
     * whether a label is set and whether the chooser opens.
     */
    private void setPhoneNumbers(List<PhoneNumbers> numbersList) {
        LinearLayout phoneLayout = (LinearLayout) getView().findViewById(R.id.ll_phone_number_list);
        if (phoneLayout.getChildCount() > 0)
            phoneLayout.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < numbersList.size(); i++) {
            final View view = inflater.inflate(R.layout.contact_item_row, phoneLayout, false);
            final View diviView1 = inflater.inflate(R.layout.divider, phoneLayout, false);


            ((TextView) view.findViewById(R.id.tv_type)).setText("" + numbersList.get(i).getType());
            final EditText phoneNumber = (EditText) view.findViewById(R.id.et_content);
            phoneNumber.setText(numbersList.get(i).getPhoneNumber());
            // The phone input class brings up a dial-style keyboard for this field.
            phoneNumber.setInputType(InputType.TYPE_CLASS_PHONE);
            phoneNumber.setTag(i);


            phoneNumber.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    int location = (Integer) phoneNumber.getTag();
                    Log.i("Location of change", location + "");
                    contact.sePhoneListObject(location, s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            ((ImageView) view.findViewById(R.id.iv_cancel_field)).setTag(i);
            ((ImageView) view.findViewById(R.id.iv_cancel_field)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    contact.removePhoneNumberFromList(position);
                    setPhoneNumbers(contact.getPhoneNumberList());
                }
            });

            final TextView type = (TextView) view.findViewById(R.id.tv_type);

            String[] phoneTypes = contact.getPhoneTypes();
            if (phoneTypes != null) {
                type.setText(Phone.getTypeLabel(getResources(), contact.getPhoneNumberList().get(i).getType(), null));
            } else {
                Log.i("EmailType", "null");
            }
            type.setTag(i);
            type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    String[] phoneTypes = contact.getPhoneTypes();
                    if (phoneTypes != null) {
                        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
                        // Worked mapping: picking position 0 stores type 1, and with n labels the
                        // last position n-1 stores (n-1+1) % n = 0.
                        adb.setSingleChoiceItems(phoneTypes, 0, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // The labels run from TYPE_HOME (1) up and end with TYPE_CUSTOM (0).
                                contact.getPhoneNumberList().get((Integer) v.getTag()).setType((which + 1) % contact.getPhoneTypes().length);
                                dialogInterface.dismiss();
                                setPhoneNumbers(contact.getPhoneNumberList());
                            }
                        });
                        adb.setNegativeButton("Cancel", null);
                        adb.setTitle("Which one?");
                        adb.show();
                    }
                }
            });
            phoneLayout.addView(view);
            phoneLayout.addView(diviView1);
        }
    }

    /**
     * E-mail rows mirror phone rows: the label comes from Email.getTypeLabel on the stored code,
     * and a chooser position becomes a type by adding one and wrapping at the array length.
     */
    private void setEmails(List<Emails> numbersList) {
        LinearLayout emailLayout = (LinearLayout) getView().findViewById(R.id.ll_email_list);
        if (emailLayout.getChildCount() > 0)
            emailLayout.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < numbersList.size(); i++) {
            final View view = inflater.inflate(R.layout.contact_item_row, emailLayout, false);
            final View diviView1 = inflater.inflate(R.layout.divider, emailLayout, false);


            ((TextView) view.findViewById(R.id.tv_type)).setText("" + numbersList.get(i).getType());
            final EditText emailText = (EditText) view.findViewById(R.id.et_content);
            emailText.setText(numbersList.get(i).getEmail());
            emailText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            emailText.setTag(i);

            emailText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    int location = (Integer) emailText.getTag();
                    contact.setEmailListObject(location, s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            ((ImageView) view.findViewById(R.id.iv_cancel_field)).setTag(i);
            ((ImageView) view.findViewById(R.id.iv_cancel_field)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    contact.removeEmailFromList(position);
                    setEmails(contact.getEmailList());
                }
            });

            final TextView type = (TextView) view.findViewById(R.id.tv_type);

            String[] emailTypes = contact.getEmailTypes();
            if (emailTypes != null) {
                type.setText(Email.getTypeLabel(getResources(), contact.getEmailList().get(i).getType(), null));
            } else {
                Log.i("EmailType", "null");
            }
            type.setTag(i);
            type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    String[] emailTypes = contact.getEmailTypes();
                    if (emailTypes != null) {
                        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
                        adb.setSingleChoiceItems(emailTypes, 0, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // With an n-entry type array, position 0 becomes type 1 and
                                // position n-1 wraps to n % n = 0.
                                contact.getEmailList().get((Integer) v.getTag()).setType((which + 1) % contact.getEmailTypes().length);
                                dialogInterface.dismiss();
                                setEmails(contact.getEmailList());
                            }
                        });
                        adb.setNegativeButton("Cancel", null);
                        adb.setTitle("Which one?");
                        adb.show();
                    }
                }
            });
            emailLayout.addView(view);
            emailLayout.addView(diviView1);
        }
    }

    /**
     * Each address row carries five watched fields, all tagged with the same row index. The label
     * comes from StructuredPostal.getTypeLabel, and the chooser maps positions with the same
     * add-one-and-wrap rule as phones and e-mails.
     */
    private void setAddress(List<Address> addressList) {
        LinearLayout emailLayout = (LinearLayout) getView().findViewById(R.id.ll_address_list);
        if (emailLayout.getChildCount() > 0)
            emailLayout.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < addressList.size(); i++) {

            final View view = inflater.inflate(R.layout.contact_address_item, emailLayout, false);
            final View diviView1 = inflater.inflate(R.layout.divider, emailLayout, false);


            ((TextView) view.findViewById(R.id.tv_type)).setText("" + addressList.get(i).getType());
            final EditText streetText = (EditText) view.findViewById(R.id.et_content_street);
            streetText.setText(addressList.get(i).getStreet());
            streetText.setTag(i);

            streetText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    int location = (Integer) streetText.getTag();
                    // The second argument picks the field written: 0 street here, then 1 city, 2
                    // region, 3 postcode and 4 country in the watchers below.
                    contact.setAddressListObject(location, 0, s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


            final EditText cityText = (EditText) view.findViewById(R.id.et_content_city);
            cityText.setText(addressList.get(i).getCity());
            cityText.setTag(i);

            cityText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    int location = (Integer) cityText.getTag();
                    contact.setAddressListObject(location, 1, s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


            final EditText regionText = (EditText) view.findViewById(R.id.et_content_region);
            regionText.setText(addressList.get(i).getRegion());
            regionText.setTag(i);

            regionText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    int location = (Integer) regionText.getTag();
                    contact.setAddressListObject(location, 2, s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


            final EditText postCodeText = (EditText) view.findViewById(R.id.et_content_postcode);
            postCodeText.setText(addressList.get(i).getPostcode());
            postCodeText.setTag(i);

            postCodeText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    int location = (Integer) postCodeText.getTag();
                    contact.setAddressListObject(location, 3, s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


            final EditText countryText = (EditText) view.findViewById(R.id.et_content_country);
            countryText.setText(addressList.get(i).getCountry());
            countryText.setTag(i);

            countryText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    int location = (Integer) countryText.getTag();
                    contact.setAddressListObject(location, 4, s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            ((ImageView) view.findViewById(R.id.iv_cancel_field)).setTag(i);
            ((ImageView) view.findViewById(R.id.iv_cancel_field)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    contact.removeAddressFromList(position);
                    setAddress(contact.getAddressList());
                }
            });

            final TextView type = (TextView) view.findViewById(R.id.tv_type);

            String[] addressTypes = contact.getPostalAddressTypes();
            if (addressTypes != null) {
                type.setText(StructuredPostal.getTypeLabel(getResources(), contact.getAddressList().get(i).getType(), null));
            } else {
                Log.i("EmailType", "null");
            }
            type.setTag(i);
            type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    String[] addressTypes = contact.getPostalAddressTypes();
                    if (addressTypes != null) {
                        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
                        adb.setSingleChoiceItems(addressTypes, 0, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // With n postal type names, picking position 0 stores type 1 and
                                // the last position stores 0.
                                contact.getAddressList().get((Integer) v.getTag()).setType((which + 1) % contact.getPostalAddressTypes().length);
                                dialogInterface.dismiss();
                                setAddress(contact.getAddressList());
                            }
                        });
                        adb.setNegativeButton("Cancel", null);
                        adb.setTitle("Which one?");
                        adb.show();
                    }
                }
            });
            emailLayout.addView(view);
            emailLayout.addView(diviView1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Gesture state for the crop dialog, shared across touch events: mode records whether one
     * finger is dragging or two are zooming, start is the drag origin, mid the zoom centre and
     * oldDist the pointer spacing when the zoom began.
     */
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    int mode = NONE;
    PointF start = new PointF();
    PointF mid = new PointF();
    float oldDist = 1f;

    /**
     * Opens a full-screen crop dialog showing the image at the given Uri; the user pans with one
     * finger and pinch-zooms with two, and Done captures the image view as drawn and sets it as
     * the contact photo. If the image cannot be read, the IOException is printed and no dialog
     * appears.
     */
    public void creatImageScaleDialog(Uri decoded) {
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_crop_image);
        try {
            MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), decoded);
            ((ImageView) dialog.findViewById(R.id.imageEnhance)).setImageBitmap(MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), decoded));
            final ImageView image = (ImageView) dialog.findViewById(R.id.imageEnhance);
            // The drawing cache is switched on here, before the Done handler captures the view
            // through Utils.getViewBitmap.
            image.setDrawingCacheEnabled(true);


            ((RelativeLayout) dialog.findViewById(R.id.rl_touch_target_for_crop)).setOnTouchListener(new View.OnTouchListener() {
                // Touches are read on the surrounding layout, not on the image. Every event ends
                // by applying matrix to the image and returning true, so this listener keeps
                // receiving the rest of the gesture.
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ImageView view = image;
                    Utils.dumpEvent(event);
                    float newDist;
                    // Handle touch events here...
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        // Masking the action strips the pointer index bits, so multi-touch events
                        // such as a second finger going down match the cases below.
                        case MotionEvent.ACTION_DOWN:
                            // A new gesture snapshots the current transform; each later move is
                            // applied to this snapshot rather than added onto the previous move.
                            savedMatrix.set(matrix);
                            start.set(event.getX(), event.getY());
                            Log.d(TAG, "mode=DRAG");
                            mode = DRAG;
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_POINTER_UP:
                            // Lifting any finger ends the gesture entirely, so a finger left on
                            // the screen does not resume dragging until a new touch starts.
                            mode = NONE;
                            Log.d(TAG, "mode=NONE");
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (mode == DRAG) {
                                matrix.set(savedMatrix);
                                // Drag offsets are measured from where the finger went down:
                                // touching at (100, 100) and moving to (130, 90) translates the
                                // saved transform by (30, -10).
                                matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                            } else if (mode == ZOOM) {
                                newDist = Utils.spacing(event);
                                Log.d(TAG, "newDist=" + newDist);
                                // Moves with a spacing of 10 or less leave the transform
                                // unchanged. The scale is the new spacing over the spacing at zoom
                                // start: 100 at pointer-down and 150 now gives 1.5, applied around
                                // the midpoint.
                                if (newDist > 10f) {
                                    matrix.set(savedMatrix);
                                    float scale = (newDist / oldDist);

                                    matrix.postScale(scale, scale, mid.x, mid.y);
                                }
                            }
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            // A second finger starts a zoom only if the spacing is more than 10;
                            // otherwise mode stays DRAG and moves keep panning from the first
                            // finger's origin.
                            oldDist = Utils.spacing(event);
                            Log.d(TAG, "oldDist=" + oldDist);
                            if (oldDist > 10f) {
                                savedMatrix.set(matrix);
                                Utils.midPoint(mid, event);
                                mode = ZOOM;
                                Log.d(TAG, "mode=ZOOM");
                            }
                            break;
                    }

                    view.setImageMatrix(matrix);
                    return true;
                }
            });
            ((ImageView) dialog.findViewById(R.id.img_done)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a non-null capture is applied: it is shown in the circle view, the
                    // placeholder is hidden and the bitmap is handed to the model. The dialog
                    // closes either way.
                    Bitmap bitmap = Utils.getViewBitmap(image);
                    if (bitmap != null) {
                        ((CircleImageView) getView().findViewById(R.id.iv_contact_photo)).setImageBitmap(bitmap);
                        ((CircleImageView) getView().findViewById(R.id.iv_contact_photo)).setVisibility(View.VISIBLE);
                        ((ImageView) getView().findViewById(R.id.img_add_profile_image)).setVisibility(View.GONE);
                        contact.setProfilePictureBitmap(bitmap);
                    }
                    dialog.dismiss();
                }
            });
            ((ImageView) dialog.findViewById(R.id.img_close)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            dialog.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Chooser callback after submit. The work is posted to the UI thread because the crop dialog
     * and views are built there, and it is skipped when the fragment has no activity. It proceeds
     * only when an original path exists, and loads the thumbnail file into the crop dialog.
     */
    @Override
    public void onImageChosen(final ChosenImage image) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (image != null && image.getFilePathOriginal() != null) {
                        creatImageScaleDialog(Uri.fromFile(new File(image.getFileThumbnail())));
                    }
                }
            });
        }


    }

    /**
     * Chooser failures are only logged; the user sees nothing on screen.
     */
    @Override
    public void onError(String reason) {
        Log.i("Error", reason);
    }


    /**
     * Hides the soft keyboard for whichever view has focus. With no focused view the token lookup
     * throws NullPointerException, which is caught and printed so the back action that follows
     * still runs.
     */
    private void hideKeyboard() {
        try {
            View view = getActivity().getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }
}
