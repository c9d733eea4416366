/*
 * Holds constants and mutable static state that any class can read or change: time spans, int
 * codes for refresh, chat and contact-detail item kinds, shared contact and button collections, a
 * network flag and paired icon arrays. Nothing here locks or resets the mutable fields.
 */
package utils;

import com.myhappy.R;

import data.ButtonObject;
import data.ChatMessage;
import data.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Variables {

    /**
     * Each unit builds on the one before it, so HOUR is 3,600,000 and DAY is 86,400,000, both
     * within int range.
     */
    public static final int SECOND = 1000;
    public static final int MINUTE = 60 * SECOND;
    public static final int HOUR = 60 * MINUTE;
    public static final int DAY = 24 * HOUR;
    public static final int REFRESH_TYPE_REMOVE_CHAT = 2020;
    public static final int REFRESH_TYPE_CHAT_ALLOW_INVITE = 2021;
    public static final int REFRESH_TYPE_CHANGE_PROFILE_PICTURE = 2022;
    public static final int REFRESH_ADAPTER = 2023;
    public static final int REFRESH_ADAPTER_GET_FROM_API = 2024;
    public static final int GROUP_TYPE = 1010;
    public static final int USER_TYPE = 1011;
    public static ArrayList<ButtonObject> buttonObjectArrayList = new ArrayList<>();
    public static int separatorCounter = 0;
    public static ChatMessage chatMessage = new ChatMessage();
    public static final int ContactDetailsItemEmailType = 400;
    public static final int ContactDetailsItemPhoneType = 401;
    public static Map<String, Contact> stringContactMap = new HashMap<>();
    public static ArrayList<Contact> contactArrayList = new ArrayList<>();
    public static boolean internetAccess = false;
    /**
     * Both arrays hold four icons in matching order, so one index picks the same sound icon in
     * either color.
     */
    public static final int[] soundEffectsBlack = {R.mipmap.sound_1, R.mipmap.sound_2, R.mipmap.sound_3, R.mipmap.sound_4};
    public static final int[] soundEffectsWhite = {R.mipmap.sound_1_white, R.mipmap.sound_2_white, R.mipmap.sound_3_white, R.mipmap.sound_4_white};
    public static final int circleImageBorderSize = 6;
    public static final int circleImageBorderBlackSize = 8;

    /**
     * These multiply in long because oneDay is long, so oneYear is 365 × 86,400,000 =
     * 31,536,000,000, too big for an int; a month counts as 30 days.
     */
    public static final long oneDay = 24 * HOUR;
    public static final long eightHour = 8 * HOUR;
    public static final long oneMonth = 30 * oneDay;
    public static final long oneWeek = 7 * oneDay;
    public static final long oneYear = 365 * oneDay;
}
