/*
 * Snapshot of a calendar's date and time fields, taken once in the constructor and exposed only
 * through toString.
 */
package com.evdeto.jltpay.utils;

import java.util.Calendar;

/**
 * 当前时间的各字段
 */
public class MyTimeEntity {

    private final int year;
    private final int month;
    private final int day;
    private final int hour;
    private final int minute;
    private final int second;

    public MyTimeEntity(Calendar calendar) {
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 turns January's 0 into 1.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // HOUR_OF_DAY is the 24-hour field, so 3 pm is stored as 15.
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
    }

    @Override
    public String toString() {
        return "MyTimeEntity{year=" + year + ", month=" + month + ", day=" + day
                + ", hour=" + hour + ", minute=" + minute + ", second=" + second + '}';
    }
}
