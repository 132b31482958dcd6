package bravevex.lonicera.data.book;

import java.io.Serializable;

/**
 * 账本
 */
public class Book implements Serializable {
    public String id;
    public String name;
    public String currencyCode;
    public String description;
    /**
     * Whether the book is kept on the server and shared with members.
     */
    public boolean online;
    /**
     * Milliseconds since the epoch.
     */
    public long createTime;
    public long modifyTime;
    /**
     * The day of the month (1 to 28) on which the book's months start.
     */
    public int monthStartDay = 1;

    public int getMonthStartDay() {
        return monthStartDay;
    }
}
