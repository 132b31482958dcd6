package bravevex.lonicera.data.book;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Calendar;

import bravevex.lonicera.globe.R;
import bravevex.lonicera.util.DefaultCurrency;

/**
 * 账本
 */
public class Book implements Serializable, Cloneable {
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
    public Type type = Type.DAILY;
    /**
     * Cover image and its thumbnail: local file paths or URLs, null for the default cover.
     */
    public String imagePath;
    public String thumbPath;
    /**
     * Calendar.SUNDAY ... Calendar.SATURDAY, 0 for the locale's first day of the week.
     */
    int weekStart;
    /**
     * The day of the month (1 to 28) on which the book's months start.
     */
    public int monthStartDay = 1;
    /**
     * Zero-based month.
     */
    int yearStart;

    /**
     * The cover image, or the default cover as a resource uri.
     */
    public String getCover(Context context) {
        if (!TextUtils.isEmpty(imagePath)) {
            return imagePath;
        }
        return "android.resource://" + context.getPackageName() + "/" + R.drawable.accountbook_cover_default;
    }

    public int getWeekStart(Context context) {
        return weekStart > 0 ? weekStart : Calendar.getInstance(DefaultCurrency.getLocale(context)).getFirstDayOfWeek();
    }

    public void setWeekStart(int weekStart) {
        this.weekStart = weekStart;
    }

    public int getMonthStartDay() {
        return monthStartDay;
    }

    public void setMonthStart(int monthStartDay) {
        this.monthStartDay = monthStartDay;
    }

    public int getYearStart() {
        return yearStart;
    }

    public void setYearStart(int yearStart) {
        this.yearStart = yearStart;
    }

    /**
     * A copy whose changes leave this book as it is.
     */
    public Book copy() {
        try {
            return (Book) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * What the book is kept for.
     */
    public enum Type {
        DAILY(R.string.accountbook_type_daily),
        TRAVEL(R.string.accountbook_type_travel),
        BUSINESS(R.string.accountbook_type_business);
        private final int labelResId;

        Type(int labelResId) {
            this.labelResId = labelResId;
        }

        public String getLabel(Context context) {
            return context.getString(labelResId);
        }
    }
}
