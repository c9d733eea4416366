/*
 * Holds one entry of a contact form: a key, hint texts, integer type and group codes, visibility
 * and edit flags, address parts, a link to a parent entry and a map of sub entries keyed by
 * string. The three constructors differ only in whether they also take a ringtone map or a
 * sub-item hint. Everything else is filled in later through setters. The ringtone map is the only
 * source for getRingtonesList, which rebuilds its list from the map's keys on every call.
 */
package data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContactItem {

    /**
     * Free-form entry value; it stays null until setValue is called, since no constructor sets it.
     */
    private String value;

    private int type;
    private int group;
    /**
     * Both positions stay 0 until their setters are called, because no constructor assigns them.
     */
    private int position;
    private int followingSubItemPosition;
    private int myType;

    private String address;
    private String postalCode;
    private String city;
    private String street;
    private String country;

    private ArrayList<String> subItemsAlreadyAdded = new ArrayList<>();

    /**
     * All three constructors assign this flag, so the initial true is never observed.
     */
    private boolean isVisible = true;
    private boolean isEditable = false;
    private String mainItemHintText;
    private String subItemHintText;

    /**
     * Parent entry, null for a top-level entry. toString prints it, so printing a child also
     * prints its whole chain of ancestors.
     */
    private ContactItem parentItem;
    private String itemKeyValue;

    private Map<String, ContactItem> addedSubItemsMap = new HashMap<>();
    /**
     * Only the keys are read here, in getRingtonesList; the values are kept for callers.
     */
    private Map<String, String> ringtonesMap = new HashMap<>();

    private ArrayList<String> ringtonesList = new ArrayList<>();

    public ContactItem(String itemKeyValue, String mainItemHintText, int type, int group, Map<String, String> ringtones, boolean isVisible) {
        this.itemKeyValue = itemKeyValue;
        this.mainItemHintText = mainItemHintText;
        this.type = type;
        this.group = group;
        // Keeps the caller's map itself, not a copy, so later changes to that map show up here. A
        // null map replaces the empty default and makes getRingtonesList throw on keySet.
        ringtonesMap = ringtones;
        this.isVisible = isVisible;
    }

    /**
     * Leaves subItemHintText null and the ringtone map as the empty default.
     */
    public ContactItem(String itemKeyValue, String mainItemHintText, int type, int group, boolean isVisible) {
        this.itemKeyValue = itemKeyValue;
        this.mainItemHintText = mainItemHintText;
        this.type = type;
        this.group = group;
        this.isVisible = isVisible;
    }

    public ContactItem(String itemKeyValue, String subItemHintText, String mainItemHintText, int type, int group, boolean isVisible) {
        this.itemKeyValue = itemKeyValue;
        this.subItemHintText = subItemHintText;
        this.mainItemHintText = mainItemHintText;
        this.type = type;
        this.group = group;
        this.isVisible = isVisible;
    }

    public int getMyType() {
        return myType;
    }

    public void setMyType(int myType) {
        this.myType = myType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getMainItemHintText() {
        return mainItemHintText;
    }

    public void setMainItemHintText(String mainItemHintText) {
        this.mainItemHintText = mainItemHintText;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getFollowingSubItemPosition() {
        return followingSubItemPosition;
    }

    public void setFollowingSubItemPosition(int followingSubItemPosition) {
        this.followingSubItemPosition = followingSubItemPosition;
    }

    public String getSubItemHintText() {
        return subItemHintText;
    }

    public void setSubItemHintText(String subItemHintText) {
        this.subItemHintText = subItemHintText;
    }

    public ContactItem getParentItem() {
        return parentItem;
    }

    public void setParentItem(ContactItem parentItem) {
        this.parentItem = parentItem;
    }

    /**
     * Returns the live map, so changes made through it change this item.
     */
    public Map<String, ContactItem> getAddedSubItemsMap() {
        return addedSubItemsMap;
    }

    public void setAddedSubItemsMap(Map<String, ContactItem> addedSubItemsMap) {
        this.addedSubItemsMap = addedSubItemsMap;
    }

    public Map<String, String> getRingtonesMap() {
        return ringtonesMap;
    }

    public void setRingtonesMap(Map<String, String> ringtones) {
        ringtonesMap = ringtones;
    }

    /**
     * Clears the list handed out by the previous call, then returns a fresh list of the map's keys
     * in the map's iteration order; for example keys a and b give a two-element list. A list
     * stored through setRingtonesList is emptied and discarded on the next call, and any list
     * obtained earlier turns empty.
     */
    public ArrayList<String> getRingtonesList() {
        ringtonesList.clear();
        ringtonesList = new ArrayList<>(ringtonesMap.keySet());
        return ringtonesList;
    }

    public void setRingtonesList(ArrayList<String> ringtonesList) {
        this.ringtonesList = ringtonesList;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setIsVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    public String getItemKeyValue() {
        return itemKeyValue;
    }

    public void setItemKeyValue(String itemKeyValue) {
        this.itemKeyValue = itemKeyValue;
    }

    public boolean isEditable() {
        return isEditable;
    }

    public void setIsEditable(boolean isEditable) {
        this.isEditable = isEditable;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    @Override
    public String toString() {
        // Prints only value, type, group, parent, myType and key; hint texts, address parts, sub
        // entries and ringtones are left out.
        return "ContactItem{" +
                "value='" + value + '\'' +
                ", type=" + type +
                ", group=" + group +
                ", parentItem=" + parentItem +
                ", myType=" + myType +
                ", itemKeyValue='" + itemKeyValue + '\'' +
                '}';
    }
}
