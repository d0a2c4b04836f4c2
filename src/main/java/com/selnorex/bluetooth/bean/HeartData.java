/*
 * Plain serializable holder for one synced heart-rate or mood/fatigue record. The two constructors
 * differ only in whether the caller supplies the id, and toString and toZhString render every
 * field for logging. toZhString also converts local_time_stamp into a formatted date through
 * DateUtil, treating it as seconds, while time_stamp is printed raw.
 */
package com.selnorex.bluetooth.bean;

import com.selnorex.bluetooth.utils.DateUtil;

import java.io.Serializable;

/**
 * 同步的心率，情绪数据
 */
public class HeartData implements Serializable
{
	/**
	 * Values meant for the int type field, 0 for a heart-rate record and 1 for a mood/fatigue
	 * record; the constructors store whatever int they are given without checking it against
	 * these.
	 */
	public static final byte TYPE_HEART_RATE = 0;
	public static final byte TYPE_MOOD_TIRED = 1;

	private static final long serialVersionUID = 2L;

	public int id;
	public int type;
	public long time_stamp;
	public int heartRate_value;
	public int mood_value;
	public int tired_value;
	public long local_time_stamp;

	public HeartData()
	{
	}

	public HeartData(int type, long time_stamp, int heartRate_value, int mood_value, int tired_value,
			long local_time_stamp)
	{
		// Without an id argument the record gets -1, which sets it apart from records built with
		// the id-taking constructor.
		this.id = -1;
		this.type = type;
		this.time_stamp = time_stamp;
		this.heartRate_value = heartRate_value;
		this.mood_value = mood_value;
		this.tired_value = tired_value;
		this.local_time_stamp = local_time_stamp;
	}

	public HeartData(int id, int type, long time_stamp, int heartRate_value, int mood_value, int tired_value,
			long local_time_stamp)
	{
		this.id = id;
		this.type = type;
		this.time_stamp = time_stamp;
		this.heartRate_value = heartRate_value;
		this.mood_value = mood_value;
		this.tired_value = tired_value;
		this.local_time_stamp = local_time_stamp;
	}

	@Override
	public String toString()
	{
		return "HeartData{" + "id=" + id + ", type=" + type + ", time_stamp=" + time_stamp + ", heartRate_value="
				+ heartRate_value + ", mood_value=" + mood_value + ", tired_value=" + tired_value
				+ ", local_time_stamp=" + local_time_stamp + '}';
	}

	public String toZhString()
	{
		// local_time_stamp is multiplied by 1000L before DateUtil sees it, so it is read as
		// seconds; for example 1700000000 becomes 1700000000000 milliseconds.
		return "心率数据{" + "id=" + id + ", 类型=" + type + ", 心率值=" + heartRate_value + ", 心情值=" + mood_value
				+ ", 疲劳度=" + tired_value
				+ (", 设备时间戳=" + time_stamp + "，本地时间=" + DateUtil.dateToSec(DateUtil.timeStampToDate(local_time_stamp * 1000L)))
				+ '}';
	}
}
