/*
 * Builds the device settings menu for the device and channel held in DataCenter, then reshapes it
 * as capability replies arrive. Each row is a map whose label is shown and whose activity class is
 * launched on tap, with the device serial and channel passed as extras. After the fixed rows are
 * added, one chain of requests runs: SystemFunction config, then Camera.Param config, then the
 * face-recognition command, then device attribute 4. Each request is sent from the handler of the
 * previous reply. Rows are found, inserted and removed by comparing translated labels, so inserts
 * land relative to rows such as the alarm row.
 */
package com.mobile.myeye.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.HandleConfigData;
import com.lib.bean.SystemFunctionBean;
import com.lib.sdk.struct.H264_DVR_DEVICEINFO;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.R;
import com.mobile.myeye.activity.NetWorkConfigActivity;
import com.mobile.myeye.activity.RemotePlayActivity;
import com.mobile.myeye.base.BaseActivity;
import com.mobile.myeye.setting.faceentry.FaceEntryListActivity;
import com.mobile.myeye.setting.humandetect.view.HumanDetectActivity;
import com.ui.base.APP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DevSettingActivity extends BaseActivity {
	private ListView Devset_list;
	private SimpleAdapter mAdapter;
	/**
	 * Backing list for mAdapter; every entry holds "MoreId" (the label bound to R.id.text) and
	 * "Class" (the activity to open). Each change must be followed by
	 * mAdapter.notifyDataSetChanged() for the list to redraw.
	 */
	private ArrayList<Map<String, Object>> mlistItem = null;
	private ImageView back_btn;
	private TextView mTvCurrentChn;


	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dev_setting);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		mTvCurrentChn = (TextView) findViewById(R.id.tv_current_channel);				
		// The channel is shown one-based, so nOptChannel 0 displays as 1.
		mTvCurrentChn.setText(FunSDK.TS("current_channel_num") + ":" + 
				(DataCenter.Instance().nOptChannel+1));

		mlistItem = new ArrayList<Map<String, Object>>();
		mAdapter = new SimpleAdapter(this, mlistItem, R.layout.more_list_items,
				new String[] { "MoreId" }, new int[] { R.id.text });
		Devset_list = (ListView) this.findViewById(R.id.DevSet_List);
		AddItem(FunSDK.TS("Configure_Encoding"), DevEncodeSettingActivity.class);
		AddItem(FunSDK.TS("Configure_Video"), DevVideoSettingActivity.class);
		AddItem(FunSDK.TS("Configure_Alarm"), DevAlarmSettingActivity.class);
		AddItem(FunSDK.TS("Configure_Memory"), DevMemorySettingActivity.class);	
		AddItem(FunSDK.TS("Peripherals_Management"), WirelessModulesActivity.class);
		AddItem(FunSDK.TS("Modify_pwd"), DevModifyPwd.class);	
		// The remote playback row is skipped only when the launching intent's flags equal exactly
		// 1.
		if (	getIntent().getFlags()!=1)
		{
			AddItem(FunSDK.TS("VideoRemote"), RemotePlayActivity.class);				
		}
		AddItem(FunSDK.TS("Download"), DevDownloadActivity.class);	
		AddItem(FunSDK.TS("About_XMEye"), DevAboutActivity.class);
	

		Devset_list.setAdapter(mAdapter);
		Devset_list.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									int position, long id) {
				Intent intent = new Intent();
				// The cast holds because AddItem and every insert in OnFunSDKResult store HashMap
				// instances.
				HashMap<String, Object> map = (HashMap<String, Object>) mlistItem.get(position);
				if (map == null) {
					return;
				}
				Class<?> cls = (Class<?>) map.get("Class");
				if (cls == null) {
					return;
				}
				// The target screen gets the serial and the zero-based channel from DataCenter,
				// not from the row itself.
				intent.putExtra("devSn", DataCenter.Instance().strOptDevID);
				intent.putExtra("channel", DataCenter.Instance().nOptChannel);
				intent.setClass(DevSettingActivity.this, cls);
				startActivity(intent);
			}
		});

		APP.SetCurActive(this);
		// The progress indicator stays up until the first 5128 reply, which hides it whether or
		// not that read succeeded.
		APP.ShowProgess(FunSDK.TS("LOADING"));
		// Starts the request chain; the SystemFunction reply comes back through OnFunSDKResult
		// under 5128 with the config name in msgContent.str.
		FunSDK.DevGetConfigByJson(GetId(),
				DataCenter.Instance().strOptDevID, "SystemFunction",
				4096, -1, 5000, 100);
	}

	/**
	 * Appends a row at the end, so the order of these calls sets the initial display order.
	 */
	void AddItem(String name, Class<?> cls) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("MoreId", name);
		map.put("Class", cls);
		mlistItem.add(map);
	}

	@Override
	public void OnClicked(int id) {
		if (id == R.id.back_btn) {
			finish();
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		switch (msg.what) {
			case 5109: {
				// arg3 of 4 matches the attribute number requested by DevGetAttr in case 5131, the
				// last link of the chain.
				if (msgContent.arg3 == 4) {
					if (msg.arg1 < 0) {
						// 更新设备工作状态信息失败. 没有权限或者其有数据错误
						return 0;
					}
					H264_DVR_DEVICEINFO dev = new H264_DVR_DEVICEINFO();
					// Decodes the raw reply bytes into the device info struct and caches it in
					// DataCenter under the device id from msgContent.str.
					G.BytesToObj(dev, msgContent.pData);
					DataCenter.Instance().UpdateDeviceInfo(msgContent.str, dev, msg.arg2);
					// For device type 2, an audio volume row is inserted just before the first
					// alarm row, pushing the alarm row down one; the break stops after that first
					// match.
					if (dev.st_16_deviceTye == 2) {
						for (int i = 0; i < mlistItem.size(); ++i) {
							if (mlistItem.get(i).get("MoreId").equals(FunSDK.TS("Configure_Alarm"))) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("MoreId", FunSDK.TS("Set_Dev_Audio_Volume"));
								map.put("Class", DevAudioVolumeSettingActivity.class);
								mlistItem.add(i, map);
								mAdapter.notifyDataSetChanged();
								break;
							}
						}
					}
				}
			}
			break;
			case 5128:
				APP.HideProgess();
				// The next request is sent before arg1 is checked, so a failed SystemFunction or
				// Camera.Param read still moves the chain on to the next step.
				if (msgContent.str.equals("SystemFunction")) {
					FunSDK.DevGetConfigByJson(GetId(),
							DataCenter.Instance().strOptDevID, "Camera.Param",
							4096, -1, 5000, 100);
				} else if (msgContent.str.equals("Camera.Param")) {
					//获取人脸自定义命令
					FunSDK.DevCmdGeneral(GetId(), DataCenter.Instance().strOptDevID, 1362,
							"ChannelSystemFunction@SupportFaceRecognition", 4096, -1, null, 5000, 0);
				}
				if(msg.arg1<0)
					return 0;
				if (msgContent.pData != null && msgContent.pData.length > 0) {
					if (msgContent.str.equals("SystemFunction")) {
						HandleConfigData<SystemFunctionBean> handleconfigdata = new HandleConfigData<>();
						if (handleconfigdata.getDataObj(G.ToString(msgContent.pData), SystemFunctionBean.class)) {
							SystemFunctionBean bean = handleconfigdata.getObj();
							for (int i = 0; i < mlistItem.size(); ++i) {
								// The encoding row is removed only when OtherFunction explicitly
								// contains SupportDigitalEncode and the parsed bean has it false;
								// if the key is absent, the row stays.
								if (mlistItem.get(i).get("MoreId").equals(FunSDK.TS("Configure_Encoding"))) {
									JSONObject json = null;
									try {
										json = new JSONObject(G.ToString(msgContent.pData)).getJSONObject("SystemFunction").getJSONObject("OtherFunction");
										if (json != null && json.has("SupportDigitalEncode")) {
											if (!bean.OtherFunction.SupportDigitalEncode) {
												mlistItem.remove(i);
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								if (mlistItem.get(i).get("MoreId").equals(FunSDK.TS("Configure_Alarm"))) {
									// j keeps the inserted rows in order after the alarm row. For
									// example, on a non-fisheye device supporting human detection
									// and digital IP setting, an alarm row at i gives the image
									// row at i+1, human detection at i+2 and network at i+3.
									int j = 1;
									if (!DataCenter.Instance().isFishEye(this)) {
										//其他设备配置图像
										HashMap<String, Object> map = new HashMap<String, Object>();
										map.put("MoreId", FunSDK.TS("Configure_Image"));
										map.put("Class", DevImageSettingActivity.class);
										mlistItem.add(i + j, map);
										j++;
									}
									//人体检测
									if (bean.AlarmFunction.PEAInHumanPed || DataCenter.Instance().isSupportPeaInHumanPed()) {
										HashMap<String, Object> map = new HashMap<>();
										map.put("MoreId", FunSDK.TS("Human_detection"));
										map.put("Class", HumanDetectActivity.class);
										mlistItem.add(i + j, map);
										j++;
									}
									//网络设置
									if(bean.OtherFunction.SupportSetDigIP && DataCenter.Instance().getLoginAttribute().getLoginType() != 3){
										HashMap<String, Object> map = new HashMap<String, Object>();
										map.put("MoreId", FunSDK.TS("network_set"));
										map.put("Class", NetWorkConfigActivity.class);
										mlistItem.add(i + j, map);
									}
								}
							}
							mAdapter.notifyDataSetChanged();
						}
					}

					if (msgContent.str.equals("Camera.Param")) {
						//图像配置
						if (!HandleConfigData.getDataRet(G.ToString(msgContent.pData))) {
							for (int i = 0; i < mlistItem.size(); ++i) {
								if (mlistItem.get(i).get("MoreId").equals(FunSDK.TS("Configure_Image"))) {
									mlistItem.remove(i);
								}
							}
							mAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 5131:
				//人脸导入的设置
				FunSDK.DevGetAttr(GetId(), DataCenter.Instance().strOptDevID, 4, -1, -1, 0, 0);
				if(msg.arg1 < 0){
					return 0;
				}
				if(msgContent.pData != null && msgContent.pData.length > 0 && msgContent.str.equals("ChannelSystemFunction@SupportFaceRecognition")){
					try{
						JSONObject json = new JSONObject(G.ToString(msgContent.pData));
						if(json.has("ChannelSystemFunction@SupportFaceRecognition")){
							// The reply holds an array indexed by channel; an entry of 1 at
							// nOptChannel inserts the face import row before the alarm row.
							int supportFace = ((Integer) json.optJSONArray("ChannelSystemFunction@SupportFaceRecognition").get(DataCenter.Instance().nOptChannel)).intValue();
							if(supportFace == 1){
								for (int i = 0; i < mlistItem.size(); ++i) {
									if (mlistItem.get(i).get("MoreId").equals(FunSDK.TS("Configure_Alarm"))) {
										//人脸导入
										HashMap<String, Object> map = new HashMap<String, Object>();
										map.put("MoreId", FunSDK.TS("import_Face_Image"));
										map.put("Class", FaceEntryListActivity.class);
										mlistItem.add(i,map);
										mAdapter.notifyDataSetChanged();
										break;
									}
								}
							}
						}
					}catch (JSONException e){
						e.printStackTrace();
					}
				}
			default:
				break;
		}
		return 0;
	}

}
