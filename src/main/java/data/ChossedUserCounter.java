/*
 * Pairs two ints, where and number, which are set at construction and can be changed by setters;
 * NEW_CHAT_COUNTER is a public static int shared by all code and starts at 20.
 */
package data;

public class ChossedUserCounter {
    public static int NEW_CHAT_COUNTER = 20;
    private int where;
    private int number;

    public ChossedUserCounter(int where, int number) {
        this.where = where;
        this.number = number;
    }

    public int getWhere() {
        return where;
    }

    public void setWhere(int where) {
        this.where = where;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
