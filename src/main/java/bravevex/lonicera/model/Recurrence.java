/*
 * Describes a repeating transaction and creates its instances one at a time. An occurrence's time
 * comes from the base time, the cycle and the number already created, and is recomputed from the
 * base on each call, not stepped forward from the last one. generateRecord creates the next
 * instance once it is due, advances executedCount, and records the new id. Once executedCount
 * reaches maxCount, or maxCount is zero or less, the recurrence counts as finished and creates
 * nothing more.
 */
package bravevex.lonicera.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Calendar;

import bravevex.lonicera.data.dao.TransactionDao;
import bravevex.lonicera.data.dao.TransactionTagDao;
import bravevex.lonicera.globe.R;

/**
 * 周期交易
 */
public class Recurrence extends Transaction implements Serializable, Cloneable {
    public Cycle cycle = Cycle.MONTH;
    public String title;

    /**
     * 最大循环次数
     */
    public int maxCount;

    /**
     * 已经执行的次数
     */
    public int executedCount = 0;

    /**
     * 转账时是否固定转账金额
     */
    public boolean fixedAmount = false;
    /**
     * Used only for transfers with fixedAmount set; it becomes each instance's transferAmount.
     */
    public double fixedTransferAmount = 0;

    /**
     * 是否自动确认最终收款金额
     */
    public boolean autoConfirm = true;

    /**
     * 已经生成的交易ID
     */
    public String generatedIds;

    /**
     * 当前的交易是否是需要生成的，并且生成周期交易实例记录
     *
     * @return 生成的交易，如果没有生成则返回null
     */
    public Transaction generateRecord(SQLiteDatabase db, long currentTime) {
        // Returns null when the recurrence is finished or the next occurrence is still after
        // currentTime; both values are in milliseconds.
        long nextTime = getNextTime();
        if (nextTime == -1) {
            return null;
        }

        if (nextTime > currentTime) {
            return null;
        }

        Transaction transaction = copy();
        // Instance times are in seconds. createTime records when the instance was generated, not
        // when it is scheduled.
        transaction.time = (int) (nextTime / 1000);
        transaction.createTime = (int) (System.currentTimeMillis() / 1000);
        transaction.id = TransactionDao.nextId(db);
        transaction.recurrenceId = this.id;
        // Because the count moves here, the next call computes the following occurrence.
        executedCount++;

        // Builds a comma-separated list of ids in the order they were created. For example, "12"
        // followed by id 15 becomes "12,15".
        generatedIds = TextUtils.isEmpty(generatedIds) ? String.valueOf(transaction.id) : generatedIds + "," + transaction.id;

        if (type == TransactionType.TRANSFER && fixedAmount) {
            transaction.transferAmount = fixedTransferAmount;
            transaction.transferAutoConfirm = autoConfirm;
        } else {
            transaction.transferAmount = null;
        }

        // The tags are read from the recurrence's own id, not from the new transaction's id.
        transaction.tags = TransactionTagDao.getTags(db, id);

        return transaction;
    }

    /**
     * maxCount at zero or below counts as finished right away.
     */
    public boolean isFinished() {
        return maxCount <= 0 || executedCount >= maxCount;
    }

    /**
     * Never moves the count past maxCount.
     */
    public void incrementCount() {
        if (!isFinished()) {
            executedCount++;
        }
    }

    public boolean isDue() {
        long nextTime = getNextTime();
        if (nextTime == -1) {
            return false;
        }
        return nextTime <= System.currentTimeMillis();
    }

    /**
     * Returns -1 when finished. With executedCount 0 it returns the base time itself; otherwise it
     * returns the base plus executedCount cycles, in milliseconds.
     */
    public long getNextTime() {
        if (isFinished()) {
            return -1;
        }

        // time is stored in seconds; the 1000L multiplier makes the math use long values so it
        // does not overflow int.
        long base = time * 1000L;
        if (executedCount == 0) {
            return base;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(base);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        switch (cycle) {
            case DAY:
                calendar.add(Calendar.DAY_OF_MONTH, executedCount);
                break;
            case WEEK:
                calendar.add(Calendar.WEEK_OF_YEAR, executedCount);
                break;
            case MONTH:
                // Days 1 to 28 exist in every month, so adding months alone is enough.
                if (day <= 28) {
                    calendar.add(Calendar.MONTH, executedCount);
                    break;
                } else {
                    // Moving to day 1 before adding months puts the calendar in the target month,
                    // and then the day is capped at that month's length. For example, base on the
                    // 31st with count 3 lands on the 30th of a 30-day month.
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    calendar.add(Calendar.MONTH, executedCount);//加执行次数个月
                    int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                    calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, maxDay));
                    break;
                }
            case YEAR:
                // Only February can change the day here. For example, a base on 29 February with
                // count 1 gives 28 February of the next year.
                if (day <= 28) {
                    calendar.add(Calendar.YEAR, executedCount);
                    break;
                } else {
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    calendar.add(Calendar.YEAR, executedCount);//加执行次数个年
                    int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                    calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, maxDay));
                    break;
                }
        }

        return calendar.getTimeInMillis();
    }

    /**
     * Each code is saved with the recurrence, and getName uses code minus 1 as an index into its
     * string array.
     */
    public enum Cycle {
        DAY(1), WEEK(2), MONTH(3), YEAR(4);

        public final int code;

        Cycle(int code) {
            this.code = code;
        }

        public static Cycle fromCode(int code) {
            switch (code) {
                case 1:
                    return DAY;
                case 2:
                    return WEEK;
                case 3:
                    return MONTH;
                case 4:
                    return YEAR;
                default:
                    throw new IllegalArgumentException("unknown value:" + code);
            }
        }

        /**
         * This only works if the cycle_names array is ordered day, week, month, year.
         */
        public String getName(Context context) {
            String[] names = context.getResources().getStringArray(R.array.cycle_names);
            return names[code - 1];
        }
    }

}
