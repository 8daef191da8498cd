/*
 * Holds one event-table row, filled through setters by ChannelSQL.quryEventListForSending and read
 * back through getters. countBytes gives a rough size from the key and value.
 */
package com.beldedor.channel;

public class Event {

    private int mId;
    private int mType;
    private long mDate;
    private String mKey;
    private String mValue;
    /**
     * Holds the SEND_TIME column.
     */
    private long mTime;
    /**
     * Holds the SEND_NET column, which is the minimum network level used when filtering events for
     * sending.
     */
    private int mNet;
    private int mEventNet;

    /**
     * Sums the String.length() of key and value, with null counted as 0. This counts UTF-16 chars,
     * not encoded bytes; e.g. key "ab" with a null value gives 2.
     */
    public int countBytes() {
        int size = 0;
        if (mKey != null) {
            size += mKey.length();
        }
        if (mValue != null) {
            size += mValue.length();
        }
        return size;
    }

    public long getDate() {
        return mDate;
    }

    public int getEventNet() {
        return mEventNet;
    }

    public int getId() {
        return mId;
    }

    public String getKey() {
        return mKey;
    }

    public int getNet() {
        return mNet;
    }

    public long getTime() {
        return mTime;
    }

    public int getType() {
        return mType;
    }

    public String getValue() {
        return mValue;
    }

    public void setDate(long date) {
        this.mDate = date;
    }

    public void setEventNet(int eventNet) {
        this.mEventNet = eventNet;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public void setKey(String key) {
        this.mKey = key;
    }

    public void setNet(int net) {
        this.mNet = net;
    }

    public void setTime(long time) {
        this.mTime = time;
    }
    public void setType(int type) {
        this.mType = type;
    }

    public void setValue(String value) {
        this.mValue = value;
    }
}
