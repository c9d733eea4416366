/*
 * Flattens a MyContact's many detail lists into one list of rows, each holding an int kind, a type
 * label and a value, and stores each row as a mutable triple.
 */
package data;

import java.util.ArrayList;

import utils.Variables;

public class ContactDetailsItem {
    private int intType;
    private String type;
    private String item;

    public ContactDetailsItem(int intType, String type, String item) {
        this.intType = intType;
        this.type = type;
        this.item = item;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public int getIntType() {
        return intType;
    }

    public void setIntType(int intType) {
        this.intType = intType;
    }

    /**
     * Adds rows in a fixed order: getPhone, getUrl, getEmail, getDate, getRelatedName,
     * getSotialProfile, getOtherBasicInfo, getInstantMessage, getAddressItems, then company and
     * birthday. Each list and both strings must be non-null, because the loops iterate the lists
     * and length() is called on the strings.
     */
    public static ArrayList<ContactDetailsItem> getContactDetailsItemArrayFromMyContact(MyContact myContact) {
        ArrayList<ContactDetailsItem> contactDetailsItemArrayList = new ArrayList<ContactDetailsItem>();
        for (SimpleDetail s : myContact.getPhone()) {
            // Only phone and email rows get a kind from Variables; every other row uses kind 0, so
            // those categories cannot be told apart by intType.
            contactDetailsItemArrayList.add(new ContactDetailsItem(Variables.ContactDetailsItemPhoneType, s.getType(), s.getValue()));

        }
        for (SimpleDetail s : myContact.getUrl()) {
            contactDetailsItemArrayList.add(new ContactDetailsItem(0, s.getType(), s.getValue()));

        }
        for (SimpleDetail s : myContact.getEmail()) {
            contactDetailsItemArrayList.add(new ContactDetailsItem(Variables.ContactDetailsItemEmailType, s.getType(), s.getValue()));

        }

        for (SimpleDetail s : myContact.getDate()) {
            contactDetailsItemArrayList.add(new ContactDetailsItem(0, s.getType(), s.getValue()));

        }

        for (SimpleDetail s : myContact.getRelatedName()) {
            contactDetailsItemArrayList.add(new ContactDetailsItem(0, s.getType(), s.getValue()));

        }

        for (SimpleDetail s : myContact.getSotialProfile()) {
            contactDetailsItemArrayList.add(new ContactDetailsItem(0, s.getType(), s.getValue()));

        }

        for (SimpleDetail s : myContact.getOtherBasicInfo()) {
            contactDetailsItemArrayList.add(new ContactDetailsItem(0, s.getType(), s.getValue()));

        }

        for (SimpleDetail s : myContact.getInstantMessage()) {
            contactDetailsItemArrayList.add(new ContactDetailsItem(0, s.getType(), s.getValue()));

        }

        for (AddressItem s : myContact.getAddressItems()) {
            // Address rows keep only country and city joined by one space; for country France and
            // city Paris the item is France Paris.
            contactDetailsItemArrayList.add(new ContactDetailsItem(0, s.getType(), s.getCountry() + " " + s.getCity()));

        }
        // Company and birthday are added only when non-empty, with the literal type labels company
        // and birthday.
        if(myContact.getCompany().length()!=0){
            contactDetailsItemArrayList.add(new ContactDetailsItem(0, "company", myContact.getCompany()));
        }
        if(myContact.getBirthday().length()!=0){

            contactDetailsItemArrayList.add(new ContactDetailsItem(0, "birthday", myContact.getBirthday()));
        }


        return contactDetailsItemArrayList;

    }

    @Override
    public String toString() {
        return "ContactDetailsItem{" +
                "intType=" + intType +
                ", type='" + type + '\'' +
                ", item='" + item + '\'' +
                '}';
    }
}
