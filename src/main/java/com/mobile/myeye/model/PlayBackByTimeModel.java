/*
 * Turns one day of recording data, one char row per ten-minute slot, into time-labelled list rows
 * for a timeline. setData groups consecutive slots into buckets of mTimeUnit minutes, stores each
 * bucket as a map with "data" and "time" keys, and adds mCount/2 empty maps at each end;
 * changeInterval reruns it with a new bucket width over the same rows.
 */
package com.mobile.myeye.model;

import com.mobile.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Time和Record的数据的合成类
 */
public class PlayBackByTimeModel {

    /**
     * One row per ten-minute slot: 1440 / MIN_UNIT gives 144.
     */
    public char[][] mDatas = new char[144][];

    public final static int TIME_UNIT = 60; // 默认的时间间隔:分钟
    public final static int MIN_UNIT = 10; // Record 中的数据对应时间戳的单位:分钟
    public final static int HRS_UNIT = 60; // Time 相邻两个时间之间的跨度:分钟
    public final static int DAY_MINUTES = 1440; // 一天的分钟数
    
    /**
     * Minutes per list row; setData divides by it, so zero throws ArithmeticException.
     */
    public int mTimeUnit = TIME_UNIT;

    public List<Map<String, Object>> mList;
    public List<Map<String, Object>> mTempList;
    public Map<String, Object> mMap;
    public static final int SLIDE_STOP = 0, SLIDE_START = 1, SLIDE_SCROLL = 2;


    public static final int MN_COUNT = 8;
    public int mCount = MN_COUNT;

    public int mMinutes = 0;
    public int mSecond = 0;

    public PlayBackByTimeModel() {
        mList = new ArrayList<Map<String, Object>>();
    }

    public void setData(char[][] datas) {
        if (mList != null)
            mList.clear();
        mDatas = datas;
        // With the default of 60 this gives 24 rows of 6 slots, and a list of 4 + 24 + 4 = 32 maps
        // when mCount is 8; datas needs at least count * acount rows.
        int count = (DAY_MINUTES / mTimeUnit);
        int acount = mTimeUnit / MIN_UNIT;
        for (int i = 0; i < mCount / 2; i++) {
            mMap = new HashMap<String, Object>();
            mList.add(mMap);
        }
        for (int i = 0; i < count; i++) {
            String time = TimeUtils.formatTimes((i * mTimeUnit) * 60);
            System.out.println("time:" + time);
            char[][] data = new char[acount][];
            mMap = new HashMap<String, Object>();
            
            for (int k = 0; k < acount; k++) {
            	// Bucket i takes slots i*acount up to i*acount+acount-1, e.g. rows 12 to 17 when i
            	// is 2; the row arrays are shared with datas, not copied.
            	data[k] = datas[i * acount + k];
            }
            mMap.put("data", data);
            mMap.put("time", time);
            mList.add(mMap);
        }
        for (int i = 0; i < mCount / 2; i++) {
            mMap = new HashMap<String, Object>();
            mList.add(mMap);
        }
    }
    
    private int mTotalTime;

	public int getTotalTime() {
		return mTotalTime;
	}

	public void setTotalTime(int mTotalTime) {
		this.mTotalTime = mTotalTime;
	}

    public char[][] getData() {
        return mDatas;
    }

    public void clearData() {
        mList.clear();
    }

    public void changeInterval(int interval) {
        mTimeUnit = interval;
        mList.clear();
        setData(mDatas);
    }

    public Calendar mCalendar;

    /**
     * Position in seconds, e.g. 2 minutes 5 seconds gives 125.
     */
    public int getTimes() {
        return mMinutes * 60 + mSecond;
    }

    public char[][] getDataNoRecord() {
        // Every cell of the returned 144 by 5 grid is zero, with one row per slot.
        char[][] DataNoRecord = new char[144][5];
        for (int i = 0; i < DataNoRecord.length; i++) {
            for (int j = 0; j < DataNoRecord[i].length; j++) {
                DataNoRecord[i][j] = 0;
            }
        }

        return DataNoRecord;
    }
}
