/*
 * Lets config screens work on plain beans instead of self-parsing configs. onGetReply takes over
 * the base's text hand-off: it picks the config out of the reply JSON, parses it with fastjson
 * into a new object of the registered bean's class (or into the registered list), and passes the
 * result to updateUI(ok, name, obj). The key found in the reply is kept so that getSendMsg writes
 * under the same key. A refused write reads that config again. setListener walks the whole content
 * view, so every seek bar reports to this activity.
 */
package com.mobile.myeye.setting;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.bean.HandleConfigData;
import com.mobile.myeye.DataCenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the device config screens that keep each config in a plain bean (ConfigParam with an
 * object, or an object and a list for configs that come as an array). A read reply is parsed
 * into a new bean of the same class (or into the list), which becomes the config's object and is
 * handed to updateUI(ok, name, bean); the screen changes that bean and save writes it back. The
 * screen's seek bars report to this activity.
 */
public abstract class Dev2ConfigBase extends DevConfigBase implements SeekBar.OnSeekBarChangeListener {

	/** The key the device answered each config under (e.g. "Record.[0]"), used again to write it. */
	private Map<String, String> mReplyKeys = new HashMap<String, String>();

	/** A read reply (ok false when it failed) with the bean, or the list, it was parsed into. */
	public abstract void updateUI(boolean ok, String name, Object obj);

	@Override
	public void setListener() {
		attachSeekBars(findViewById(android.R.id.content));
	}

	private void attachSeekBars(View view) {
		if (view instanceof SeekBar) {
			((SeekBar) view).setOnSeekBarChangeListener(this);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				attachSeekBars(group.getChildAt(i));
			}
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected void onGetReply(ConfigParam param, int result, String json) {
		boolean ok = false;
		if (result >= 0 && json.length() > 0) {
			try {
				JSONObject reply = JSON.parseObject(json);
				String key = reply.getString("Name");
				// A reply without "Name", or whose named key has no entry, falls back to the
				// registered name.
				if (key == null || !reply.containsKey(key)) {
					key = param.name;
				}
				Object value = reply.get(key);
				ok = value instanceof JSONObject || value instanceof JSONArray;
				if (reply.containsKey("Ret") && reply.getIntValue("Ret") < 0) {
					ok = false;
				}
				if (ok) {
					mReplyKeys.put(param.name, key);
					// The registered bean's class sets the parse target, so param.obj must be
					// non-null even for list configs.
					Class<?> cls = param.obj.getClass();
					if (param.list != null) {
						param.list.clear();
						if (value instanceof JSONArray) {
							param.list.addAll(JSON.parseArray(((JSONArray) value).toJSONString(), cls));
						} else {
							param.list.add(JSON.toJavaObject((JSONObject) value, cls));
						}
					} else {
						if (value instanceof JSONArray) {
							JSONArray array = (JSONArray) value;
							int chn = DataCenter.Instance().nOptChannel;
							// An array reply to a single-object config takes the element at the
							// selected channel, or element 0 when the channel is past the end. For
							// example, three elements and channel 5 give element 0. An empty array
							// becomes an empty object.
							value = array.isEmpty() ? new JSONObject() : array.get(chn < array.size() ? chn : 0);
						}
						param.obj = JSON.toJavaObject((JSONObject) value, cls);
					}
				}
			} catch (RuntimeException e) {
				ok = false;
			}
		}
		// The screen gets the list when one is registered, otherwise the new bean. That bean now
		// sits in param.obj, so a later save writes the object the screen edited.
		updateUI(ok, param.name, param.list != null ? param.list : param.obj);
	}

	@Override
	protected String getSendMsg(ConfigParam param) {
		// Without a successful read there is no stored key, so the registered name is used.
		String key = mReplyKeys.get(param.name);
		return HandleConfigData.getSendData(key == null ? param.name : key, "0x0000000A",
				param.list != null ? param.list : param.obj);
	}

	/** A write the device refused: the config is read again, so the screen shows what it keeps. */
	@Override
	public void updateUIByJson(String name, boolean isSuccess) {
		ConfigParam param = find(mGetCfgs, name);
		if (!isSuccess && param != null) {
			requestConfig(param);
		}
	}

	// Screens with seek bars override onProgressChanged; the tracking events need nothing here.
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
