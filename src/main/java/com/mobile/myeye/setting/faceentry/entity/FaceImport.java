package com.mobile.myeye.setting.faceentry.entity;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The JSON part of a FaceImport command (a face picture sent to the device): who the face is,
 * the picture's type, the action ("add") and the view it shows (main, left or right). The keys
 * keep their capitalised names, as in FaceAIUser.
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
