/*
 * Shows the selected device's storage capacity and its overwrite-when-full setting. It also offers
 * a hidden way to send the device's storage header data as feedback. On create it registers a
 * read-only "StorageInfo" config and a readable and writable "General.General" config, calls
 * GetConfig, and requests "GetStorageHeadData"; that reply is written to a per-device zip file.
 * The JSON updateUI sums partition sizes into the total and remaining labels and maps the
 * overwrite value onto a check view. setValues maps the check state back into generalJSON. Four
 * quick taps on the feedback row show or hide the button that forwards the zip to
 * FeedbackActivity.
 */
package com.mobile.myeye.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.basic.G;
import com.lib.ECONFIG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDK_CONFIG_NORMAL;
import com.lib.sdk.struct.SDK_DriverInformation;
import com.lib.sdk.struct.SDK_StorageDeviceInformationAll;
import com.mobile.bean.DEV_GeneralBoth_JSON;
import com.mobile.bean.DEV_Partition_JSON;
import com.mobile.bean.DEV_StorageInfo_JSON;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.R;
import com.mobile.myeye.activity.FeedbackActivity;
import com.mobile.myeye.utils.FileUtils;
import com.mobile.myeye.utils.MyUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DevMemorySettingActivity extends Dev2ConfigBase
{
	/**
	 * Struct-based counterparts of the two JSON configs, read only by updateUI(int, boolean) when
	 * it is called with ECONFIG ids.
	 */
	private SDK_StorageDeviceInformationAll sdInfo= new SDK_StorageDeviceInformationAll();
	private SDK_CONFIG_NORMAL sdNormal = new SDK_CONFIG_NORMAL();
	private ConfigParam sdConfig,sdNormalConfig;
	DEV_StorageInfo_JSON storageInfoJSON = new DEV_StorageInfo_JSON() ;
	DEV_GeneralBoth_JSON generalJSON = new DEV_GeneralBoth_JSON();

	/**
	 * Passed to ConfigParam as the holder for StorageInfo items; updateUI replaces the reference
	 * with whatever object the reply delivers.
	 */
	List<DEV_StorageInfo_JSON> list = new ArrayList<DEV_StorageInfo_JSON>();

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_dev_memory_setting);
		SetTitle(FunSDK.TS("Configure_Memory"));

		sdConfig = new ConfigParam("StorageInfo", storageInfoJSON,list);
		sdConfig.chnnel = -1;
		AddGetCfg(sdConfig);


		sdNormalConfig = new ConfigParam("General.General", generalJSON,null);
		sdNormalConfig.chnnel = -1;
		// Only the General config is registered for setting, so StorageInfo is read but never
		// written back.
		AddGetAndSetCfg(sdNormalConfig);

		InitImageCheck(R.id.iv_dev_memory_is_cover);
		GetConfig();

		findViewById(R.id.iv_dev_video_setting_back_btn).setOnClickListener(
				this);
		findViewById(R.id.iv_dev_video_setting_save_btn).setOnClickListener(
				this);
		findViewById(R.id.iv_dev_memory_is_cover).setOnClickListener(this);
		findViewById(R.id.rl_feedback).setOnClickListener(this);
		findViewById(R.id.btn_feedback).setOnClickListener(this);

		// The reply comes back through OnFunSDKResult as message 5131, and is recognised by the
		// same "GetStorageHeadData" string.
		FunSDK.DevCmdGeneral(GetId(), DataCenter.Instance().strOptDevID, 2350, "GetStorageHeadData", -1, 5000, null, 0, 0);

	}

	private int mPressCount;
	private long mPressTime;
	/**
	 * Built once when the activity is constructed, from the device id current at that moment.
	 */
	private String mFilePath = MyEyeApplication.DEFAULT_PATH + DataCenter.Instance().strOptDevID + ".zip";
	/**
	 * Stays false until OnFunSDKResult writes the header data to mFilePath, which is why the
	 * feedback button checks it as well as the file's existence.
	 */
	private boolean mSaveDataSuccess;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.rl_feedback:
			// A tap more than 3000 ms after mPressTime restarts the count at 1. Taps 2 to 4 must
			// all land within 3 s of that first tap, since mPressTime is not updated in between.
			// Example: taps at 0, 1, 2 and 2.5 s reach a count of 4.
			if (System.currentTimeMillis() - mPressTime > 3000) {
				mPressTime = System.currentTimeMillis();
				mPressCount = 1;
			} else {
				mPressCount++;
				if (mPressCount == 4 ) {
					if (findViewById(R.id.btn_feedback).getVisibility() == View.VISIBLE) {
						findViewById(R.id.btn_feedback).setVisibility(View.GONE);
					} else {
						findViewById(R.id.btn_feedback).setVisibility(View.VISIBLE);
					}
					// Resetting the count and refreshing the time after a toggle means the next
					// four-tap sequence must start over.
					mPressCount = 0;
					mPressTime = System.currentTimeMillis();
				}
			}
			break;
		case R.id.btn_feedback:
			File file = new File(mFilePath);
			if (mSaveDataSuccess && file.exists()) {
				Intent intent = new Intent(this, FeedbackActivity.class);
				intent.putExtra("isStorageHeadData", true);
				intent.putExtra("filePath", mFilePath);
				startActivity(intent);
			} else {
				Toast.makeText(this, FunSDK.TS("Not_support"), Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	public void updateUI(boolean bSuccess, String jsonName, Object objData) {
		System.out.println("key--->"+jsonName);
		if(jsonName.equals("StorageInfo")) 
		{
			// The list is replaced before bSuccess is checked, so a failed reply still overwrites
			// the field.
			list=(List<DEV_StorageInfo_JSON>) objData;
			if(bSuccess)
			{
				int size=list.size();
				int totalSpace=0;
				int remainSpace=0;
				for(int i=0;i<size;i++) 
				{
					for (DEV_Partition_JSON tmp : list.get(i)
							.getPartition()) {
						// Sizes arrive as strings and are converted with G.string16ToInt. They are
						// summed over every partition of every storage entry before being
						// formatted by MyUtils.getFileSizeByMB.
						totalSpace+=G.string16ToInt(tmp.getTotalSpace());
						remainSpace+=G.string16ToInt(tmp.getRemainSpace());
					}
				}

				SetValue(R.id.tv_dev_memory_total, MyUtils.getFileSizeByMB(totalSpace));
				SetValue(R.id.tv_dev_memory_remain, MyUtils.getFileSizeByMB(remainSpace));
			}
		}
		else if(jsonName.equals("General.General")) //Handle Response Data
		{

			generalJSON = (DEV_GeneralBoth_JSON)objData;
			System.out.println("generalJSON--->"+generalJSON.getOverWrite());
			if(bSuccess) 
			{
				
				// Two value formats are accepted, "0"/"1" and "StopRecord"/"OverWrite". "0" and
				// "StopRecord" give an unchecked state (0), and the others give 1. Any other
				// string leaves the check view unchanged.
				if (generalJSON.getOverWrite().equals("0") || generalJSON.getOverWrite().equals("1"))
				{
					SetValue(R.id.iv_dev_memory_is_cover, generalJSON
						.getOverWrite().equals("0") ? 0 : 1);
				}
				if (generalJSON.getOverWrite().equals("StopRecord") ||generalJSON.getOverWrite().equals("OverWrite"))
				{
					SetValue(R.id.iv_dev_memory_is_cover, generalJSON.getOverWrite().equals("StopRecord")? 0 : 1);
				}
			}
			else
			{
				// When bSuccess is false, the overwrite row is hidden instead of showing an
				// unknown state.
				findViewById(R.id.rl_dev_memory_is_cover)
				.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		switch (msg.what) {
		case 5131: {
			if (msg.what == 5131) {
				// Check Data Source
				if (msgContent.str.equals("GetStorageHeadData") && msg.arg1 >= 0
						&& msgContent.pData != null && msgContent.pData.length > 0) {
					// Only a non-negative result with a non-empty payload is saved. The success
					// flag then comes from FileUtils.byteToFile.
					mSaveDataSuccess = FileUtils.byteToFile(msgContent.pData, mFilePath);
				}
			}
			break;
		}
		}
		return super.OnFunSDKResult(msg, msgContent);
	}

	@Override
	public void updateUI(int id, boolean bIsSetting) {
		if (id == ECONFIG.DISK_INFO) {
			if(bIsSetting){
				// The disk count is the smaller of the reported disk number and the array length.
				// For example, 2 reported disks in an 8-slot array loop twice.
				int nDiskCount = sdInfo.st_1_vStorageDeviceInfoAll.length >= sdInfo.st_0_iDiskNumber ? sdInfo.st_0_iDiskNumber:sdInfo.st_1_vStorageDeviceInfoAll.length;
				int totalSpace=0;
				int remainSpace=0;
				for (int j = 0; j < nDiskCount; j++)
				{

					for (SDK_DriverInformation tmp : sdInfo.st_1_vStorageDeviceInfoAll[j].st_2_diPartitions) {
						totalSpace+=tmp.st_03_uiTotalSpace;
						remainSpace+=tmp.st_04_uiRemainSpace;
					}
				}  
				SetValue(R.id.tv_dev_memory_total, MyUtils.getFileSizeByMB(totalSpace));
				SetValue(R.id.tv_dev_memory_remain, MyUtils.getFileSizeByMB(remainSpace));
			}
		} else if (id == ECONFIG.SYSNORMAL) {
			if (bIsSetting) {
				// The struct's overwrite field is used directly as the check state.
				SetValue(R.id.iv_dev_memory_is_cover, sdNormal.st_02_iOverWrite);
			} else {
				findViewById(R.id.rl_dev_memory_is_cover)
						.setVisibility(View.GONE);
			}

		}
	}

	@Override
	public void updateUI(String jsonName, String json) {

	}

	@Override
	public int setValues() {
		// A check value of 0 is stored as "StopRecord", and any other value as "OverWrite".
		generalJSON.setOverWrite(GetIntValue(R.id.iv_dev_memory_is_cover)==0?"StopRecord":"OverWrite");
		//Set OverWrite Data

		return 0;
	}

}
