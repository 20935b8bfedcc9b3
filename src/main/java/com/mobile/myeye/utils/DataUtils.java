/*
 * Builds file names for saving recordings from device file records (H264_DVR_FILE_DATA) and search
 * records (H264_DVR_FINDINFO), with an optional device-name prefix. The small getters pull stream
 * type, order number and file type out of the record's file name through FileDataUtils.
 */
package com.mobile.myeye.utils;

import com.basic.G;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.mobile.utils.XUtils;

public class DataUtils {
    /**
     * 获取流的类型（主辅码流）
     */
    public static int getStreamType(H264_DVR_FILE_DATA data) {
        // A null record yields 0 here, as in the two getters below.
        if (data == null) {
            return 0;
        }
        return FileDataUtils.getStreamType(G.ToString(data.st_2_fileName));
    }

    public static int getOrderNum(H264_DVR_FILE_DATA data, int code) {
        if (data == null) {
            return 0;
        }
        return FileDataUtils.getOrderNum(G.ToString(data.st_2_fileName), code);
    }

    public static int getFileType(H264_DVR_FILE_DATA data) {
        if (data == null) {
            return 0;
        }
        return FileDataUtils.getIntFileType(G.ToString(data.st_2_fileName));
    }


    /**
     * Always builds the flag-0 (.mp4) name from data and bTemp.
     */
    public static String getDownloadFileNameByData(String fullPath, H264_DVR_FILE_DATA data, int tfcardDownloadFlag, boolean bTemp) {
        return getDownloadFileNameByData(data, 0, bTemp);
    }

    /**
     * 根据文件信息获取用于保存的文件名
     *
     * @param data              下载文件
     * @param tfcardDownloadFlag 0：.mp4 / 1：云存储文件 / 2：.fvideo
     * @param bTemp             是否临时文件
     */
    public static String getDownloadFileNameByData(H264_DVR_FILE_DATA data, int tfcardDownloadFlag, boolean bTemp) {
        // The name starts with the begin and end times. Flag 0 adds "_<stream type>" and ".mp4",
        // and flag 2 does the same with ".fvideo". Flag 1 adds "_" then the order number and
        // channel with no separator and no extension. For example, stream type 1 with bTemp true
        // gives "<begin>_<end>_1_thumb.mp4". Any other flag leaves just "<begin>_<end>", and a
        // null record gives an empty string.
        StringBuffer s = new StringBuffer();

        if (data != null) {
            s.append(data.st_3_beginTime.getTime(0));
            s.append("_");
            s.append(data.st_4_endTime.getTime(0));


            if (tfcardDownloadFlag == 1) {
                s.append("_");
                s.append(getOrderNum(data, 1));
                s.append(data.st_0_ch);
                if (bTemp) {
                    s.append("_thumb");
                }
            } else if (tfcardDownloadFlag == 0) {
                s.append("_");
                s.append(getStreamType(data));
                if (bTemp) {
                    s.append("_thumb");
                }
                s.append(".mp4");
            } else if (tfcardDownloadFlag == 2) {
                s.append("_");
                s.append(getStreamType(data));
                if (bTemp) {
                    s.append("_thumb");
                }
                s.append(".fvideo");
            }
        }
        return s.toString();
    }

    /**
     * 根据文件信息获取用于保存的文件名
     */
    public static String getDownloadFileNameByData(H264_DVR_FILE_DATA data, String devName, boolean bTemp) {
        // A non-empty devName is joined with an underscore in front of the flag-0 .mp4 name.
        if (XUtils.notEmpty(devName)) {
            return devName + "_" + getDownloadFileNameByData(data, 0, bTemp);
        } else {
            return getDownloadFileNameByData(data, 0, bTemp);
        }
    }

    /**
     * 根据文件信息获取用于保存的文件名
     */
    public static String getDownloadFileNameByInfo(H264_DVR_FINDINFO data) {
        StringBuffer s = new StringBuffer();

        // The layout is start year, month, day, hour, minute and second, then a dash, then end
        // hour, minute and second and ".mp4". The end date is left out, and every field after the
        // year goes through XUtils.addZero. A null record returns an empty string.
        if (data != null) {
            s.append(data.st_2_startTime.st_0_dwYear);
            s.append(XUtils.addZero(data.st_2_startTime.st_1_dwMonth));
            s.append(XUtils.addZero(data.st_2_startTime.st_2_dwDay));
            s.append(XUtils.addZero(data.st_2_startTime.st_3_dwHour));
            s.append(XUtils.addZero(data.st_2_startTime.st_4_dwMinute));
            s.append(XUtils.addZero(data.st_2_startTime.st_5_dwSecond));

            s.append("-");
            s.append(XUtils.addZero(data.st_3_endTime.st_3_dwHour));
            s.append(XUtils.addZero(data.st_3_endTime.st_4_dwMinute));
            s.append(XUtils.addZero(data.st_3_endTime.st_5_dwSecond));
            s.append(".mp4");
        }
        return s.toString();
    }

    /**
     * 根据文件信息获取用于保存的文件名
     */
    public static String getDownloadFileNameByInfo(H264_DVR_FINDINFO data, String devName) {
        if (XUtils.notEmpty(devName)) {
            return devName + "_" + getDownloadFileNameByInfo(data);
        } else {
            return getDownloadFileNameByInfo(data);
        }
    }

}
