/*
 * Plain in-memory copy of one event-table row, filled by ChannelSQL.quryEventListForSending; only
 * countBytes computes anything.
 */
package com.calsario.channel;

/**事件对象*/
class Event {
	private int mId;
	private int mType;
	private long mDate;
	private String mKey;
	/**
	 * Holds the SEND_TIME column ("time").
	 */
	private long mTime;
	private String mValue;
	private int mNet;//发送网络要求
	private int mEventNet;//事件发生时的网络

	/**获取key和value的字符数之和*/
	public int countBytes(){
		int count = 0;
		if(mKey != null){
			count += mKey.length();
		}
		if(mValue != null){
			count += mValue.length();
		}
		return count;
	}

	public void setId(int id){
		mId = id;
	}
	public void setDate(long date){
		mDate = date;
	}
	public void setKey(String key){
		mKey = key;
	}
	public void setValue(String value){
		mValue = value;
	}
	public void setTime(long time){
		mTime = time;
	}

	public int getId(){
		return mId;
	}
	public long getDate(){
		return mDate;
	}
	public String getKey(){
		return mKey;
	}
	public String getValue(){
		return mValue;
	}
	public long getTime(){
		return mTime;
	}

	public int getType() {
		return mType;
	}

	public void setType(int mType) {
		this.mType = mType;
	}

	public int getNet() {
		return mNet;
	}

	public void setNet(int net) {
		mNet = net;
	}

	public int getEventNet() {
		return mEventNet;
	}

	public void setEventNet(int net) {
		mEventNet = net;
	}
}
