/*
 * Works out the layout of a calendar month: its day count, whether the year is a leap year, the
 * weekday of its first day and how many week rows it spans. Results are also kept in the instance
 * fields, and each call overwrites them.
 */
package com.tormelin.bookshelf.usergrade;

import java.util.Calendar;

public class CalendarMonth {
	//该月含有的天数
	private int monthDays=0;
	//该月的第一天是星期日时，firstWeekday值为0；该月第一天是星期一时，firstWeekday值为1；
	//如此等等，以此来表示该月第一天是星期几为定位依据
	private int  firstWeekday=0;
	private boolean leapYear=false;
	
	public int daysInMonth(boolean ten,final int month) {
		switch (month)
		{
			case 2:
				monthDays=ten?29:28;
				break;
			case 1: case 3: case 5: case 7: case 8: case 10: case 12:	
				monthDays=31;
				break;
			case 4: case 6: case 9: case 11:	
				monthDays=30;
				break;
		}
		return monthDays;
	}
	public int monthLength(int year,int month)
	{
		leapYear=isLeapYear(year);
		monthDays=daysInMonth(leapYear,month);
		return monthDays;	
	}
	public int weeksInMonth(int year,int month)
	{
		leapYear=isLeapYear(year);
		monthDays=daysInMonth(leapYear,month);
		firstWeekday=firstWeekdayOf(year, month);
		// Rounds (days + first weekday) up to whole weeks: 31 days starting on weekday 5 gives 36,
		// which is 5 full weeks plus 1, so 6 rows.
		return (monthDays+firstWeekday)%7==0?(monthDays+firstWeekday)/7:(monthDays+firstWeekday)/7+1;
	}
	public int firstWeekdayOf(int year,int month)
	{
		Calendar c=Calendar.getInstance();
		c.set(year,month-1,1);
		firstWeekday=c.get(Calendar.DAY_OF_WEEK)-1;
		return firstWeekday;
	}
	public boolean isLeapYear(int year){
		
		return (year%100==0&&year%400==0)?true:(year%100==0||year%4!=0)?false:true;
	}
}
