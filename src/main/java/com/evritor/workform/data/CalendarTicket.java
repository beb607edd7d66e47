/*
 * Plain holder for one calendar list entry, pairing date, weekday, weather and time strings with a
 * flag and an optional ticket item. Every value is set and read by the caller without checks.
 */
package com.evritor.workform.data;

public class CalendarTicket {

    private String mDate;
    private String mWeek;
    private String mWeather;
    private String mTime;
    /**
     * Defaults to false until setIsParent is called.
     */
    private boolean isParent;

    /**
     * Optional; stays null for entries that are never given a ticket.
     */
    private RetTicket.TicketItem ticketItem;

    public void setDate(String date) {
        mDate = date;
    }

    public String getDate() {
        return mDate;
    }

    public void setWeek(String week) {
        mWeek = week;
    }

    public String getWeek() {
        return mWeek;
    }

    public void setWeather(String weather) {
        mWeather = weather;
    }

    public String getWeather() {
        return mWeather;
    }

    public void setTime(String time) {
        mTime = time;
    }

    public String getTime() {
        return mTime;
    }

    public void setIsParent(boolean isparent) {
        isParent = isparent;
    }

    public boolean isParent() {
        return isParent;
    }

    public void setTicketItem(RetTicket.TicketItem item) {
        ticketItem = item;
    }

    public RetTicket.TicketItem getTicketItem() {
        return ticketItem;
    }

}
