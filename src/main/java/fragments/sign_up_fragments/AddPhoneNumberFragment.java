/*
 * Lets the user pick a dialling country and type a phone number, then sends the combined number
 * for registration and, on a successful reply, moves to PIN verification. The country list is
 * first loaded from a bundled JSON asset and can be rebuilt later from a CountryCodeSendEvent;
 * either source is parsed, sorted by name and stored so that a spinner position is also the key
 * into countryCodeHashMap. Tapping the get-pin button reads the spinner position back through that
 * map to build the number, and the API reply comes back asynchronously as an ApiResponse event
 * through EventBus. Registration in onActivityCreated and unregistration in onDestroyView bound
 * the window in which those events are handled.
 */
package fragments.sign_up_fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.android.myhappy.com.SignUpActivity;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.myhappy.R;

import data.ApiResponse;
import data.CountryCode;
import data.CountryCodeSendEvent;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ApiFunctions;
import utils.AppConfig;
import utils.ApplicationClass;
import utils.GetCountryCode;
import utils.SharePreferencesFunctions;
import utils.Utils;
import utils.tracking_utils.TrackingAppsFlyer;

import view.EditTextPlus;
import view.TextViewPlusBold;

/**
 * Class that handle the adding and manual phone number
 */
public class AddPhoneNumberFragment extends Fragment  implements TextWatcher {
    //UI ELEMENTS
    private View fragmentView;
    private Spinner spinnerCountryCode;
    private TextViewPlusBold btnGetPin;
    private TableLayout tableLayoutNumericKeyboard;
    private EditTextPlus etxtPhoneNumber;
    private ImageView imgBack;

    private String countryResponse;

    private Phonenumber.PhoneNumber phoneNumber = null;
    private PhoneNumberUtil phoneNumberUtils;
    private GetCountryCode countryCode;
    /**
     * Holds the fully qualified class name, used as the log tag.
     */
    private String TAG = getClass().getName().toString();

    private ArrayList<String> countryCodeArrayList = new ArrayList<>();
    private ArrayList<CountryCode> countryCodeSortedListByAlphabeticalOrder = new ArrayList<>();

    private HashMap<Integer, CountryCode> countryCodeHashMap = new HashMap<>();
    private HashMap<String, String> countryCodeByDialCodeHashMap = new HashMap<>();

    private String userPhoneNumber = "";
    private String prefix = "";

    private int detectedCountryCodePosition = 0;


