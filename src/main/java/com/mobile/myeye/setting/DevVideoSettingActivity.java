/*
 * Shows and edits the recording settings of the selected channel for the main stream (Record) and
 * the extra stream (ExtRecord). MyOnCreate registers three configs with the Dev2ConfigBase parent:
 * SupportExtRecord as read-only with channel -1, and the two record configs for both read and
 * write. GetConfig then starts the reads, and each reply returns through updateUI(boolean, String,
 * Object). The SupportExtRecord ability decides which streams the stream spinner offers and which
 * record configs stay registered. The stream spinner chooses which record object the sliders and
 * mode spinner edit. Picking a stream applies the last chosen mode to it and sets the other stream
 * to ClosedRecord.
 */
package com.mobile.myeye.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.bean.DEV_RecordJSON_JSON;
import com.mobile.bean.DEV_SupportExtRecordJSON_JSON;
import com.mobile.myeye.R;

public class DevVideoSettingActivity extends Dev2ConfigBase 
									implements View.OnTouchListener,
									AdapterView.OnItemSelectedListener{
	private ConfigParam subCfgParam;
	private ConfigParam mainCfgParam;
	private ConfigParam abilityCfgParam;
	private ConfigParam cloudConfig;
	/**
	 * Values for the stream spinner; StreamType starts at MainStream (0) until that spinner
	 * reports otherwise.
	 */
	private final int MainStream=0,SubStream=1;
	private int StreamType;
	private String _TAG=DevVideoSettingActivity.class.getSimpleName();
	private DEV_RecordJSON_JSON recordJSON=new DEV_RecordJSON_JSON(),
	exRecordJSON=new DEV_RecordJSON_JSON();
	/**
	 * Indexed by the record mode spinner position, whose entries are registered with values 0, 1
	 * and 2 in this same order.
	 */
	private	String mRecordModes[] = new String[] {
			"ManualRecord",//手动，始终录像
			"ClosedRecord",//关闭，禁止录像
			"ConfigRecord" //配置，按计划录像
	};
	private DEV_SupportExtRecordJSON_JSON supExRecodeJSON=new DEV_SupportExtRecordJSON_JSON();
	/**
	 * _isGet stays true until the first Record or ExtRecord reply, so spinner callbacks fired
	 * while the screen fills do not overwrite the loaded objects. recordLoaded is set once a record read
	 * succeeds.
	 */
	private	boolean _isGet=true,recordLoaded;
	/**
	 * Last position picked on the mode spinner, reapplied whenever the stream changes.
	 */
	private int recordtype;
	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_dev_video_setting);
		SetTitle("Configure_Video");
		
		// Channel -1 is set only on the ability read; the two record configs keep the default
		// channel.
		abilityCfgParam=new ConfigParam("SupportExtRecord",supExRecodeJSON,null);
		abilityCfgParam.chnnel=-1;
		AddGetCfg(abilityCfgParam);
		mainCfgParam=new ConfigParam("Record",recordJSON,null);
		AddGetAndSetCfg(mainCfgParam);
		subCfgParam=new ConfigParam("ExtRecord",exRecordJSON,null);
		AddGetAndSetCfg(subCfgParam);
	
		InitSpinnerText(R.id.sp_dev_video_setting_clouding,
				new String[] { FunSDK.TS("Not_save"), FunSDK.TS("Alarm_time_main"),
						FunSDK.TS("Alarm_time_sub"),FunSDK.TS("Main_stream") ,FunSDK.TS("Sub_stream")},null);
		
		InitSpinnerText(R.id.sp_record_mode,
				new String[] { FunSDK.TS("Func_Record_Always"),
				FunSDK.TS("Func_Record_Never"),
				FunSDK.TS("Func_Record_Link") },new int[]{0,1,2});
		
		((Spinner)findViewById(R.id.sp_dev_video_setting_recording)).setOnItemSelectedListener(this);
		((Spinner)findViewById(R.id.sp_record_mode)).setOnItemSelectedListener(this);
		// Starts the registered reads; results arrive in updateUI(boolean, String, Object).
		GetConfig();
		
	}

	@Override
	public int setValues() {
		return 0;
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			switch (v.getId()) {
			}
			break;
		case MotionEvent.ACTION_MOVE:

			break;
		case MotionEvent.ACTION_UP:

			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void updateUI(int id, boolean isChecked) {
	}

	@Override
	public void updateUI(String name, String value) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		System.out.println("onItemSelected--->" + pos+";MainStream:"+MainStream+";SubStream:"+SubStream);
		if (parent.getId() == R.id.sp_dev_video_setting_recording) {
			// Switches on the spinner's mapped value, not on pos, so a lone sub-stream entry
			// registered with value SubStream still lands in the SubStream case.
			switch (GetIntValue(R.id.sp_dev_video_setting_recording)) {
				case MainStream:
					StreamType=MainStream;
					// Example: switching to the main stream with recordtype 2 shows the main
					// stream's times, writes ClosedRecord to ExtRecord and writes ConfigRecord to
					// Record. Nothing is written before a record read has succeeded.
					if(recordLoaded){
						timeValue(recordJSON.getPreRecord(), recordJSON.getPacketLength());
						setRecordMode(1, exRecordJSON);
						setRecordMode(recordtype, recordJSON);
					}
					break;
				case SubStream:
					StreamType=SubStream;
					if(recordLoaded){
						timeValue(
								exRecordJSON.getPreRecord(),
								exRecordJSON.getPacketLength());
						setRecordMode(1, recordJSON);
						setRecordMode(recordtype, exRecordJSON);
					}
					break;
			}
		} else if (parent.getId() == R.id.sp_record_mode) {
			recordtype=pos;
			setRecordMode(pos, StreamType==MainStream?recordJSON:exRecordJSON);
		}
	}

	private void setRecordMode(int type,DEV_RecordJSON_JSON cfg){
		// A null config or a pending first read leaves the object untouched.
		if(cfg==null || _isGet){
			return;
		}
		cfg.setRecordMode(mRecordModes[type]);
		// Without a mask table, only the mode string changes.
		if(cfg.getMask()==null){
			return;
		}
		// Walks seven rows of the mask and time tables and sets only the first entry of each. The
		// mask becomes 0x00000006 for type 2 and 0x00000007 for any other type, and the time
		// section becomes the whole day.
		for (int i = 0; i < 7; ++i) {
			cfg.getMask()[i][0] = type==2?"0x00000006":"0x00000007";
			cfg.getTimeSection()[i][0] = "1 00:00:00-24:00:00";
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		int id = seekBar.getId();
		if (R.id.st_0_iPreRecord == id) { // 预录时间
			if(progress==0||progress==1){
				SetValue(R.id.st_0_iPreRecord_tv, progress+FunSDK.TS("Second"));	
			}else{
				SetValue(R.id.st_0_iPreRecord_tv, progress+FunSDK.TS("Second"));	
			}
			// Writes go to the object for the stream last picked, so the sliders edit only one
			// stream at a time.
			switch (StreamType) {
			case MainStream:
				recordJSON.setPreRecord(GetIntValue(R.id.st_0_iPreRecord));
				break;
			case SubStream:
				exRecordJSON.setPreRecord(GetIntValue(R.id.st_0_iPreRecord));
				break;
			}
		} else if (R.id.st_4_iPacketLength == id) { // 打包时长
			// Packet length has a floor of 1: a value of 0 snaps the bar back to 1, and the stored
			// value is then read from the bar after that reset.
			if (progress <= 0) {
				progress = 1;
				seekBar.setProgress(progress);
			}
			switch (StreamType) {
			case MainStream:
				recordJSON.setPacketLength(GetIntValue(R.id.st_4_iPacketLength));
				break;
			case SubStream:
				exRecordJSON.setPacketLength(GetIntValue(R.id.st_4_iPacketLength));
				break;
			}
			if(progress==0||progress==1){
				SetValue(R.id.st_4_iPacketLength_tv, progress+FunSDK.TS("Minite"));	
			}else{
				SetValue(R.id.st_4_iPacketLength_tv, progress+FunSDK.TS("Minite"));	
			}
		}

	}

	@Override
	public int OnFunSDKResult(Message msg,MsgContent msgContent) {
		return super.OnFunSDKResult(msg,msgContent);
	}

	@Override
	public void updateUI(boolean result,String key,Object objData) {
		
		// The received object replaces recordJSON. On failure, mainCfgParam is passed to
		// removeSet. _isGet clears on either outcome.
		if(key=="Record"||key.equals("Record")){
			recordJSON=(DEV_RecordJSON_JSON)objData;
			
			if(result){
				recordLoaded=result;
				timeValue(recordJSON.getPreRecord(), recordJSON.getPacketLength());
				updateRecordSpinner(recordJSON);
			}else{
				removeSet(mainCfgParam);
			}
			_isGet=false;
		}else if(key=="SupportExtRecord"||key.equals("SupportExtRecord")){
			supExRecodeJSON=(DEV_SupportExtRecordJSON_JSON)objData;
			if(result){
				System.out.println(key+"--->是否支持辅码流返回数据成功。"+supExRecodeJSON.getAbilityPram());
				String ver=supExRecodeJSON.getAbilityPram();
				// Ability 0 offers only the main stream and drops ExtRecord from reads and writes.
				// Ability 1 offers only the sub stream, mapped to SubStream, and drops Record.
				// Ability 2 offers both. Any other value leaves the spinner as it was, and a
				// failed read offers the main stream only but keeps ExtRecord registered.
				if ("0".equals(ver)||"0x00000000".equals(ver)) {
					InitSpinnerText(R.id.sp_dev_video_setting_recording,
							new String[]{FunSDK.TS("Main_stream")} ,null);	
					removeGetAndSet(subCfgParam);
				}else if("1".equals(ver)||"0x00000001".equals(ver)){
					InitSpinnerText(R.id.sp_dev_video_setting_recording,
							new String[]{FunSDK.TS("Sub_stream")} ,new int[]{SubStream});
					removeGetAndSet(mainCfgParam);
				}else if("2".equals(ver)||"0x00000002".equals(ver)){
					InitSpinnerText(R.id.sp_dev_video_setting_recording,
							new String[]{FunSDK.TS("Main_stream"),FunSDK.TS("Sub_stream")} ,null);
				}

			}else{
				InitSpinnerText(R.id.sp_dev_video_setting_recording,
						new String[]{FunSDK.TS("Main_stream")} ,null);
			}
		}else if(key=="ExtRecord"||key.equals("ExtRecord")){
			exRecordJSON=(DEV_RecordJSON_JSON)objData;
			if(result){
				recordLoaded=result;
				// When the extra stream records, either configured or manual, the stream spinner
				// moves to value 1 (SubStream) and the mode spinner shows ExtRecord's mode.
				if (("ConfigRecord").equals(exRecordJSON.getRecordMode())||("ManualRecord").equals(exRecordJSON.getRecordMode())) {
					SetValue(R.id.sp_dev_video_setting_recording, 1);
					updateRecordSpinner(exRecordJSON);
				}
			}else{
				removeSet(subCfgParam);
			}
			_isGet=false;
		}

	}

	private void updateRecordSpinner(DEV_RecordJSON_JSON cfg) {
		// Maps the mode string to a spinner value: ConfigRecord gives 2, ManualRecord gives 0, and
		// anything else, ClosedRecord included, gives 1, the inverse of mRecordModes.
		if (cfg.getRecordMode().equals("ConfigRecord")) {
			SetValue(R.id.sp_record_mode, 2); 
		} else if (cfg.getRecordMode().equals("ManualRecord")) {
			SetValue(R.id.sp_record_mode, 0);
		} else {
			SetValue(R.id.sp_record_mode, 1);
		}
	}

	/**
	 * Moves both sliders and writes their labels; the label text is built the same way for every
	 * value, so 5 gives 5 followed by the translated "Second".
	 */
	public void timeValue(int preRecord, int packetLength){
		SetValue(R.id.st_0_iPreRecord, preRecord);
		SetValue(R.id.st_4_iPacketLength, packetLength);	
		if(preRecord==0||preRecord==1){
			SetValue(R.id.st_0_iPreRecord_tv, preRecord+FunSDK.TS("Second"));	
		}else{
			SetValue(R.id.st_0_iPreRecord_tv, preRecord+FunSDK.TS("Second"));	
		}
		if(packetLength==0||packetLength==1){
			SetValue(R.id.st_4_iPacketLength_tv, packetLength+FunSDK.TS("Minite"));	
		}else{
			SetValue(R.id.st_4_iPacketLength_tv, packetLength+FunSDK.TS("Minite"));	
		}
	}

}
