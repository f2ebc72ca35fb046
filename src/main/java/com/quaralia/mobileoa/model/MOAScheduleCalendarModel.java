package com.quaralia.mobileoa.model;

/**
 * A day cell of the schedule calendar; the flags are "1" or "0".
 */
public class MOAScheduleCalendarModel {
    public String dayofmonth = "";
    public String chineseDay = "";
    public String isShowMonth = "";
    public String isSelected = "";
    public String isToday = "";
    public String hasSchedule = "";
}
