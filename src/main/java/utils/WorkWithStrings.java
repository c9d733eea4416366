/*
 * Wraps every occurrence of the search text, matched literally and ignoring case, in a colored
 * HTML font tag.
 */
package utils;

import android.content.Context;

import com.myhappy.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WorkWithStrings {

    public static String highlightFoundTextToYellow(Context context, String fullText, String selectedText) {
        fullText.indexOf(selectedText);
        String firstTag = "<font color='" + context.getResources().getColor(R.color.standard_yellow) + "'>";
        String secondTag = "</font>";

        // Matches are replaced with selectedText itself, so their original casing becomes that of
        // the search text.
        String textToChange = firstTag + selectedText + secondTag;
        // match the searched text literally, ignoring case
        return fullText.replaceAll("(?i)" + Pattern.quote(selectedText), Matcher.quoteReplacement(textToChange));
    }
}
