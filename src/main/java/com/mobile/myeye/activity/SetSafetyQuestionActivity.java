/*
 * Both spinners list the same question texts, starting on the first and second question. save()
 * checks that two different questions were picked and that both answers are filled in before
 * sending. The request goes through FunSDK.DevCmdGeneral to the device in DataCenter.strOptDevID.
 * OnFunSDKResult waits for message 5131 carrying the command name, hides the progress, and then
 * either shows the error or closes with RESULT_OK.
 */
package com.mobile.myeye.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.R;
import com.mobile.myeye.base.BaseActivity;
import com.ui.base.APP;
import com.ui.base.ErrorManager;

/**
 * Sets the two safety questions of the device and their answers, with which the device password
 * can be reset later (RetrievePasswordActivity asks them with GetSafetyQuestion and checks the
 * answers with CheckSafetyAnswer). Sent as "SetSafetyQuestion" {"Question":[..],"Answer":[..]};
 * on success the screen returns RESULT_OK to DevModifyPwd.
 */
public class SetSafetyQuestionActivity extends BaseActivity {
	public static final String SET_SAFETY_QUESTION = "SetSafetyQuestion";
	private static final String[] QUESTIONS = { "safety_question_pet", "safety_question_city",
			"safety_question_school", "safety_question_mother", "safety_question_book" };
	/**
	 * The strings sent are what FunSDK.TS returns for these keys, not the keys in QUESTIONS.
	 */
	private String[] mQuestions;

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_set_safety_question);
		((TextView) findViewById(R.id.tv_config_title)).setText(FunSDK.TS("set_safety_question"));
		mQuestions = new String[QUESTIONS.length];
		for (int i = 0; i < QUESTIONS.length; i++) {
			mQuestions[i] = FunSDK.TS(QUESTIONS[i]);
		}
		initSpinner(R.id.sp_question1, 0);
		// The two spinners start on different questions, so an unchanged form already passes the
		// check that the questions differ.
		initSpinner(R.id.sp_question2, 1);
	}

	private void initSpinner(int id, int selection) {
		Spinner spinner = (Spinner) findViewById(id);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mQuestions);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setSelection(selection);
	}

	@Override
	public void OnClicked(int id) {
		if (id == R.id.iv_dev_video_setting_back_btn) {
			finish();
		} else if (id == R.id.iv_dev_video_setting_save_btn) {
			save();
		}
	}

	private void save() {
		// Spinner positions index mQuestions directly, since both adapters were built on it.
		int q1 = ((Spinner) findViewById(R.id.sp_question1)).getSelectedItemPosition();
		int q2 = ((Spinner) findViewById(R.id.sp_question2)).getSelectedItemPosition();
		// Answers are trimmed, so an answer of only spaces counts as empty.
		String a1 = GetEditText(R.id.et_answer1).trim();
		String a2 = GetEditText(R.id.et_answer2).trim();
		if (q1 == q2) {
			Toast.makeText(this, FunSDK.TS("question_not_same"), Toast.LENGTH_SHORT).show();
			return;
		}
		if (a1.isEmpty() || a2.isEmpty()) {
			Toast.makeText(this, FunSDK.TS("answer_not_empty"), Toast.LENGTH_SHORT).show();
			return;
		}
		JSONObject set = new JSONObject();
		set.put("Question", new JSONArray().fluentAdd(mQuestions[q1]).fluentAdd(mQuestions[q2]));
		set.put("Answer", new JSONArray().fluentAdd(a1).fluentAdd(a2));
		JSONObject cmd = new JSONObject();
		cmd.put("Name", SET_SAFETY_QUESTION);
		cmd.put("SessionID", "0x00000001");
		cmd.put(SET_SAFETY_QUESTION, set);
		APP.ShowProgess(FunSDK.TS("Saving"));
		// The reply is matched below by message 5131 together with msgContent.str equal to the
		// command name.
		FunSDK.DevCmdGeneral(GetId(), DataCenter.Instance().strOptDevID, 1650, SET_SAFETY_QUESTION, 0, 5000,
				cmd.toJSONString().getBytes(), -1, 0);
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		// Other replies, including a 5131 for another command, are ignored and leave the progress
		// showing.
		if (msg.what == 5131 && SET_SAFETY_QUESTION.equals(msgContent.str)) {
			APP.HideProgess();
			if (msg.arg1 < 0) {
				ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
			} else {
				Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();
			}
		}
		return 0;
	}
}
