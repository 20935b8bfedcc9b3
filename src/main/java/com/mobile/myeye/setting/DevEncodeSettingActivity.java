/*
 * Lets the user view and change a camera channel's video encoding: resolution, frame rate, quality
 * and audio for the main and sub streams, the sub stream's video switch, and SmartH264. On create
 * it asks the device for SystemInfo, and for General.Location unless the video format is already
 * cached. The SystemInfo reply decides whether the channel uses the local
 * Simplify.Encode/EncodeCapability configs or the NetUse.DigitalEncode/DigitalAbility pair,
 * registers them and starts fetching. updateUI fills the widgets and capability fields from each
 * parsed reply. onTouch and onItemSelected then limit the spinner choices with a pixel-rate
 * budget, and setValues copies the widgets back into whichever config is active.
 */
package com.mobile.myeye.setting;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.GeneralLocation;
import com.lib.bean.HandleConfigData;
import com.mobile.bean.DEV_SystemInfo_JSON;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.R;
import com.mobile.myeye.entity.DigitalEncodeConfig;
import com.mobile.myeye.entity.DigitalEncodeConfigAbility;
import com.mobile.myeye.entity.EncodeConfigAbility;
import com.mobile.myeye.entity.EncodeConfigSimplify;
import com.mobile.myeye.entity.H264Config;
import com.mobile.myeye.entity.SystemFunctionAbility;
import com.mobile.myeye.utils.SPUtil;
import com.ui.base.APP;
import com.ui.base.ErrorManager;

import org.json.JSONArray;

/**
 * Acts as both touch and item-selected listener so one object can narrow spinner lists before they
 * open and react after a pick.
 */
