package utils;

/**
 * Matching used by the section indexers of the contact lists.
 */
public class StringMatcher {

    /**
     * True when value starts with keyword, ignoring case, e.g. ("anna", "A").
     */
    public static boolean match(String value, String keyword) {
        if (value == null || keyword == null) {
            // Null on either side is no match, never an exception.
            return false;
        }
        // An empty keyword matches every non-null value.
        return value.toUpperCase().startsWith(keyword.toUpperCase());
    }
}
