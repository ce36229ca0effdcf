/*
 * Holds a year, month and day plus several text fields and a count, and renders the date either as
 * a plain concatenation or through an Android DateFormat pattern. Each date part is used only when
 * it falls within its range. toDateString drops parts that are out of range, while format keeps
 * the current date's value for them.
 */
package com.tormelin.changdulib.parser.ndb.element;

import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;

public class DateField {
    private String title;
    private String subtitle;
    private String label;
    private short year;
    private short month;
    private short day;
    private String remark;
    private String note;
    private String comment;
    private int count;

    public String getLabel() {
        return label;
    }

    public String getComment() {
        return comment;
    }

    public String toDateString() {
        StringBuilder sb = new StringBuilder();
        // The parts are nested: the month is shown only after a year from 1001 to 2999, and the
        // day only after a valid month. For year 2020, month 13, day 5 the result is just 2020 and
        // its suffix; for year 999 it is empty.
        if (year > 1000 && year < 3000) {
            sb.append(year);
            sb.append("\ufffd\ufffd");
            if (month >= 1 && month <= 12) {
                sb.append(month);
                sb.append("\ufffd\ufffd");
                if (day >= 1 && day <= 31) {
                    sb.append(day);
                    sb.append("\ufffd\ufffd");
                }
            }
        }

        return sb.toString();
    }

    public String format(String pattern) {
        if (pattern == null) {
            return toDateString();
        }
        // Starts from now, so any part outside its range keeps today's value; year 2021, month 0,
        // day 5 gives day 5 of the current month in 2021.
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        if (year > 1000 && year < 3000) {
            c.set(Calendar.YEAR, year);
        }
        if (month >= 1 && month <= 12) {
            // Calendar months are zero-based, so month 3 is stored as 2.
            c.set(Calendar.MONTH, month - 1);
        }
        if (day >= 1 && day <= 31) {
            c.set(Calendar.DAY_OF_MONTH, day);
        }
        return DateFormat.format(pattern, c).toString();
    }

    public short getDay() {
        return day;
    }

    public String getRemark() {
        return remark;
    }

    public short getMonth() {
        return month;
    }

    public int getCount() {
        return count;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getNote() {
        return note;
    }

    public String getTitle() {
        return title;
    }

    public short getYear() {
        return year;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDay(short day) {
        this.day = day;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setMonth(short month) {
        this.month = month;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setYear(short year) {
        this.year = year;
    }


}
