/*
 * Marks certain cameras as ones whose image should not be dewarped, and remembers them by serial
 * number. A fixed static table of hardware and build-date prefix pairs identifies such devices.
 * checkDontDewarpDevice tests a device against that table and, on a match, adds its serial to a
 * list that is mirrored to a JSON array file in the app's private files directory. init must run
 * first, since it sets the file path and loads the serials already saved. isDontDewarp then
 * answers from the in-memory list, and getInstance lazily creates the single shared instance.
 */
package com.mobile.myeye.data.fisheye;

import android.content.Context;

import com.mobile.myeye.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public class SpecialFunction {
    private static SpecialFunction mInstance;
    private String mDontDewarpPath = null;
    /**
     * Each entry pairs a hardware-name prefix with a build-date prefix. One hardware name can
     * appear several times, once per date, and a device matches only when both of its strings
     * match the same entry.
     */
    static List<DontDewarpDeviceInfo> mDontDewarpDeviceHardware = new ArrayList<DontDewarpDeviceInfo>();

    static {
        mDontDewarpDeviceHardware.add(new DontDewarpDeviceInfo("HI3518E_RA50H10L", "2017-02-15"));
        mDontDewarpDeviceHardware.add(new DontDewarpDeviceInfo("HI3518E_RA53H13", "2017-01-03"));
        mDontDewarpDeviceHardware.add(new DontDewarpDeviceInfo("HI3518EV200_RC50H20", "2017-03-02"));
        mDontDewarpDeviceHardware.add(new DontDewarpDeviceInfo("HI3518EV200_RC50H20", "2016-12-23"));
        mDontDewarpDeviceHardware.add(new DontDewarpDeviceInfo("HI3518EV200_RC50H20", "2016-11-26"));
        mDontDewarpDeviceHardware.add(new DontDewarpDeviceInfo("HI3518E_50H10L", "2016-12-14"));
        mDontDewarpDeviceHardware.add(new DontDewarpDeviceInfo("HI3518E_53H13", "2017-01-12"));
    }

    private SpecialFunction() {
    }

    public static SpecialFunction getInstance() {
        if (mInstance == null) {
            mInstance = new SpecialFunction();
        }
        return mInstance;
    }


    public void init(Context context) {
        // The path comes from the application context's private files directory. Until init runs,
        // mDontDewarpPath stays null, so load and save have no file to use.
        mDontDewarpPath = context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "special_dontdewarp";
        load();
    }

    private List<String> mDontDewarpDevSNList = new ArrayList<>() ;

    private void load() {
        try {
            // A missing file or text that is not a JSON array lands in the empty catch. The list
            // is then left as it was, which is empty on a first run.
            String jsonString = new String(new FileUtils().readSDFile(mDontDewarpPath));
            JSONArray devSNJsonArr = new JSONArray(jsonString);
            for (int i = 0; i < devSNJsonArr.length(); i++) {
                String sn = devSNJsonArr.getString(i);
                mDontDewarpDevSNList.add(sn);
            }
        } catch (Exception e) {

        }
    }

    private void save() {
        try {
            JSONArray devSNJsonArr = new JSONArray();
            Iterator<String> itr = mDontDewarpDevSNList.iterator();

            while (itr.hasNext()) {
                String sn = itr.next();
                devSNJsonArr.put(sn);
            }
            // The whole list is rewritten on every save. A failed write is ignored, so the
            // in-memory list can hold serials that the file lacks.
            new FileUtils().writeSDFile(mDontDewarpPath, devSNJsonArr.toString());
        } catch (Exception e) {

        }
    }

    public boolean isDontDewarpDevice(String hardware, String buildTime) {
        Iterator<DontDewarpDeviceInfo> itr = mDontDewarpDeviceHardware.iterator();
        while (itr.hasNext()) {
            DontDewarpDeviceInfo dontDewarpDeviceInfo = itr.next();
            // Both tests are prefix matches. A hardware string that starts with a table name
            // matches only if the build time also starts with that same entry's date. The same
            // hardware with another entry's date does not match.
            if (hardware.startsWith(dontDewarpDeviceInfo.hardware) && buildTime.startsWith(dontDewarpDeviceInfo.buildDate)) {
                return true;
            }
        }
        return false;
    }

    public void putDontDewarpDeviceSN(String sn) {
        // A serial already in the list is ignored, so the file is rewritten only when the list
        // actually grows.
        if (!mDontDewarpDevSNList.contains(sn)) {
            mDontDewarpDevSNList.add(sn);
            save();
        }
    }

    public void checkDontDewarpDevice(String hardware, String buildTime, String sn) {
        boolean isDontDewarpDevice = isDontDewarpDevice(hardware, buildTime);
        if (isDontDewarpDevice) {
            putDontDewarpDeviceSN(sn);
        }
    }

    /**
     * Answers only from memory, so it reflects saved serials only after init has loaded them.
     */
    public boolean isDontDewarp(String sn) {
        return mDontDewarpDevSNList.contains(sn);
    }

    static class DontDewarpDeviceInfo {
        String hardware;
        String buildDate;

        private DontDewarpDeviceInfo(String hardware, String buildDate) {
            this.hardware = hardware;
            this.buildDate = buildDate;
        }
    }
}
