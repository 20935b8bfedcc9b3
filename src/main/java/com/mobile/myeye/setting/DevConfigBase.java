/*
 * Runs the read and write round trips of the device config screens and keeps track of their
 * replies. Requests go out through FunSDK, and every reply returns to OnFunSDKResult, which
 * matches it by config name against the pending read or write list. When the last read answers,
 * the loading progress hides. When the last write answers, the saving progress hides and, if none
 * failed, the screen closes with a success toast. Subclasses can override onGetReply and
 * getSendMsg to change parsing and what is sent. The view helpers give spinners, seek bars, check
 * boxes, image switches and texts one int-valued get/set interface.
 */
package com.mobile.myeye.setting;

import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.R;
import com.mobile.myeye.base.BaseActivity;
import com.mobile.myeye.widget.SpinnerSelectItem;
import com.ui.base.APP;
import com.ui.base.ErrorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the device config screens whose configs parse themselves (IConfigBase). Each screen
 * registers its configs (AddGetCfg / AddSetCfg), reads them with GetConfig and gets every reply
 * as updateUI(json, name). Save (the title's save button) asks setValues to fill the configs,
 * stops when it returns a negative number, and otherwise writes every set config with
 * DevSetConfigByJson. Also holds the view helpers of these screens: image checks (0/1 toggles),
 * spinners whose items map to values, seek bars and texts.
 */
public abstract class DevConfigBase extends BaseActivity {

	/**
	 * Configs read by GetConfig; the same ConfigParam may also be in mSetCfgs.
	 */
	protected List<ConfigParam> mGetCfgs = new ArrayList<ConfigParam>();
	protected List<ConfigParam> mSetCfgs = new ArrayList<ConfigParam>();
	/** Names still waiting for their read reply; the progress hides when none is left. */
	private List<String> mPendingGet = new ArrayList<String>();
	/** Names still waiting for their write reply, and whether one of them failed. */
	private List<String> mPendingSet = new ArrayList<String>();
	/**
	 * Set on the first refused write of a save, so only one error shows and the screen stays open.
	 */
	private boolean mSetFailed;

	/** Fills the registered configs from the screen before they are sent; below 0 stops the save. */
	public abstract int setValues();

	/** A read reply of the registered config name, as the device's JSON text. */
	public abstract void updateUI(String json, String name);

	@Deprecated
	public abstract void updateUI(int id, boolean isSetting);

	/** The result of writing the registered config name. */
	public abstract void updateUIByJson(String name, boolean isSuccess);

	public void SetTitle(String title) {
		TextView tv = (TextView) findViewById(R.id.tv_config_title);
		if (tv != null) {
			tv.setText(FunSDK.TS(title));
		}
	}

	// ------------------------------------------------------------ configs

	public void AddGetCfg(ConfigParam param) {
		// Duplicates are ignored by equals, so registering twice never sends a config twice.
		if (!mGetCfgs.contains(param)) {
			mGetCfgs.add(param);
		}
	}

	public void AddSetCfg(ConfigParam param) {
		if (!mSetCfgs.contains(param)) {
			mSetCfgs.add(param);
		}
	}

	public void AddGetAndSetCfg(ConfigParam param) {
		AddGetCfg(param);
		AddSetCfg(param);
	}

	public void removeSet(ConfigParam param) {
		mSetCfgs.remove(param);
	}

	public void removeGetAndSet(ConfigParam param) {
		mGetCfgs.remove(param);
		mSetCfgs.remove(param);
	}

	public void GetConfig() {
		GetConfig(true);
	}

	/** Reads every registered config; showProgress shows the loading progress until all answered. */
	public void GetConfig(boolean showProgress) {
		// No progress shows when nothing is registered, since no reply would hide it.
		if (showProgress && !mGetCfgs.isEmpty()) {
			APP.ShowProgess(FunSDK.TS("Loading_Cfg2"));
		}
		for (ConfigParam param : mGetCfgs) {
			requestConfig(param);
		}
	}

	/** Reads one config; its reply comes to onGetReply. */
	protected void requestConfig(ConfigParam param) {
		// The name is recorded before the request so the reply, matched by name, is accepted. A
		// name requested twice stays pending until both replies have arrived.
		mPendingGet.add(param.name);
		FunSDK.DevGetConfigByJson(GetId(), DataCenter.Instance().strOptDevID, param.name, 4096,
				param.chnnel, 5000, 0);
	}

	/** Writes every set config after setValues has filled them. */
	public void SaveConfig() {
		// setValues runs first so the configs hold the screen's values before any is serialized.
		if (setValues() < 0) {
			return;
		}
		// With nothing to write, the save counts as a success at once.
		if (mSetCfgs.isEmpty()) {
			Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		APP.ShowProgess(FunSDK.TS("Saving"));
		// Reset on every save, so an earlier failure cannot suppress this save's success.
		mSetFailed = false;
		for (ConfigParam param : mSetCfgs) {
			mPendingSet.add(param.name);
			FunSDK.DevSetConfigByJson(GetId(), DataCenter.Instance().strOptDevID, param.name,
					getSendMsg(param), param.chnnel, 5000, 0);
		}
	}

	/** The JSON written for a set config: the config's own text. */
	protected String getSendMsg(ConfigParam param) {
		return ((IConfigBase) param.obj).getSendMsg();
	}

	/** A read reply of a registered config (result below 0: failed): handed to updateUI as text. */
	protected void onGetReply(ConfigParam param, int result, String json) {
		// A failed read arrives as an empty string, so subclasses test for empty text instead of a
		// result code.
		updateUI(result >= 0 ? json : "", param.name);
	}

	protected ConfigParam find(List<ConfigParam> list, String name) {
		for (ConfigParam param : list) {
			if (param.name.equals(name)) {
				return param;
			}
		}
		return null;
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		// Only replies to names still pending are handled; anything else falls through and returns
		// 0. remove also drops the name, so a late duplicate reply is ignored.
		if (msg.what == 5128 && mPendingGet.remove(msgContent.str)) {
			ConfigParam param = find(mGetCfgs, msgContent.str);
			if (param != null) {
				// Missing data is passed on as an empty string.
				onGetReply(param, msg.arg1, msgContent.pData == null ? "" : G.ToString(msgContent.pData));
			}
			if (mPendingGet.isEmpty()) {
				APP.HideProgess();
			}
		} else if (msg.what == 5129 && mPendingSet.remove(msgContent.str)) {
			updateUIByJson(msgContent.str, msg.arg1 >= 0);
			// Every write result reaches updateUIByJson, but only the first failure of a save
			// shows an error.
			if (msg.arg1 < 0 && !mSetFailed) {
				mSetFailed = true;
				ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
			}
			if (mPendingSet.isEmpty()) {
				APP.HideProgess();
				// After a failure the screen stays open so the user can save again.
				if (!mSetFailed) {
					Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}
		return 0;
	}

	// ------------------------------------------------------------ clicks

	@Override
	public void onClick(View v) {
		// Image switches toggle before OnClicked runs, so subclasses see the new value there.
		if (v instanceof ImageView && v.getTag() instanceof ImageCheckObject) {
			SetValue(v.getId(), GetIntValue(v.getId()) == 0 ? 1 : 0);
		}
		OnClicked(v.getId());
	}

	@Override
	public void OnClicked(int id) {
		if (id == R.id.iv_dev_video_setting_back_btn) {
			finish();
		} else if (id == R.id.iv_dev_video_setting_save_btn) {
			SaveConfig();
		}
	}

	// ------------------------------------------------------------ view helpers

	/** The view of id; for a SpinnerSelectItem, its spinner. */
	private View valueView(int id) {
		View v = findViewById(id);
		// A SpinnerSelectItem wraps a spinner; reads and writes go to the inner spinner.
		return v instanceof SpinnerSelectItem ? ((SpinnerSelectItem) v).getSpinner() : v;
	}

	/**
	 * Fills a spinner with texts; values[i] is what GetIntValue returns for item i (null: i). The
	 * values are kept as the spinner's tag, as BaseFragment reads them.
	 */
	public void InitSpinnerText(int id, String[] texts, int[] values) {
		Spinner spinner = (Spinner) valueView(id);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, texts);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setTag(values);
	}

	/**
	 * Makes an image a 0/1 switch that a tap toggles, starting at 0: its tag is the
	 * ImageCheckObject holding the value and showing the on or off picture.
	 */
	public void InitImageCheck(int id) {
		ImageView v = (ImageView) findViewById(id);
		v.setTag(new ImageCheckObject() {
			private int mValue;

			@Override
			public void SetValue(ImageView view, int value) {
				mValue = value;
				view.setSelected(value != 0);
				view.setImageResource(value != 0 ? R.drawable.config_check_on : R.drawable.config_check_off);
			}

			@Override
			public int GetValue() {
				return mValue;
			}
		});
		v.setOnClickListener(this);
		// Starting at 0 through SetValue makes the off picture show before any reply.
		SetValue(id, 0);
	}

	public int GetIntValue(int id) {
		View v = valueView(id);
		// The checks run from most to least specific; CheckBox must come before TextView, which it
		// extends.
		if (v instanceof Spinner) {
			int pos = ((Spinner) v).getSelectedItemPosition();
			int[] values = v.getTag() instanceof int[] ? (int[]) v.getTag() : null;
			if (values == null) {
				return pos;
			}
			// With values, a position outside them (e.g. -1 when nothing is selected) gives -1;
			// without values, the raw position is returned.
			return pos >= 0 && pos < values.length ? values[pos] : -1;
		} else if (v instanceof SeekBar) {
			return ((SeekBar) v).getProgress();
		} else if (v instanceof CheckBox) {
			return ((CheckBox) v).isChecked() ? 1 : 0;
		} else if (v instanceof ImageView) {
			// An ImageView that is not a switch reads as 0.
			return v.getTag() instanceof ImageCheckObject ? ((ImageCheckObject) v.getTag()).GetValue() : 0;
		} else if (v instanceof TextView) {
			try {
				// Empty or non-numeric text reads as 0.
				return Integer.parseInt(((TextView) v).getText().toString().trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	public String GetStringValue(int id) {
		View v = valueView(id);
		if (v instanceof Spinner) {
			Object item = ((Spinner) v).getSelectedItem();
			return item == null ? "" : item.toString();
		} else if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		return String.valueOf(GetIntValue(id));
	}

	/** Spinner: selects the item of that value (or position); seek bar: progress; switch: 0/1. */
	public void SetValue(int id, int value) {
		View v = valueView(id);
		if (v instanceof Spinner) {
			int[] values = v.getTag() instanceof int[] ? (int[]) v.getTag() : null;
			// Without a values tag the value is the position itself. With values {0, 5, 10}, value
			// 10 selects position 2, and a value not in the list leaves the selection unchanged.
			int pos = value;
			if (values != null) {
				pos = -1;
				for (int i = 0; i < values.length; i++) {
					if (values[i] == value) {
						pos = i;
						break;
					}
				}
			}
			Spinner spinner = (Spinner) v;
			if (pos >= 0 && spinner.getAdapter() != null && pos < spinner.getAdapter().getCount()) {
				spinner.setSelection(pos);
			}
		} else if (v instanceof SeekBar) {
			((SeekBar) v).setProgress(value);
		} else if (v instanceof CheckBox) {
			((CheckBox) v).setChecked(value != 0);
		} else if (v instanceof ImageView) {
			if (v.getTag() instanceof ImageCheckObject) {
				((ImageCheckObject) v.getTag()).SetValue((ImageView) v, value);
			}
		} else if (v instanceof TextView) {
			((TextView) v).setText(String.valueOf(value));
		}
	}

	public void SetValue(int id, boolean value) {
		SetValue(id, value ? 1 : 0);
	}
}
