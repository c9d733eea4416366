/*
 * Holds an id, a title and a list of quote strings set in the constructor. getQuoteList returns
 * the very list that was passed in, so changes made through either reference show in both.
 */
package data;

import java.util.List;

/**
 * The quotes of one category, under the category title.
 */
public class Quote {

    private int id;
    private String title;
    private List<String> quoteList;

    public Quote(int id, String title, List<String> quoteList) {
        this.id = id;
        this.title = title;
        this.quoteList = quoteList;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getQuoteList() {
        return quoteList;
    }
}