public class DevEncodeSettingActivity extends DevConfigBase implements View.OnTouchListener,
		AdapterView.OnItemSelectedListener {

	private RelativeLayout layoutH264;
	private LinearLayout mLlDevEncodeMain;
	private LinearLayout mLlDevEncodeExtra;

	/**
	 * Only sets up widgets and sends the first requests; the encode configs themselves are
	 * registered later, from the SystemInfo reply in OnFunSDKResult.
	 */
	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_dev_encode_setting);
		SetTitle("Configure_Encoding");
		// The video format is cached per device under the device id plus "VideoFormat"; when it is
		// missing, General.Location is requested and its reply fills the cache. An "NTSC" value
		// raises the frame cap from 25 to 30.
		String videoFormat = SPUtil.getInstance(this).getSettingParam(
				DataCenter.Instance().strOptDevID + "VideoFormat", "");
		if (TextUtils.isEmpty(videoFormat)) {
			FunSDK.DevGetConfigByJson(GetId(), DataCenter.Instance().strOptDevID,
					"General.Location", 1024 * 4, -1, 20 * 1000, 0);
		} else {
			if ("NTSC".equals(videoFormat)) {
				this._nMaxRate = 30;
			}
		}
		FunSDK.DevGetConfigByJson(GetId(), DataCenter.Instance().strOptDevID,
				"SystemInfo", 1024 * 4, -1, 5000, 100 );
		// The progress dialog cannot be cancelled and stays up until a reply path hides it.
		APP.SetCurActive(this);
		APP.setProgressCancelable(false);
		APP.ShowProgess(FunSDK.TS("Loading_Cfg2"));

		// Both quality spinners show six labels mapped to the values 1 to 6, which are the numbers
		// read and written by setQuality and setEX_Quality.
		InitSpinnerText(R.id.sp_main_definition,
						new String[] { FunSDK.TS("Bad"),FunSDK.TS("Poor"),FunSDK.TS("General"), FunSDK.TS("Good"),FunSDK.TS("Better"), FunSDK.TS("Best") },
						new int[] {1,2,3,4,5,6 });
		InitSpinnerText(R.id.sp_sub_definition,
				new String[] { FunSDK.TS("Bad"),FunSDK.TS("Poor"),FunSDK.TS("General"), FunSDK.TS("Good"),FunSDK.TS("Better"), FunSDK.TS("Best") },
				new int[] {1,2,3,4,5,6 });

		int[] spinners = { R.id.sp_main_resolution, R.id.sp_main_frame,
				R.id.sp_sub_resolution, R.id.sp_sub_frame };
		// All four spinners get the touch listener, but i < 3 gives the item-selected listener
		// only to main resolution, main frame and sub resolution; a sub frame pick triggers no
		// rebalancing.
		for (int i = 0; i < spinners.length; i++) {
			Spinner spin = (Spinner) findViewById(spinners[i]);
			spin.setOnTouchListener(this);
			if (i < 3) {
				spin.setOnItemSelectedListener(this);
			}
		}

		// These sections stay hidden until a config is parsed; the SmartH264 row appears only when
		// SystemFunction reports support.
		this.layoutH264 = (RelativeLayout) findViewById(R.id.h264);
		this.layoutH264.setVisibility(View.GONE);

		this.mLlDevEncodeMain = (LinearLayout) findViewById(R.id.ll_dev_encode_main);
		this.mLlDevEncodeMain.setVisibility(View.GONE);

		this.mLlDevEncodeExtra = (LinearLayout) findViewById(R.id.ll_dev_encode_sub);
		this.mLlDevEncodeExtra.setVisibility(View.GONE);

		InitImageCheck(R.id.ck_h264);
		InitImageCheck(R.id.ck_main_voice);
		InitImageCheck(R.id.ck_sub_video);
		InitImageCheck(R.id.ck_sub_voice);

		MyEyeApplication.getInstance().addActivity(this);
	}

	/**
	 * Registers SystemFunction for reading and AVEnc.SmartH264 for reading and writing, both with
	 * channel -1; it is called on both the local and the digital branch.
	 */
	private void addH264Config() {
		// Get SmartH264 supported
		this.mSystemFunctionAbility = new SystemFunctionAbility(
				SYSTEMFUNCTION);
		mSystemFunctionAbility_CP = new ConfigParam(
				SYSTEMFUNCTION,
				this.mSystemFunctionAbility);
		mSystemFunctionAbility_CP.chnnel = -1;
		AddGetCfg(mSystemFunctionAbility_CP);

		// SmartH264 switch config
		this.mH264Config = new H264Config(H264CONFIG);
		mH264Config_CP = new ConfigParam(H264CONFIG, mH264Config);
		mH264Config_CP.chnnel = -1;
		AddGetAndSetCfg(mH264Config_CP);
	}

	/**
	 * Used only for local channels: Simplify.Encode is read and written back, while
	 * EncodeCapability is only read to fill the capability fields.
	 */
	private void addEncodeConfig() {
		this.mEncodeConfigSimplify = new EncodeConfigSimplify(
				SIMPLIFY);
		this.mEncodeConfigSimplify_CP = new ConfigParam(
				SIMPLIFY, this.mEncodeConfigSimplify);
		this.mEncodeConfigSimplify_CP.chnnel = -1;
		AddGetAndSetCfg(this.mEncodeConfigSimplify_CP);

		// Get resolution and frame parameter setting range
		this.mEncodeConfigAbility = new EncodeConfigAbility(
				ENCODE_CAPABILITY);
		this.mEncodeConfigAbility_CP = new ConfigParam(
				ENCODE_CAPABILITY,
				this.mEncodeConfigAbility);
		this.mEncodeConfigAbility_CP.chnnel = -1;
		AddGetCfg(mEncodeConfigAbility_CP);
	}

	@Override
	public void OnClicked(int id) {
		switch (id) {
		case R.id.ck_sub_video:
			// mIsDigitalEncode picks which config object the click edits, the same choice
			// setValues makes.
			if (mIsDigitalEncode) {
				if (!this.mDigitalEncodeConfig.isEX_VideoEnable()) {
					this.mDigitalEncodeConfig.setEX_VideoEnable(true);
					SetValue(R.id.ck_sub_video, 1);
				} else {
					// Disabling the sub video also clears the sub audio check
					this.mDigitalEncodeConfig.setEX_VideoEnable(false);
					SetValue(R.id.ck_sub_voice, 0);
				}
			} else {
				if (!this.mEncodeConfigSimplify.isEX_VideoEnable()) {
					this.mEncodeConfigSimplify.setEX_VideoEnable(true);
					SetValue(R.id.ck_sub_video, 1);
				} else {
					this.mEncodeConfigSimplify.setEX_VideoEnable(false);
					SetValue(R.id.ck_sub_voice, 0);
				}
			}
			break;
		case R.id.ck_sub_voice:
			// Sub audio stays off while the sub video is disabled
			if (mIsDigitalEncode) {
				if (!this.mDigitalEncodeConfig.isEX_VideoEnable()) {
					this.mDigitalEncodeConfig.setEX_AudioEnable(false);
					SetValue(R.id.ck_sub_voice, 0);
				}
			} else {
				if (!this.mEncodeConfigSimplify.isEX_VideoEnable()) {
					this.mEncodeConfigSimplify.setEX_AudioEnable(false);
					SetValue(R.id.ck_sub_voice, 0);
				}
			}
			break;
		default:
			// Clicks on any other widget go to the base class.
			super.OnClicked(id);
			break;
		}
	}

	/**
	 * Created only on the digital branch of OnFunSDKResult, so they stay null for local channels.
	 */
	private DigitalEncodeConfigAbility mDigitalEncodeAbility;
	private ConfigParam mDigitalEncodeAbility_CP;
	private DigitalEncodeConfig mDigitalEncodeConfig;
	private ConfigParam mDigitalEncodeConfig_CP;

	/**
	 * Captured once when the activity is built; the local configs parse with this channel index.
	 */
	int _chnIndex = DataCenter.Instance().nOptChannel;

	/**
	 * Resolution capability
	 */
	private long mImageSizePerChannel;
	/**
	 * Capability values filled by updateUI from either EncodeCapability or NetUse.DigitalAbility.
	 * Until one arrives they are zero or null, so every mask is empty and the budget is zero.
	 */
	private long mResolutionMask;
	private JSONArray mExImageSizePerChannelEx_Array;
	private long mComb_ResolutionMask;
	private long mMaxEncodePowerPerChannel;
	
	/**
	 * Index of the smallest sub stream resolution, or -1 until InitMinSubRes finds one. onTouch
	 * reserves its cost at rate 1 when limiting the main stream; at -1 GetResolutionSize falls
	 * back to the D1 size.
	 */
	int _nMinSubRes = -1;
	
	/**
	 * Last main resolution and rate handled by onItemSelected, so repeated callbacks with
	 * unchanged values do nothing.
	 */
	int _nLastRes = 0;
	int _nLastRate = 0;
	/**
	 * Highest frame rate offered: 25 by default, 30 once the device or cache reports NTSC.
	 */
	int _nMaxRate = 25;
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.sp_main_resolution:
		case R.id.sp_main_frame:
			int nCurRes = GetIntValue(R.id.sp_main_resolution);
			int nCurRate = GetIntValue(R.id.sp_main_frame);
			// The bitwise | evaluates both comparisons; either change is enough to rebalance the
			// sub stream.
			if( (_nLastRes!=nCurRes) | (nCurRate!=_nLastRate)){
				_nLastRes = nCurRes;
				_nLastRate = nCurRate;

				// 读取当前主码流占资源
				long lLeftPower = GetLastAbility(mMaxEncodePowerPerChannel, nCurRes, nCurRate);
				
				// 读取当前辅码流选中资源
				int nCurSubMask = GetSubResMark( nCurRes );
				// The sub stream values are read before anything is changed, so the checks below
				// judge the current sub choice against the new main choice.
				int nCurSubRes = GetIntValue(R.id.sp_sub_resolution);
				int nCurSubRate = GetIntValue(R.id.sp_sub_frame);
				
				// 根据当前可用资源更新辅码流资源与码率
				long lInOptions = GetResMark(lLeftPower, nCurSubRate, nCurSubMask);
				long lCurSubRes = 1L<<nCurSubRes;
				// The current sub resolution must still fit at its current rate and lInOptions
				// must be greater than its single bit, which means a second, higher bit is also
				// allowed.
				if( lInOptions > lCurSubRes  && (0 != (lInOptions & lCurSubRes))  ){
					long lLeftAfterSub = GetLastAbility(mMaxEncodePowerPerChannel, nCurSubRes, nCurSubRate); 
					// 辅码流当前资源选项存在，而且主码流分配不超限，则不变
					if(lLeftPower>=mMaxEncodePowerPerChannel-lLeftAfterSub){
						return;
					}
				}
				// The list is rebuilt for rate 1, the widest set that fits, and then a value is
				// picked from it.
				UpdateResSpanner( R.id.sp_sub_resolution, GetResMark(lLeftPower, 1, nCurSubMask) );
				// Picks the lowest index that fits at the current sub rate. Index order is not
				// size order, since index 0 is D1.
				for( int i = 0; i < N_RESOLUTION_COUNT; i++ ){
					if( 0 != (GetResMark(lLeftPower, nCurSubRate, nCurSubMask)&(1L<<i)) ){
						SetValue(R.id.sp_sub_resolution, i);
						return;
					}
				}
				// No sub resolution fits at the current rate, so rates step down from _nMaxRate;
				// the first rate with any fitting resolution sets both spinners and caps the rate
				// list at that rate.
				for( int i = _nMaxRate; i > 0; i-- ){
					long lRateMask = GetResMark(lLeftPower, i, nCurSubMask);
					for( int k = 0; k < N_RESOLUTION_COUNT; k++ ){
						if( 0 != (lRateMask&(1L<<k)) ) {
							SetValue(R.id.sp_sub_resolution, k);
							UpdateRateSpanner( R.id.sp_sub_frame, i );
							SetValue(R.id.sp_sub_frame, i);
							return;
						}
					}
				}
			}
			break;
		// A sub resolution pick keeps the current rate when it fits; otherwise the rate steps down
		// from a fixed 25 to the first that fits. If none fits, nothing changes.
		case R.id.sp_sub_resolution:
			// 当前可用资源
			int nMainRes = GetIntValue(R.id.sp_main_resolution);
			int nMainRate = GetIntValue(R.id.sp_main_frame);
			long lLeftPower = GetLastAbility(mMaxEncodePowerPerChannel, nMainRes, nMainRate);

			int nSubMask = GetSubResMark( nMainRes );
			int nSubRes = GetIntValue(R.id.sp_sub_resolution);
			int nSubRate = GetIntValue(R.id.sp_sub_frame);
			long lInOptions = GetResMark(lLeftPower, nSubRate, nSubMask);
			
			//可接受则不变
			long lSubRes = 1L<<nSubRes;
			if( 0 != (lInOptions & lSubRes) ){
				return;
			}else{
				for( int k = 25; k > 0; k-- ){
					lInOptions = GetResMark(lLeftPower, k, nSubMask);
					if( 0 != (lInOptions & lSubRes) ) {
						UpdateRateSpanner( R.id.sp_sub_frame, k );
						SetValue(R.id.sp_sub_frame, k);
						break;
					}
				}
			}
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Loops that use <= cover indexes 0 to 31, one per entry of s_res_size; InitMinSubRes uses <
	 * and stops at 30.
	 */
	public int N_RESOLUTION_COUNT = 31;
	public static String ABILITYMASK = "AbilityMask";
	/**
	 * Pixel count per resolution index, used as the cost of one frame; a stream costs this size
	 * times its frame rate.
	 */
	public static final int[] s_res_size={
			405504,//0="D1"
			202752,//1="HD1"
			202752,//2="BCIF"
			101376,//3="CIF"
			25344,//4="QCIF"
			307200,//480*640//5="VGA"
			76800,//6="QVGA"
			230400,//7="SVCD"
			20480,//8="QQVGA"
			46080,//9="ND1"
			534528,//10="650TVL" 
			//----------新版枚举项----------------------
			921600,//11="720P"
			1228800,//12="960"//12="1_3M" 960x1280
			1920000,//13="UXGA"//13="UXGA "
			2073600,//14="1080P"
			2304000,//15="WUXGA"
			2635776,//16="2_5M"
			3145728,//17="3M"
			4915200,//18="5M"
			1019520,//19="1080N" 
			3686400,//20="4M"
			6291456,//21="6M"
			7990272,//22="8M"
			12000000,//23="12M"
			8294400,//24="4K"
			460800,//25="720N"
			589824,//26="WSVGA"
			//-----------扩展枚举项-------------
			230400,//27="NHD"  640x360
			1572864,//28="3M_N" //2048*1536
			1843200,//29="4M_N" //2560*1440
			2457600,//30="5M_N" //2560*1920
			4147200//31="4K_N" //3840*2160
	};
	/**
	 * Labels shown in the spinners. Indexes 10, 12 and 13 differ from the names in GetIndex and
	 * GetString, and GetString supplies the names written to the device.
	 */
	public static final String[] s_res_str_0={
		"D1",
		"HD1",
		"BCIF",
		"CIF",
		"QCIF",
		"VGA",
		"QVGA",
		"SVCD",
		"QQVGA",
		"ND1",
		"960H",
		//----------新版枚举项----------------------
		"720P",
		"960",
		"UXGA ",
		"1080P",
		"WUXGA",
		"2_5M",
		"3M",
		"5M",
		"1080N",
		"4M",
		"6M",
		"8M",
		"12M",
		"4K",
		"720N",
		"WSVGA",
		//-----------扩展枚举项-------------
		"NHD",//640x360
		"3M_N",//2048*1536
		"4M_N",//2560*1440
		"5M_N",//2560*1920
		"4K_N"//3840*2160
	};
	/**
	 * Maps a device resolution name to its index, or -1 for an unknown name. A null argument
	 * throws NullPointerException, because equals is called on it.
	 */
	public static final int GetIndex(String str){
		if(		   str.equals("D1")){return 0;}
		else if(str.equals("HD1")){return 1;}
		else if(str.equals("BCIF")){return 2;}
		else if(str.equals("CIF")){return 3;}
		else if(str.equals("QCIF")){return 4;}
		else if(str.equals("VGA")){return 5;}
		else if(str.equals("QVGA")){return 6;}
		else if(str.equals("SVCD")){return 7;}
		else if(str.equals("QQVGA")){return 8;}
		else if(str.equals("ND1")){return 9;}
		else if(str.equals("650TVL")){return 10;}
		
		//----------新版枚举项----------------------
		else if(str.equals("720P")){return 11;}
		else if(str.equals("1_3M")){return 12;}
		else if(str.equals("UXGA")){return 13;}
		else if(str.equals("1080P")){return 14;}
		else if(str.equals("WUXGA")){return 15;}
		else if(str.equals("2_5M")){return 16;}
		else if(str.equals("3M")){return 17;}
		else if(str.equals("5M")){return 18;}
		else if(str.equals("1080N")){return 19;}
		else if(str.equals("4M")){return 20;}
		else if(str.equals("6M")){return 21;}
		else if(str.equals("8M")){return 22;}
		else if(str.equals("12M")){return 23;}
		else if(str.equals("4K")){return 24;}
		else if(str.equals("720N")){return 25;}
		else if(str.equals("WSVGA")){return 26;}
		
		//-----------扩展枚举项-------------
		else if(str.equals("NHD")){return 27;}
		else if(str.equals("3M_N")){return 28;}
		else if(str.equals("4M_N")){return 29;}
		else if(str.equals("5M_N")){return 30;}
		else if(str.equals("4K_N")){return 31;}
		return -1;
	}

	/**
	 * Any index outside 0 to 31, such as -1 from GetIndex, gives an empty label.
	 */
	String GetResFromIndex( int nIndex ){
		if( 0 <= nIndex && nIndex <= 31 ){
			return s_res_str_0[nIndex];
		}
		return "";
	}

	String lastRes;
	/**
	 * Any index outside 0 to 31 costs as much as D1 (405504), which covers -1 from GetIndex and an
	 * unset _nMinSubRes.
	 */
	int GetResolutionSize(int index) {
		if (0 <= index && index <= 31) {
			return s_res_size[index];
		} else {
			return s_res_size[0];
		}
	}

	/**
	 * Returns the highest rate from _nMaxRate down to 0 for which size times rate fits the budget.
	 * Example: budget 28,800,000 with 1080P (2,073,600) gives 13, since 14 frames need 29,030,400.
	 * It returns -1 only for a negative budget, and 0 when not even one frame fits.
	 */
	int GetMaxRate(long fSumOfSbi, int index) {
		int Size = GetResolutionSize(index);
		int nMax = this._nMaxRate;
		for (int i = nMax; i > -1; i--) {
			if (Size * i <= fSumOfSbi)
				return i;
		}
		return -1;
	}

	/**
	 * Keeps the bits of resolutionMask whose pixel count times rate fits the budget. Bits 0
	 * through 31 are tested, one per entry of s_res_size, so the result never holds a higher bit.
	 */
	long GetResMark(long fSumOfSbi, int rate, long resolutionMask) {
		
		long lMaxMask = 0;
		
		// The product is computed in int and then compared with the long budget. Example: budget
		// 28,800,000 at rate 25 keeps CIF (2,534,400) and drops 1080P (51,840,000).
		for( int i = 0; i <= N_RESOLUTION_COUNT; i++ ){
			long tempMarkSum = (1L<<i);
			if( 0 != (resolutionMask & tempMarkSum)){
				if( GetResolutionSize(i)*rate <= fSumOfSbi ){
					lMaxMask |= tempMarkSum;
				}
			}
		}
		
		return lMaxMask;
	}

	/**
	 * Budget left after one stream; it is negative when the stream alone exceeds lMaxPower.
	 * Example: 51,840,000 minus 720P at 25 (23,040,000) leaves 28,800,000.
	 */
	long GetLastAbility(long lMaxPower, int index, int rate) {
		int Size = GetResolutionSize(index);
		return lMaxPower - Size * rate;
	}

	/**
	 * In order to limit the range spanner values
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Rebuilds the touched spinner's list on ACTION_DOWN, before its dropdown opens. Returning
		// false lets the spinner go on to handle the touch.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int id = v.getId();
			switch (id) {
			case R.id.sp_main_resolution: {
				// The main stream may use everything except the smallest sub resolution at one
				// frame per second, so some sub stream is always possible.
				long fSumOfSbi = GetLastAbility(
						mMaxEncodePowerPerChannel,
						_nMinSubRes, 1);
				long mask = GetMainResMark();

				long resMark = GetResMark(fSumOfSbi,
						GetIntValue(R.id.sp_main_frame), mask);
				if (resMark < 0) {
					Toast.makeText(this,
							FunSDK.TS("EE_ACCOUNT_PARMA_ABNORMAL"),
							Toast.LENGTH_SHORT).show();
					break;
				} else {
					UpdateResSpanner( R.id.sp_main_resolution, resMark );
					break;
				}
			}
			case R.id.sp_main_frame: {
				// The main rate list runs from 1 to the highest rate at which the chosen main
				// resolution fits the same reserved budget.
				long fSumOfSbi = GetLastAbility(
						mMaxEncodePowerPerChannel,
						_nMinSubRes, 1);
				int nMaxRate = GetMaxRate( fSumOfSbi, GetIntValue(R.id.sp_main_resolution) );
				if(nMaxRate< 0 ){
					Toast.makeText(this,
							FunSDK.TS("EE_ACCOUNT_PARMA_ABNORMAL"),
							Toast.LENGTH_SHORT).show();
					break;
				}else{
					UpdateRateSpanner( R.id.sp_main_frame, nMaxRate );
					break;
				}
			}
			case R.id.sp_sub_resolution: {
				// Sub choices are limited to what the current main stream leaves and to the sub
				// mask for that main resolution, tested at rate 1.
				int nMainRes = GetIntValue(R.id.sp_main_resolution);
				int nMainRate = GetIntValue(R.id.sp_main_frame);
				long lLeftPower = GetLastAbility(mMaxEncodePowerPerChannel, nMainRes, nMainRate);
				if (lLeftPower < 0) {
					Toast.makeText(this,
							FunSDK.TS("EE_ACCOUNT_PARMA_ABNORMAL"),
							Toast.LENGTH_SHORT).show();
					break;
				} else {
					long lSubMask = GetSubResMark( nMainRes );
					long lSubResMask = GetResMark(lLeftPower,  1, lSubMask);
					if( lSubResMask < 0 ){
						Toast.makeText(this,
								FunSDK.TS("EE_ACCOUNT_PARMA_ABNORMAL"),
								Toast.LENGTH_SHORT).show();
						break;
					} else {
						UpdateResSpanner( R.id.sp_sub_resolution, lSubResMask );
						break;
					}
				}
			}
			case R.id.sp_sub_frame:{
				// The sub rate list ends at the highest rate the chosen sub resolution can reach
				// within what the main stream leaves.
				int nMainRes = GetIntValue(R.id.sp_main_resolution);
				int nMainRate = GetIntValue(R.id.sp_main_frame);
				long lLeftPower = GetLastAbility(mMaxEncodePowerPerChannel, nMainRes, nMainRate);
				if (lLeftPower < 0) {
					Toast.makeText(this,
							FunSDK.TS("EE_ACCOUNT_PARMA_ABNORMAL"),
							Toast.LENGTH_SHORT).show();
					break;
				} else {
					int nMaxRate = GetMaxRate( lLeftPower, GetIntValue(R.id.sp_sub_resolution));
					if( nMaxRate < 0 ){
						Toast.makeText(this,
								FunSDK.TS("EE_ACCOUNT_PARMA_ABNORMAL"),
								Toast.LENGTH_SHORT).show();
						break;
					} else {
						UpdateRateSpanner( R.id.sp_sub_frame, nMaxRate );
						break;
					}
				}
			}
			default: {
				break;
			}
			}
		}
		return false;
	}

	/**
	 * get resolution str
	 * 
	 * @param _n
	 * @return
	 */
	String GetString(int _n) {
		// Maps an index back to the name written to the device; any index outside 0 to 31 gives
		// "D1". setValues uses this, not s_res_str_0.
		switch (_n) {
		case 0:
			return "D1";
		case 1:
			return "HD1";
		case 2:
			return "BCIF";
		case 3:
			return "CIF";
		case 4:
			return "QCIF";
		case 5:
			return "VGA";
		case 6:
			return "QVGA";
		case 7:
			return "SVCD";
		case 8:
			return "QQVGA";
		case 9:
			return "ND1";
		case 10:
			return "650TVL";
		case 11:
			return "720P";
		case 12:
			return "1_3M";
		case 13:
			return "UXGA";
		case 14:
			return "1080P";
		case 15:
			return "WUXGA";
		case 16:
			return "2_5M";
		case 17:
			return "3M";
		case 18:
			return "5M";
		case 19:
			return "1080N";
		case 20:
			return "4M";
		case 21:
			return "6M";
		case 22:
			return "8M";
		case 23:
			return "12M";
		case 24:
			return "4K";
		case 25:
			return "720N";
		case 26:
			return "WSVGA";
		case 27:
			return "NHD";
		case 28:
			return "3M_N";
		case 29:
			return "4M_N";
		case 30:
			return "5M_N";
		case 31:
			return "4K_N";
		}
		return "D1";
	}

	/**
	 * mImageSizePerChannel takes priority as the main stream mask; mResolutionMask is used only
	 * when it is zero. The int cast keeps just the low 32 bits.
	 */
	long GetMainResMark() {
		long m;
		if(mImageSizePerChannel==0){
			m = (int) mResolutionMask;
		}else{
			m = mImageSizePerChannel;
		}
		return m;
	}

	/**
	 * Reads the sub mask allowed with main resolution n from the capability array. The text after
	 * its first two characters is parsed as hex; a value above 7FFFFFFF throws
	 * NumberFormatException. An absent entry, a string of two characters or fewer, or a zero falls
	 * back to mComb_ResolutionMask.
	 */
	int GetSubResMark(int n) {
		int m;
		String s=null;
		
		if(mExImageSizePerChannelEx_Array!=null){
			s = mExImageSizePerChannelEx_Array.optString(n);
		}
		if (s != null && s.length() > 2) {
			m = Integer.parseInt(s.substring(2, s.length()), 16);
		} else {
			m = 0;
		}
		
		if (m == 0) {
			// 错误处理
			m = (int) mComb_ResolutionMask;
		}
		return m;
	}
	
	/**
	 * Counts the set bits first to size the arrays, then fills them in index order. The spinner is
	 * reset to its earlier value by value, not by position.
	 */
	void UpdateResSpanner( int nId, long mask ){
		int nCount = 0;
		for( int i = 0; i <= N_RESOLUTION_COUNT; i++ ){
			if( 0!=(mask&(1L<<i))){
				nCount++;
			}
		}
		String[] texts = new String[nCount];
		int[] values = new int[nCount];
		int k = 0;
		for( int i = 0; i <= N_RESOLUTION_COUNT; i++ ){
			if( 0!=(mask&(1L<<i))){
				texts[k]=GetResFromIndex(i);
				values[k]=i;
				k++;
			}
		}
		int nOldValue = GetIntValue( nId );
		InitSpinnerText( nId,
				texts,
				values );
		SetValue( nId, nOldValue );
	}
	
	/**
	 * Offers the rates 1 to nMax, so 13 gives "1" to "13" and 0 gives an empty list. The old value
	 * is restored by value as well.
	 */
	void UpdateRateSpanner( int nId, int nMax ){
		String[] texts = new String[nMax];
		int[] values = new int[nMax];
		for( int i = 0; i < nMax; i++ ){
			texts[i]=""+(i+1);
			values[i]=(i+1);
		}
		//保留原由值
		int nOldValue = GetIntValue( nId );
		InitSpinnerText( nId,
				texts,
				values );
		SetValue(nId, nOldValue );
	}

	@Override
	public void updateUI(String json, String szKey) {
		// Capabilities may arrive after other replies; while the masks are empty no index is
		// found, _nMinSubRes stays -1 and the next call tries again.
		if(_nMinSubRes==-1){
			InitMinSubRes();
		}
		if (szKey.equals(SIMPLIFY)) {
			// Only a parse result of 100 is acted on; any other result leaves the widgets as they
			// are.
			if (this.mEncodeConfigSimplify.onParse(json, this._chnIndex) == 100) {

				this.mLlDevEncodeMain.setVisibility(View.VISIBLE);
				this.mLlDevEncodeExtra.setVisibility(View.VISIBLE);

				// NO.1 Main stream
				_nLastRes = GetIndex(this.mEncodeConfigSimplify.getResolution());
				_nLastRate = this.mEncodeConfigSimplify.getFPS() <= _nMaxRate ? 
						this.mEncodeConfigSimplify.getFPS() : _nMaxRate;
				InitSpinnerText(
						R.id.sp_main_resolution,
						new String[] { GetResFromIndex(GetIndex(this.mEncodeConfigSimplify
								.getResolution())) },
						new int[] { GetIndex(this.mEncodeConfigSimplify
								.getResolution()) });
				InitSpinnerText(
						R.id.sp_sub_resolution,
						new String[] { GetResFromIndex(GetIndex(this.mEncodeConfigSimplify
								.getEX_Resolution())) },
						new int[] { GetIndex(this.mEncodeConfigSimplify
								.getEX_Resolution()) });
				InitSpinnerText(
						R.id.sp_main_frame,
						new String[] { ""
								+ (this.mEncodeConfigSimplify.getFPS() <= _nMaxRate ? this.mEncodeConfigSimplify
										.getFPS() : _nMaxRate) },
						new int[] { this.mEncodeConfigSimplify.getFPS() <= _nMaxRate ? this.mEncodeConfigSimplify
								.getFPS() : _nMaxRate });
				InitSpinnerText(
						R.id.sp_sub_frame,
						new String[] { ""
								+ (this.mEncodeConfigSimplify.getEX_FPS() <= _nMaxRate ? this.mEncodeConfigSimplify
										.getEX_FPS() : _nMaxRate) },
						new int[] { this.mEncodeConfigSimplify.getEX_FPS() <= _nMaxRate ? this.mEncodeConfigSimplify
								.getEX_FPS() : _nMaxRate });
				SetValue(R.id.sp_main_resolution, _nLastRes);
				SetValue(R.id.sp_main_frame, _nLastRate);
				SetValue(R.id.sp_main_definition,
						this.mEncodeConfigSimplify.getQuality());
				SetValue(R.id.ck_main_voice,
						this.mEncodeConfigSimplify.isAudioEnable() ? 1 : 0);

				// NO.2 Assistant flow
				SetValue(R.id.sp_sub_resolution,
						GetIndex(this.mEncodeConfigSimplify.getEX_Resolution()));
				// The sub rate is set from the raw EX_FPS, while its one-item list above holds the
				// value capped at _nMaxRate.
				SetValue(R.id.sp_sub_frame,
						this.mEncodeConfigSimplify.getEX_FPS());
				SetValue(R.id.sp_sub_definition,
						this.mEncodeConfigSimplify.getEX_Quality());
				SetValue(R.id.ck_sub_voice,
						this.mEncodeConfigSimplify.isEX_AudioEnable() ? 1 : 0);
				SetValue(R.id.ck_sub_video,
						this.mEncodeConfigSimplify.isEX_VideoEnable() ? 1 : 0);
			}
		} else if (szKey.equals(ENCODE_CAPABILITY)) {
			if (mEncodeConfigAbility.onParse(json, this._chnIndex) == 100) {
				this.mImageSizePerChannel = this.mEncodeConfigAbility
						.getImageSizePerChannel();
				this.mResolutionMask = this.mEncodeConfigAbility
						.getResolutionMask();
				this.mExImageSizePerChannelEx_Array = this.mEncodeConfigAbility
						.getExImageSizePerChannelEx();
				this.mComb_ResolutionMask = this.mEncodeConfigAbility
						.getComb_ResolutionMask();
				this.mMaxEncodePowerPerChannel = this.mEncodeConfigAbility
						.getMaxEncodePowerPerChannel();
			}
		}else if (szKey.equals(SYSTEMFUNCTION)) {
			// Without SmartH264 support, its config is removed from the read and write list; with
			// support, the row is shown and the AVEnc.SmartH264 reply sets the check.
			if (this.mSystemFunctionAbility.onParse(json) == 100) {
				this.supportH264 = this.mSystemFunctionAbility
						.getSmartH264();
				
				if (this.supportH264) {
					this.layoutH264.setVisibility(View.VISIBLE);
				} else {
					removeGetAndSet(this.mH264Config_CP);
				}

			}
		} else if (szKey.equals(H264CONFIG)) {
			if (this.mH264Config.onParse(json, _chnIndex) == 100) {
				SetValue(R.id.ck_h264, this.mH264Config.getSmartH264());
			}
		} else if (szKey.equals("NetUse.DigitalAbility")) {
			// Digital mode is entered only when the ability parses and reports encoding as
			// enabled; its values then replace the capability fields.
			if (mDigitalEncodeAbility.onParse(json,
					mDigitalEncodeAbility_CP.chnnel) == 100
					&& mDigitalEncodeAbility.isEncodeEnable()) {
				mIsDigitalEncode = true;

				// 更新编码能力信息
				this.mImageSizePerChannel = this.mDigitalEncodeAbility
						.getImageSizePerChannel();
				this.mResolutionMask = this.mDigitalEncodeAbility
						.getResolutionMask();
				this.mExImageSizePerChannelEx_Array = this.mDigitalEncodeAbility
						.getExImageSizePerChannelEx();
				this.mComb_ResolutionMask = this.mDigitalEncodeAbility
						.getComb_ResolutionMask();
				this.mMaxEncodePowerPerChannel = this.mDigitalEncodeAbility
						.getMaxEncodePowerPerChannel();
			} else {
				// Otherwise the digital encode config is dropped and the progress is hidden. The
				// not-supported text appears unless SmartH264 support has already been parsed;
				// until then supportH264 is still false.
				removeGetAndSet(this.mDigitalEncodeConfig_CP);
				APP.HideProgess();

				if (!supportH264) {
					findViewById(R.id.TxtNotSupport).setVisibility(View.VISIBLE);
				}
			}
		} else if (szKey.equals("NetUse.DigitalEncode")) {
			// Fills the widgets the same way as the Simplify.Encode reply, from the digital
			// config.
			if (mDigitalEncodeConfig.onParse(json,
					mDigitalEncodeConfig_CP.chnnel) == 100) {
				
				this.mLlDevEncodeMain.setVisibility(View.VISIBLE);
				this.mLlDevEncodeExtra.setVisibility(View.VISIBLE);

				// NO.1 Main stream
				//初始化状态先显示当前分辨率与帧率
				_nLastRes = GetIndex(this.mDigitalEncodeConfig.getResolution());
				_nLastRate = this.mDigitalEncodeConfig.getFPS() <= _nMaxRate ? 
						this.mDigitalEncodeConfig.getFPS() : _nMaxRate;
				InitSpinnerText(
						R.id.sp_main_resolution,
						new String[] { GetResFromIndex(GetIndex(this.mDigitalEncodeConfig
								.getResolution())) },
						new int[] { GetIndex(this.mDigitalEncodeConfig
								.getResolution()) });
				InitSpinnerText(
						R.id.sp_sub_resolution,
						new String[] { GetResFromIndex(GetIndex(this.mDigitalEncodeConfig
								.getEX_Resolution())) },
						new int[] { GetIndex(this.mDigitalEncodeConfig
								.getEX_Resolution()) });
				InitSpinnerText(
						R.id.sp_main_frame,
						new String[] { ""
								+ (this.mDigitalEncodeConfig.getFPS() <= _nMaxRate ? this.mDigitalEncodeConfig
										.getFPS() : _nMaxRate) },
						new int[] { this.mDigitalEncodeConfig.getFPS() <= _nMaxRate ? this.mDigitalEncodeConfig
								.getFPS() : _nMaxRate });
				InitSpinnerText(
						R.id.sp_sub_frame,
						new String[] { ""
								+ (this.mDigitalEncodeConfig.getEX_FPS() <= _nMaxRate ? this.mDigitalEncodeConfig
										.getEX_FPS() : _nMaxRate) },
						new int[] { this.mDigitalEncodeConfig.getEX_FPS() <= _nMaxRate ? this.mDigitalEncodeConfig
								.getEX_FPS() : _nMaxRate });
				SetValue(R.id.sp_main_resolution, _nLastRes);
				SetValue(R.id.sp_main_frame, _nLastRate);
				SetValue(R.id.sp_main_definition,
						this.mDigitalEncodeConfig.getQuality());
				SetValue(R.id.ck_main_voice,
						this.mDigitalEncodeConfig.isAudioEnable() ? 1 : 0);

				// NO.2 Assistant flow
				SetValue(R.id.sp_sub_resolution,
						GetIndex(this.mDigitalEncodeConfig.getEX_Resolution()));
				SetValue(R.id.sp_sub_frame,
						this.mDigitalEncodeConfig.getEX_FPS());
				SetValue(R.id.sp_sub_definition,
						this.mDigitalEncodeConfig.getEX_Quality());
				SetValue(R.id.ck_sub_voice,
						this.mDigitalEncodeConfig.isEX_AudioEnable() ? 1 : 0);
				SetValue(R.id.ck_sub_video,
						this.mDigitalEncodeConfig.isEX_VideoEnable() ? 1 : 0);
			}
		}
	}

	/**
	 * set value -----
	 */
	@Override
	public int setValues() {
		// Runs before the configs are sent and copies every widget into the active config object,
		// picked by mIsDigitalEncode.
		if(_nMinSubRes==-1){
			InitMinSubRes();
		}
		// NO.1 Main stream
		if (mIsDigitalEncode) {

			// Spinner values are resolution indexes, and GetString turns each into the device
			// name.
			this.mDigitalEncodeConfig.setResolution(GetString(GetIntValue(R.id.sp_main_resolution))); // Main stream resolution
			this.mDigitalEncodeConfig.setFPS(GetIntValue(R.id.sp_main_frame)); // Main stream frame
			this.mDigitalEncodeConfig.setAudioEnable(GetIntValue(R.id.ck_main_voice) == 1); // Main streaming audio enable
			this.mDigitalEncodeConfig.setQuality(GetIntValue(R.id.sp_main_definition)); // Main flow picture quality

			// NO.2 Assistant flow
			this.mDigitalEncodeConfig.setEX_Resolution(GetString(GetIntValue(R.id.sp_sub_resolution))); // Resolution
			this.mDigitalEncodeConfig.setEX_FPS(GetIntValue(R.id.sp_sub_frame)); // Frame per second
			this.mDigitalEncodeConfig.setEX_Quality(GetIntValue(R.id.sp_sub_definition)); // Picture quality
			this.mDigitalEncodeConfig.setEX_VideoEnable(GetIntValue(R.id.ck_sub_video) == 1); // Supervisory channel enabled
			// Supervisory channel by not selected, the audio is not selected form the downstream and video together
			if (!this.mDigitalEncodeConfig.isEX_VideoEnable()) {
				this.mDigitalEncodeConfig.setEX_AudioEnable(false);
				SetValue(R.id.ck_sub_voice, 0);
			} else {
				this.mDigitalEncodeConfig.setEX_AudioEnable(GetIntValue(R.id.ck_sub_voice) == 1); // Monitor channels enabled audio
			}
		} else {
			// NO.1 Main stream
			this.mEncodeConfigSimplify.setResolution(GetString(GetIntValue(R.id.sp_main_resolution))); // Main stream resolution
			this.mEncodeConfigSimplify.setFPS(GetIntValue(R.id.sp_main_frame)); // Main stream frame
			this.mEncodeConfigSimplify.setAudioEnable(GetIntValue(R.id.ck_main_voice) == 1); // Main streaming audio enable
			this.mEncodeConfigSimplify.setQuality(GetIntValue(R.id.sp_main_definition)); // Main flow picture quality

			// NO.2 Assistant flow
			this.mEncodeConfigSimplify.setEX_Resolution(GetString(GetIntValue(R.id.sp_sub_resolution))); // Resolution
			this.mEncodeConfigSimplify.setEX_FPS(GetIntValue(R.id.sp_sub_frame)); // Frame per second
			this.mEncodeConfigSimplify.setEX_Quality(GetIntValue(R.id.sp_sub_definition)); // Picture quality
			this.mEncodeConfigSimplify.setEX_VideoEnable(GetIntValue(R.id.ck_sub_video) == 1); // Supervisory channel enabled
			// Supervisory channel by not selected, the audio is not selected form the downstream and video together
			if (!this.mEncodeConfigSimplify.isEX_VideoEnable()) {
				this.mEncodeConfigSimplify.setEX_AudioEnable(false);
				SetValue(R.id.ck_sub_voice, 0);
			} else {
				this.mEncodeConfigSimplify.setEX_AudioEnable(GetIntValue(R.id.ck_sub_voice) == 1); // Monitor channels enabled audio
			}
		}

		// Smart H264 switch
		if (null != this.mH264Config) {
			this.mH264Config.setSmartH264(GetIntValue(R.id.ck_h264) ==  1);
		}

		return 0;
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {

		// Failures of SystemInfo or General.Location show an error and return without calling the
		// base class; failures for any other key fall through to it.
		if (msg.arg1 < 0) {
			if ( msgContent.str.equals("SystemInfo") ||
					msgContent.str.equals("General.Location") ) {
				ErrorManager.Instance().ShowError(msg.what, msg.arg1,
						msgContent.str, true);
				return 0;
			}
		}
		
		// The SystemInfo reply is stored with msg.arg2 and then decides which configs to register;
		// GetConfig(false) comes only after they are added.
		if (null != msgContent.pData && msgContent.pData.length > 0 && msgContent.str.equals("SystemInfo")) {

			HandleConfigData<DEV_SystemInfo_JSON> config = new HandleConfigData<DEV_SystemInfo_JSON>();
			if (config.getDataObj(G.ToString(msgContent.pData),
					DEV_SystemInfo_JSON.class)) {

				DEV_SystemInfo_JSON devInfo = config.getObj();
				DataCenter.Instance().UpdateDeviceInfo(
						DataCenter.Instance().strOptDevID, devInfo,
						msg.arg2);
				// A channel below videoInChannel is a local input and uses Simplify.Encode, as does
				// any channel of a device that reports no videoInChannel. Higher channels are digital.
				if (null == DataCenter.Instance().GetDevInfo().sysInfoJson.videoInChannel
						|| DataCenter.Instance().GetDevInfo().sysInfoJson.videoInChannel > DataCenter
								.Instance().nOptChannel) {
					
					addH264Config();
					addEncodeConfig();
					GetConfig(false);

				} else {
					
					// Digital channels also read SmartH264, but their encode settings come from
					// the NetUse configs.
					addH264Config();
					
					// Get digital channel parameter capabilities
					this.mDigitalEncodeAbility = new DigitalEncodeConfigAbility(
							"NetUse.DigitalAbility");
					this.mDigitalEncodeAbility_CP = new ConfigParam(
							"NetUse.DigitalAbility",
							this.mDigitalEncodeAbility);
					// The digital config is indexed from the first digital channel. Example: with
					// 4 video inputs, channel 6 is digital channel 2.
					this.mDigitalEncodeAbility_CP.chnnel = DataCenter
							.Instance().nOptChannel
							- DataCenter.Instance().GetDevInfo().sysInfoJson.videoInChannel;
					AddGetCfg(mDigitalEncodeAbility_CP);

					// Get digital channel parameter
					this.mDigitalEncodeConfig = new DigitalEncodeConfig(
							"NetUse.DigitalEncode");
					this.mDigitalEncodeConfig_CP = new ConfigParam(
							"NetUse.DigitalEncode", this.mDigitalEncodeConfig);
					this.mDigitalEncodeConfig_CP.chnnel = DataCenter
							.Instance().nOptChannel
							- DataCenter.Instance().GetDevInfo().sysInfoJson.videoInChannel;
					AddGetAndSetCfg(mDigitalEncodeConfig_CP);

					GetConfig(false);
				}
			}
		} else if (null != msgContent.pData && msgContent.pData.length > 0 && msgContent.str.equals("General.Location") ) {
			
			HandleConfigData<GeneralLocation> config = new HandleConfigData<GeneralLocation>();
			// A null video format returns 0 without caching and without calling the base class.
			// Otherwise the format is cached for this device, so later visits skip the request.
			if(config.getDataObj(G.ToString(msgContent.pData), GeneralLocation.class)) {
				
				GeneralLocation generalLocation = config.getObj();
				if(generalLocation.getVideoFormat() == null) {
					return 0;
				}

				if ("NTSC".equals(generalLocation.getVideoFormat())) {
					this._nMaxRate = 30;
				}

				SPUtil.getInstance(this).setSettingParam(
						DataCenter.Instance().strOptDevID + "VideoFormat",
						generalLocation.getVideoFormat());

			}
		}
		// Every reply not returned from above, including the config replies, also goes to the base
		// class.
		return super.OnFunSDKResult(msg, msgContent);
	}

	@Override
	@Deprecated
	public void updateUI(int id, boolean isSuccess) {
	}

	@Override
	public void updateUIByJson(String json, boolean isSuccess) {
	}

	private SystemFunctionAbility mSystemFunctionAbility;
	private ConfigParam mSystemFunctionAbility_CP;
	private EncodeConfigSimplify mEncodeConfigSimplify;
	private ConfigParam mEncodeConfigSimplify_CP;
	private EncodeConfigAbility mEncodeConfigAbility;
	private ConfigParam mEncodeConfigAbility_CP;
	private H264Config mH264Config;
	private ConfigParam mH264Config_CP;
	/**
	 * False until NetUse.DigitalAbility confirms digital encoding; OnClicked and setValues check
	 * it to pick a config object.
	 */
	private boolean mIsDigitalEncode;
	private boolean supportH264;
	/**
	 * Config names used both as request keys and as the szKey values compared in updateUI.
	 */
	public static String SYSTEMFUNCTION = "SystemFunction";
	public static String ENCODE_CAPABILITY = "EncodeCapability";
	public static String SIMPLIFY = "Simplify.Encode";
	public static String H264CONFIG = "AVEnc.SmartH264";
	
	/**
	 * Checks the sub mask of every allowed main resolution and keeps the index with the fewest
	 * pixels. The strict > keeps the first of equal sizes, so if the masks hold bits 3 and 4 it
	 * picks 4 (QCIF, 25344). It always returns 0; the result is left in _nMinSubRes.
	 */
	int InitMinSubRes() {
		// 查找最小辅码流规格
		long lMainMask = GetMainResMark();
		int nMinSize = 0, nSubMask = 0;
		for (int i = 0; i < N_RESOLUTION_COUNT; i++) {
			if (0 != (lMainMask & (1L << i))) {
				nSubMask = GetSubResMark(i);
				for (int k = 0; k < N_RESOLUTION_COUNT; k++) {
					if ((0 != (nSubMask & (1L << k)))) {
						if (nMinSize == 0 || nMinSize > GetResolutionSize(k) ) {
							nMinSize = GetResolutionSize(k);
							//未使用码率计算
							_nMinSubRes = k;
						}
					}
				}
			}
		}
		return 0;
	}
}
