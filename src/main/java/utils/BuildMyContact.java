/*
 * Converts a list of ContactItem entries into one MyContact. The constructor stores the list and
 * creates the MyContact that getMyContact fills in place and returns, so a second call writes into
 * the same object and returns it again. Items of type 0 set a single field from their value. Items
 * of type 1 gather their sub-items into SimpleDetail or AddressItem lists, grouped by each
 * sub-item's parent key. Items of any other type are skipped.
 */
package utils;

import android.util.Log;

import data.AddressItem;
import data.ContactItem;
import data.MyContact;
import data.SimpleDetail;

import java.util.ArrayList;

public class BuildMyContact {

    private String TAG = this.getClass().getName().toString();
    private MyContact myContact;

    private ArrayList<ContactItem> contactItems;

    public BuildMyContact(ArrayList<ContactItem> contactItems) {
        this.contactItems = contactItems;
        this.myContact = new MyContact();
    }


    public MyContact getMyContact() {
        for(ContactItem details: contactItems) {
            String type;
            String value;
            switch (details.getType()) {
                // editable single value item
                case 0:
                    Log.d(TAG ,"EDITABLE: " + details.getItemKeyValue() + "  value: " + details.getValue() );
                    // A null value is replaced before the setter runs, so the single-value setters
                    // never receive null.
                    value ="";
                    type = details.getItemKeyValue();
                    if(details.getValue()!=null) {
                        value = details.getValue();
                    }
                    // A switch on a String throws NullPointerException when the string is null, so
                    // every type-0 item needs a non-null key.
                    switch (type) {
                        case AppConfig.firstName:
                            myContact.setFirtName(value);
                            break;
                        case AppConfig.lastName:
                            myContact.setLastName(value);
                            break;
                        case AppConfig.company:
                            myContact.setCompany(value);
                            break;
                        case AppConfig.birthday:
                            myContact.setBirthday(value);
                            break;
                        // Any other key, such as nickName or notes, does not store its value. It
                        // resets the status instead.
                        default:
                            myContact.setStatus("");
                            break;
                    }
                    break;

                // main item with sub items
                case 1:
                    Log.d(TAG ,"MAIN with SUB: " + details.getItemKeyValue() + "  value: " + details.getValue() );
                    Log.d(TAG ,"Subitems: " + details.getAddedSubItemsMap().toString() );
                    // New lists are created for each main item. A later main item with the same
                    // parent key and at least one sub-item replaces the earlier lists instead of
                    // adding to them.
                    ArrayList<SimpleDetail> simpleDetailArrayList = new ArrayList<>();
                    ArrayList<AddressItem> addressItemArrayList = new ArrayList<>();
                    for (ContactItem contactItem: details.getAddedSubItemsMap().values()) {
                        // The target list is chosen by the sub-item's parent key, not by the main
                        // item's own key.
                        type = contactItem.getParentItem().getItemKeyValue();
                        if (type.equals(AppConfig.address)) {
                            AddressItem addressItem = new AddressItem(contactItem.getCountry(), contactItem.getStreet(), contactItem.getCity(), contactItem.getPostalCode(), type);
                            addressItemArrayList.add(addressItem);
                        } else {
                            // Sub-items without a value are left out, but the setters below still
                            // run. For example, a phone item with sub-items mobile="555" and
                            // work=null produces [SimpleDetail("555", "mobile")].
                            if (contactItem.getValue() != null) {
                                SimpleDetail simpleDetail = new SimpleDetail(contactItem.getValue(), contactItem.getItemKeyValue());
                                simpleDetailArrayList.add(simpleDetail);
                            }
                            Log.d(TAG, "Subitems values: " + contactItem.getValue() + " " + contactItem.getParentItem().getItemKeyValue() + " " + contactItem.getItemKeyValue());

                        }
                        // The setter runs after every sub-item and receives the same growing list
                        // each time, so MyContact ends up with the list as it stands after the
                        // last sub-item. A main item with no sub-items calls no setter and leaves
                        // the earlier values in place.
                        if (type.equals(AppConfig.phone)) {
                            myContact.setPhone(simpleDetailArrayList);
                        }
                        if (type.equals(AppConfig.email)) {
                            myContact.setEmail(simpleDetailArrayList);
                        }
                        if (type.equals(AppConfig.url)) {
                            myContact.setUrl(simpleDetailArrayList);
                        }
                        if (type.equals(AppConfig.socialProfile)) {
                            myContact.setSotialProfile(simpleDetailArrayList);
                        }
                        if (type.equals(AppConfig.relatedName)) {
                            myContact.setRelatedName(simpleDetailArrayList);
                        }
                        if (type.equals(AppConfig.date)) {
                            myContact.setDate(simpleDetailArrayList);
                        }
                        if (type.equals(AppConfig.relatedName)) {
                            myContact.setRelatedName(simpleDetailArrayList);
                        }
                        if (type.equals(AppConfig.instantMessage)) {
                            myContact.setInstantMessage(simpleDetailArrayList);
                        }
                        if (type.equals(AppConfig.address)) {
                            myContact.setAddressItems(addressItemArrayList);
                        }


                    }
                    break;
                default:
                    break;

            }
        }
        return myContact;
    }
}
