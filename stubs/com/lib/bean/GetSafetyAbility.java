/*
 * Stand-in for the device SDK's "GetSafetyAbility" bean (com.lib.bean.GetSafetyAbility): the ways a
 * device offers to reset its password. Question: 0 none, 1 questions set, 2 questions supported but
 * not set; VerifyQRCode: 0 none, 1 supported, 2 supported through the cloud.
 */
package com.lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class GetSafetyAbility {
	@JSONField(name = "Question")
	private int question;
	@JSONField(name = "VerifyQRCode")
	private int verifyQRCode;

	public int getQuestion() {
		return question;
	}

	public void setQuestion(int v) {
		question = v;
	}

	public int getVerifyQRCode() {
		return verifyQRCode;
	}

	public void setVerifyQRCode(int v) {
		verifyQRCode = v;
	}
}
