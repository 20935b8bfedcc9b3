/*
 * Keeps a per-device, per-channel list of enrolled people in the local settings as a JSON string.
 * The list is loaded at start and shown as rows of name, sex and birth year. The add button
 * validates the form, builds a pending FaceAIUser and starts CameraActivity for a result. Only a
 * result code of 200 for that request moves the pending person into the list, saves the whole list
 * again and clears the name field. A missing device serial or a negative channel closes the screen
 * before anything is loaded.
 */
package com.mobile.myeye.setting.faceentry;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.R;
import com.mobile.myeye.base.BaseActivity;
import com.mobile.myeye.setting.faceentry.entity.FaceAIUser;
import com.mobile.myeye.setting.faceentry.view.CameraActivity;
import com.mobile.myeye.utils.SPUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Face import of the selected channel (extras "devSn", "channel"): the people whose faces were
 * sent to the device from this phone, and a form (name, sex, birth year) that opens CameraActivity
 * to capture and send a new face. A capture that ends with result 200 adds the person, kept per
 * device in the settings as a JSON list of FaceAIUser.
 */
public class FaceEntryListActivity extends BaseActivity {
	private static final int REQUEST_CAPTURE = 1;
	/**
	 * Sex codes stored in FaceAIUser, in the same order as the spinner entries Male and Female, so
	 * the selected position indexes straight into this array.
	 */
	private static final String[] SEX = { "male", "female" };
	private String mDevSn;
	private int mChannel;
	private List<FaceAIUser> mUsers;
	/**
	 * Person built by capture and waiting for the camera result; null when nothing is waiting. It
	 * is added only if it is still set when the result arrives.
	 */
	private FaceAIUser mPending;
	private List<String> mRows = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_face_entry_list);
		((TextView) findViewById(R.id.tv_config_title)).setText(FunSDK.TS("import_Face_Image"));
		mDevSn = getIntent().getStringExtra("devSn");
		// The -1 default makes a missing channel extra fail the check below.
		mChannel = getIntent().getIntExtra("channel", -1);
		if (mDevSn == null || mChannel < 0) {
			finish();
			return;
		}
		Spinner sex = (Spinner) findViewById(R.id.sp_face_entry_sex);
		ArrayAdapter<String> sexAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				new String[] { FunSDK.TS("Male"), FunSDK.TS("Female") });
		sexAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sex.setAdapter(sexAdapter);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mRows);
		((ListView) findViewById(R.id.lv_face_entry)).setAdapter(mAdapter);
		String saved = SPUtil.getInstance(this).getSettingParam(key(), "");
		// An empty stored string means no people yet; otherwise fastjson parses the saved array
		// back into FaceAIUser objects.
		mUsers = saved.isEmpty() ? new ArrayList<FaceAIUser>() : JSON.parseArray(saved, FaceAIUser.class);
		showUsers();
	}

	private String key() {
		// Settings key; e.g. serial ABC and channel 2 give "ABC_2FaceEntryList", so each channel
		// of each device keeps its own list.
		return mDevSn + "_" + mChannel + "FaceEntryList";
	}

	private void showUsers() {
		mRows.clear();
		for (FaceAIUser user : mUsers) {
			// Any sex other than "male" is shown as Female. getAge holds the birth year that
			// capture stored, not an age.
			mRows.add(user.getName() + "  " + FunSDK.TS("male".equals(user.getSex()) ? "Male" : "Female") + "  "
					+ user.getAge());
		}
		findViewById(R.id.tv_face_entry_empty).setVisibility(mRows.isEmpty() ? View.VISIBLE : View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void OnClicked(int id) {
		if (id == R.id.iv_face_entry_back) {
			finish();
		} else if (id == R.id.btn_face_entry_add) {
			capture();
		}
	}

	private void capture() {
		String name = GetEditText(R.id.et_face_entry_name).trim();
		int year;
		try {
			// A blank or non-numeric year becomes -1, so it fails the range check below and shows
			// the birth-year message.
			year = Integer.parseInt(GetEditText(R.id.et_face_entry_birth_year).trim());
		} catch (NumberFormatException e) {
			year = -1;
		}
		if (name.isEmpty()) {
			Toast.makeText(this, FunSDK.TS("UserNameEmpty"), Toast.LENGTH_SHORT).show();
			return;
		}
		// Accepted years run from 1900 to the current year, both inclusive.
		if (year < 1900 || year > Calendar.getInstance().get(Calendar.YEAR)) {
			Toast.makeText(this, FunSDK.TS("Birth_year_error"), Toast.LENGTH_SHORT).show();
			return;
		}
		mPending = new FaceAIUser();
		mPending.setName(name);
		mPending.setSex(SEX[((Spinner) findViewById(R.id.sp_face_entry_sex)).getSelectedItemPosition()]);
		mPending.setAge(year);
		mPending.setPictureType("jpg");
		mPending.setViewType("main");
		// The new face ID is one more than the last person's (e.g. last ID 4 gives 5), or 1 for an
		// empty list. This relies on the list staying in the order people were added.
		mPending.setFaceID(mUsers.isEmpty() ? 1 : mUsers.get(mUsers.size() - 1).getFaceID() + 1);
		Intent intent = new Intent(this, CameraActivity.class);
		intent.putExtra("devSn", mDevSn);
		intent.putExtra("channel", mChannel);
		intent.putExtra("name", name);
		intent.putExtra("sex", mPending.getSex());
		intent.putExtra("birth_year", year);
		startActivityForResult(intent, REQUEST_CAPTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Another request code, any result other than 200, or no pending person leaves the list
		// unchanged.
		if (requestCode == REQUEST_CAPTURE && resultCode == 200 && mPending != null) {
			mUsers.add(mPending);
			mPending = null;
			// The whole list is rewritten under the same key, so it survives leaving the screen.
			SPUtil.getInstance(this).setSettingParam(key(), JSON.toJSONString(mUsers));
			SetValue(R.id.et_face_entry_name, "");
			showUsers();
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		return 0;
	}
}
