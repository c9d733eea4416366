/*
 * Pairs a date, kept as a string in whatever format the caller supplies, with an integer code for
 * the kind of date.
 */
package data;

public class DateSelected {

    private String selectedDate;
    /**
     * Kind of date; the integer is stored as given and not checked.
     */
    private int dateType;

    public DateSelected(String selectedDate, int dateType) {
        this.selectedDate = selectedDate;
        this.dateType = dateType;
    }

    public String getSelectedDate() {
        return selectedDate;
    }

    public void setSelectedDate(String selectedDate) {
        this.selectedDate = selectedDate;
    }

    public int getDateType() {
        return dateType;
    }

    public void setDateType(int dateType) {
        this.dateType = dateType;
    }
}
