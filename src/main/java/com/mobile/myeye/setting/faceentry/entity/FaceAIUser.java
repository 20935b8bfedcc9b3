/*
 * Holds one face record as a plain mutable bean whose six properties fastjson reads and writes
 * through the annotated getters and setters; nothing is validated, so numeric fields stay 0 and
 * text fields null until set.
 */
package com.mobile.myeye.setting.faceentry.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class FaceAIUser {
    private String PictureType;
    private int FaceID;
    private String Name;
    private String Sex;
    private int Age;
    private String ViewType;


    /**
     * The getter and setter of each property share one JSONField name, so parsing and
     * serialization both use the capitalized key; without it fastjson would derive a lower-camel
     * key such as pictureType from the method name.
     */
    @JSONField(name = "PictureType")
    public String getPictureType() {
        return PictureType;
    }

    @JSONField(name = "PictureType")
    public void setPictureType(String pictureType) {
        PictureType = pictureType;
    }

    @JSONField(name = "FaceID")
    public int getFaceID() {
        return FaceID;
    }

    @JSONField(name = "FaceID")
    public void setFaceID(int faceID) {
        FaceID = faceID;
    }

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

    @JSONField(name = "ViewType")
    public String getViewType() {
        return ViewType;
    }

    @JSONField(name = "ViewType")
    public void setViewType(String viewType) {
        this.ViewType = viewType;
    }
}
