/*
 * Keeps float feature vectors per face id in an SQLite file under the app's databases directory. A
 * registry table lists per-face table names of the form face_<id>, and each such table holds one
 * vector as rows of a single real column. writeFaceFeatureToLocal replaces an id's vector,
 * readLocalFaceFeature returns it in row order, and both rely on tableExist to detect a missing
 * table.
 */
package com.mobile.myeye.setting.faceentry.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.support.annotation.Nullable;

import com.mobile.myeye.MyEyeApplication;

/**
 * 本地缓存人脸特征数据的方案。其本质是SQLite
 */

public class FaceFeatureIo {
    private final static String FeatureTable = "users_table";

    public static boolean writeFaceFeatureToLocal(String faceId, float[] features) throws Exception {
        String faceFeaturePath = "/data/data/" + MyEyeApplication.getInstance()
                .getApplicationContext().getPackageName() + "/databases/"
                + "face_feature.db";
        SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(faceFeaturePath, null);
        sqLiteDatabase.execSQL("create table if not exists " + FeatureTable + "(username text primary key)");
        String tableName = "face_" + faceId;
        // The registry receives each face table name only once; repeated writes for the same id
        // find it and skip the insert.
        Cursor query = sqLiteDatabase.rawQuery("select username from " + FeatureTable + " where username=?", new String[]{tableName});
        if (query.getCount() <= 0) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("username", tableName);
            sqLiteDatabase.insert(FeatureTable, null, contentValues);
        }
        // An existing non-empty table is dropped so the new vector replaces the old one instead of
        // being appended to it; an empty table counts as absent and is reused by the create below.
        if (tableExist(sqLiteDatabase, tableName)) {
            sqLiteDatabase.execSQL("drop table " + tableName);
        }
        sqLiteDatabase.execSQL("create table if not exists " + tableName + "(featuredata real)");
        insertData(sqLiteDatabase, tableName, features);
        return true;
    }

    private static void insertData(SQLiteDatabase sqLiteDatabase, String tableName, float[] features) {
        for (float feature : features) {
            sqLiteDatabase.execSQL("insert into " + tableName + "(featuredata) values('" + feature + "')");
        }
    }

    @Nullable
    public static float[] readLocalFaceFeature(String faceId) {
        String tableName = "face_" + faceId;
        String faceFeaturePath = "/data/data/" + MyEyeApplication.getInstance().getApplicationContext()
                .getPackageName() + "/databases/"
                + "face_feature.db";
        SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(faceFeaturePath, null);
        if (!tableExist(sqLiteDatabase, tableName)) {
            return null;
        }
        Cursor query = sqLiteDatabase.rawQuery("select featuredata from " + tableName, null);
        // An id written with an empty array reads back as null, the same as an id that was never
        // written.
        if (query.getCount() <= 0) {
            return null;
        }
        float[] result = new float[query.getCount()];
        int k = 0;
        while (query.moveToNext()) {
            result[k] = query.getFloat(0);
            k++;
        }
        return result;
    }

    private static boolean tableExist(SQLiteDatabase sqLiteDatabase, String tableName) {
        Cursor query;
        try {
            // A missing table makes the count query throw, which is mapped to false; an empty
            // table also gives false.
            query = sqLiteDatabase.rawQuery("select count(*) from " + tableName, null);
        } catch (SQLiteException e) {
            return false;
        }
        if (query.moveToNext()) {
            if (query.getInt(0) > 0) {
                return true;
            }
        }
        return false;
    }
}