    public AddPhoneNumberFragment() {
        phoneNumberUtils = PhoneNumberUtil.getInstance();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null result means the asset could not be read, so parsing is skipped and the spinner
        // stays empty until a CountryCodeSendEvent arrives.
        countryResponse = loadJSONFromAsset(getActivity());
        Log.d("getCountryCodesApi", "array: " + countryResponse);
        // Must be created before parsing, because setupCountryCodeSpinner calls detectCountryCode
        // on it; this callback runs after onCreateView, so the spinner view also already exists.
        countryCode = new GetCountryCode(getActivity());
        if (countryResponse != null) {
            getCountryCodeResponse(countryResponse);
        }

        // The check stops a second register call when this callback runs again for the same
        // instance, since EventBus rejects registering a subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onActivityCreated so a destroyed view no longer receives
        // events.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept, so when the user returns here from the back stack the same
        // view, with the typed number and chosen country, is reused and listeners are not attached
        // twice.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.fragment_add_phone_number, container, false);
            initializeItems();
        }
        return fragmentView;
    }


    /**
     * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8; returns
     * null on any IOException.
     */
    public static String loadJSONFromAsset(Context context) {
        String json = null;
        try {

            InputStream is = context.getAssets().open("countries.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Method for setting up UI items
     */
    public void initializeItems() {
        spinnerCountryCode = (Spinner) fragmentView.findViewById(R.id.spinner_country_code);
        etxtPhoneNumber = (EditTextPlus) fragmentView.findViewById(R.id.etxt_phone_number);
        btnGetPin = (TextViewPlusBold) fragmentView.findViewById(R.id.btn_get_pin);
        imgBack = (ImageView) fragmentView.findViewById(R.id.img_back_button);
        tableLayoutNumericKeyboard = (TableLayout) fragmentView.findViewById(R.id.table_layout_numeric_keyboard);
        // Wires the on-screen numeric keyboard to write into the phone number field.
        Utils.setClickListenerForNumericKeyword(fragmentView, etxtPhoneNumber);
        //SETTING BUTTON LISTENERS
        btnGetPin.setOnClickListener(getPinClickListener);
        imgBack.setOnClickListener(imgBackClickListener);
        // The fragment itself is the text watcher, so every edit runs onTextChanged.
        etxtPhoneNumber.addTextChangedListener(this);

    }

    /**
     * Method for showing verify page
     */
    public void startVerifyPinFragment() {
        if (getActivity() != null) {
            VerifyPinFragment verifyPinFragment = new VerifyPinFragment();
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frame_layout, verifyPinFragment);
            // Adding to the back stack lets Back return to this screen.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }


    /**
     * Listener for clicking get pin button
     */
    View.OnClickListener getPinClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            userPhoneNumber = etxtPhoneNumber.getText().toString().trim();
            // Removes all whitespace, e.g. "0712 345 678" becomes "0712345678"; URL encoding then
            // leaves plain digits unchanged.
            userPhoneNumber = userPhoneNumber.replaceAll("\\s+","");


            try {
                userPhoneNumber = URLEncoder.encode(userPhoneNumber, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Utils.Log(TAG,"userPhoneNumber "+userPhoneNumber);
            if (userPhoneNumber.length() == 0) {
                Toast.makeText(getActivity(), getString(R.string.please_fill_all_data), Toast.LENGTH_SHORT).show();
            } else {
                // The selected item is null when the adapter is empty, for example when no country
                // list was loaded.
                if(spinnerCountryCode.getSelectedItem() != null) {
                    // Spinner positions equal indexes in the sorted list, so the position is the
                    // key into countryCodeHashMap.
                    String selectedCountryCodeBySpinner = countryCodeHashMap.get(spinnerCountryCode.getSelectedItemPosition()).getCode();
                    String selectedCountryCodeNBySpinner = countryCodeHashMap.get(spinnerCountryCode.getSelectedItemPosition()).getDialCode();

                    // optString turns a JSON null into the text "null", so that text is treated
                    // like a missing code and the location-based country is used instead.
                    if (selectedCountryCodeBySpinner != null && !selectedCountryCodeBySpinner.equals("null")) {
                        prefix = selectedCountryCodeBySpinner;
                    } else {
                        prefix = countryCode.getCountryCodeFromCurrentLocation();
                    }

                    // The prefix is the country code, not the dial code, so "RO" and "0712345678"
                    // give "RO0712345678"; the dial code is only saved to preferences.
                    userPhoneNumber = prefix + userPhoneNumber;
                    Utils.Log(TAG,"userPhoneNumber "+userPhoneNumber +" -- "+prefix.toString());
                    SharePreferencesFunctions.saveString(getActivity(), "COUNTRY_CODE_ID_KEY", selectedCountryCodeNBySpinner);
                    // The result is not returned here; it arrives later as an ApiResponse event
                    // handled in onEvent.
                    ApiFunctions.registerUserPhoneNumberToApi(getActivity(), userPhoneNumber, prefix.toUpperCase(), SignUpActivity.isLogin);
                }else{
                    Toast.makeText(getActivity(), getString(R.string.no_country_code), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };


    /**
     * Listener for clicking imgBack button
     */
    View.OnClickListener imgBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().onBackPressed();
        }
    };


    /**
     * Listener for clicking on numeric keyboard items
     */
    View.OnClickListener numericKeyboardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("TAG_CLICK", v.getId() + " ");
        }
    };


    /**
     * Text watcher callbacks
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.d("TAG", "changed");
        // Any edit, including a deletion that empties the field, puts the button in its pressed
        // and selected look.
        btnGetPin.setPressed(true);
        btnGetPin.setSelected(true);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }


    /**
     * Method that handle the response for sending user phone number for api
     *
     * @param response
     */
    private void registerUserPhoneNumberToApiResponse(String response) {
        // A null response shows a generic error toast instead.
        if (response != null) {
            try {
                JSONObject obj = new JSONObject(response);
                // optInt gives 0 when "status" is missing, which falls through to the error branch
                // and toasts the "message" value, or an empty string if that is missing.
                int status = obj.optInt("status");
                Utils.Log(TAG,"response status "+status);
                if (status == 200) {
                    // getJSONObject throws when "data" is absent, which is caught below, so no
                    // navigation happens.
                    JSONObject data = obj.getJSONObject("data");
                    if (data != null) {
                        String parsedPhoneNumber = data.getString("parsed_phone_number");
                        Log.d(TAG, "parsedPhoneNumber " + parsedPhoneNumber);
                        // The SMS code is copied into the static VerifyPinFragment field only when
                        // the location-based country is "RO".
                        if ((this.countryCode.getCountryCodeFromCurrentLocation().equals("RO"))) {
                            VerifyPinFragment.smsCode = data.getString("sms_code");
                        }
                        if(parsedPhoneNumber != null) {
                            TrackingAppsFlyer.trackRegistration(ApplicationClass.getInstance(), parsedPhoneNumber);
                            SharePreferencesFunctions.savePhoneNumberInSharedPreferences(parsedPhoneNumber, getActivity());

                            // Navigation to PIN verification happens only for status 200 with a
                            // parsed phone number present.
                            startVerifyPinFragment();
                        }
                    }
                } else {
                    String error = obj.optString("message").toString();
                    Log.d(TAG, error);
                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else {
            Toast.makeText(getActivity(), getString(R.string.api_response_error), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Sending user phone number for api responses
     *
     * @param apiResponse
     */
    public void onEvent(ApiResponse apiResponse) {
        if (apiResponse != null) {
            switch (apiResponse.getResponseType()) {
                case AppConfig.REGISTER_PHONE_NUMBER_RESPONSE:
                    registerUserPhoneNumberToApiResponse(apiResponse.getResponse());
                    break;
            }

        }
    }

    /**
     * Rebuilds the list and spinner from a country list delivered as an event, replacing the one
     * from the asset.
     */
    public void onEvent(CountryCodeSendEvent event) {
        if (event != null) {
            getCountryCodeResponse(event.getResponse());
        }
    }

    private void getCountryCodeResponse(String response) {

        try {
            JSONArray jsonArray = new JSONArray(response);

            // An empty array leaves the previous lists, maps and spinner untouched; otherwise all
            // four collections are cleared first so entries from an earlier load are not
            // duplicated.
            if (jsonArray.length() > 0) {
                countryCodeSortedListByAlphabeticalOrder.clear();
                countryCodeHashMap.clear();
                countryCodeByDialCodeHashMap.clear();
                countryCodeArrayList.clear();

                for (int i = 0; i < jsonArray.length(); i++) {
                    String countryId = jsonArray.optJSONObject(i).optString("id");
                    String code = jsonArray.optJSONObject(i).optString("code");
                    String dialCode = jsonArray.optJSONObject(i).optString("dial_code");
                    String countryName = jsonArray.optJSONObject(i).optString("country_name");
                    // Countries without a dial code are skipped, so they never appear in the
                    // spinner.
                    if (dialCode != null && !dialCode.equals("null")) {
                        CountryCode countryCode = new CountryCode(countryId, code, dialCode, countryName);
                        countryCodeSortedListByAlphabeticalOrder.add(countryCode);
                    }
                }
                // Sorting happens before the maps are filled so each index matches the spinner
                // position; e.g. Romania (+40) then Austria (+43) become index 0 Austria and index
                // 1 Romania, with spinner items "+43" and "+40".
                Collections.sort(countryCodeSortedListByAlphabeticalOrder, new CountryCodeComparator());

                for (int i = 0; i < countryCodeSortedListByAlphabeticalOrder.size(); i++) {
                    countryCodeHashMap.put(i, countryCodeSortedListByAlphabeticalOrder.get(i));
                    // Keyed by country name; countries with the same name overwrite one another
                    // here.
                    countryCodeByDialCodeHashMap.put(countryCodeSortedListByAlphabeticalOrder.get(i).getCountryName(), countryCodeSortedListByAlphabeticalOrder.get(i).getDialCode());
                    countryCodeArrayList.add(countryCodeSortedListByAlphabeticalOrder.get(i).getDialCode());
                }

                Utils.Log("LLLLLLLLList", countryCode.toString());
                setupCountryCodeSpinner();
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setupCountryCodeSpinner() {
        // The closed spinner shows only dial codes from this array, while getDropDownView below
        // shows "name (dial code)" for each open row.
        String[] spinnerItemsList = countryCodeArrayList.toArray(new String[countryCodeArrayList.size()]);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.country_code_spinner_item, spinnerItemsList) {
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) AddPhoneNumberFragment.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.country_code_spinner_dropdown_item, null);
                TextView txtSpinnerDropDownItem = (TextView) view.findViewById(R.id.txt_spinner_dropdown_item);
                // The size and null checks leave a row blank when the map has no entry for that
                // position.
                if (countryCodeHashMap.size() > position && countryCodeHashMap.get(position) != null) {
                    txtSpinnerDropDownItem.setText(countryCodeHashMap.get(position).getCountryName() + " ("
                            + countryCodeHashMap.get(position).getDialCode() + ")");
                }
                return view;
            }
        };

        spinnerCountryCode.setAdapter(spinnerArrayAdapter);
        spinnerCountryCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    spinnerCountryCode.setSelection(position);
                } catch (IndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        List<String> countriesArray = new ArrayList<>(Arrays.asList(spinnerItemsList));
        // The detected code is prefixed with "+" to match the dial-code strings; indexOf returns
        // the first match in name order, so a dial code shared by several countries selects the
        // alphabetically first one.
        detectedCountryCodePosition = countriesArray.indexOf("+" + countryCode.detectCountryCode());
        // When the detected code is not in the list, the first country by name is selected.
        if (detectedCountryCodePosition < 0) {
            detectedCountryCodePosition = 0;
        }
        //setting the country code spinner item position according to user location
        if (spinnerCountryCode != null) {
            spinnerCountryCode.setSelection(detectedCountryCodePosition);
        }

    }

    public class CountryCodeComparator implements Comparator<CountryCode> {
        @Override
        public int compare(CountryCode countryCode1, CountryCode countryCode2) {
            // Orders by country name using String.compareTo, which is case-sensitive.
            return countryCode1.getCountryName().compareTo(countryCode2.getCountryName());
        }
    }

}
