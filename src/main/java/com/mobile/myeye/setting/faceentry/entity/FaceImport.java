/*
 * Holds the fields of one face picture sent with the FaceImport command, and fastjson serialises
 * it through its getters. Each getter and setter carries @JSONField so the JSON keys keep their
 * capitalised form (Name, Sex, Age and so on). Without it, fastjson's default naming from a getter
 * such as getName would give a lower-case key like name.
 */
package com.mobile.myeye.setting.faceentry.entity;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Plain fastjson bean for the "FaceImport" command that sends one face picture to the device:
 * the person (name, sex, birth year), the picture format, what to do ("add") and which view of
 * the face it is (main, left, right). The getters let fastjson write it; each pins its JSON key.
 */
public class FaceImport {
	private String Name;
	private String Sex;
	private int Age;
	private String PictureType;
	private String Action;
	private String ViewType;

	@JSONField(name = "Name")
	public String getName() {
		return Name;
	}

	@JSONField(name = "Name")
	public void setName(String name) {
		Name = name;
	}

	@JSONField(name = "Sex")
	public String getSex() {
		return Sex;
	}

	@JSONField(name = "Sex")
	public void setSex(String sex) {
		Sex = sex;
	}

	@JSONField(name = "Age")
	public int getAge() {
		return Age;
	}

	@JSONField(name = "Age")
	public void setAge(int age) {
		Age = age;
	}

	@JSONField(name = "PictureType")
	public String getPictureType() {
		return PictureType;
	}

	@JSONField(name = "PictureType")
	public void setPictureType(String pictureType) {
		PictureType = pictureType;
	}

	@JSONField(name = "Action")
	public String getAction() {
		return Action;
	}

	@JSONField(name = "Action")
	public void setAction(String action) {
		Action = action;
	}

	@JSONField(name = "ViewType")
	public String getViewType() {
		return ViewType;
	}

	@JSONField(name = "ViewType")
	public void setViewType(String viewType) {
		ViewType = viewType;
	}
}
