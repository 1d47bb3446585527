/*
 * Serves province and city records from a private SQLite file and builds the table from a bundled
 * tab-separated resource the first time it is needed. initDatabase is the entry point: it opens
 * the file, looks for CST_SYS_PARAM in sqlite_master and runs loadData when the table is missing.
 * The list readers open, query and close their own connection on each call, while
 * getProviceCodeByCityCode works on a connection the caller supplies and leaves it open.
 */
package com.evdeto.jltpay.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdeto.jlpay.entity.CityDistrict;
import com.evdeto.jlpay.entity.ProviceCity;
import com.evdeto.jltpay.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * 本地地区库：应用 databases 目录下的 test.db，表 CST_SYS_PARAM(OWNER,KEY,TYPE,VALUE,DESCR,RESERVE)。
 * 省份 DESCR="156"；城市 OWNER="CITY"，DESCR=省份 KEY（区县 OWNER="AREA"，DESCR=城市 KEY）。
 * 首次使用时建表，数据取自 res/raw/cst_sys_param：每行一条记录，六列按上面顺序以 Tab 分隔。
 */
public class DataBaseUtils {

    private static final String DB_NAME = "test.db";

    /**
     * 打开地区库（没有表时先建表并载入数据），由调用者关闭
     */
    public static SQLiteDatabase initDatabase() {
        // getInstance is null until Application.onCreate has run, so calling this any earlier
        // fails with a NullPointerException.
        Context context = MyApplication.getInstance();
        SQLiteDatabase db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        // Checking sqlite_master instead of a stored flag means that a database whose table
        // creation was rolled back is loaded again on the next call.
        Cursor cursor = db.rawQuery("select name from sqlite_master where type = 'table' and name = 'CST_SYS_PARAM'", null);
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        if (!exists) {
            loadData(context, db);
        }
        return db;
    }

    private static void loadData(Context context, SQLiteDatabase db) {
        // Table creation and all the inserts share one transaction, so a partly read resource
        // leaves neither the table nor any of its rows.
        db.beginTransaction();
        try {
            db.execSQL("create table CST_SYS_PARAM (OWNER text, KEY text, TYPE text, VALUE text, DESCR text, RESERVE text)");
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getResources().openRawResource(R.raw.cst_sys_param), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.length() > 0) {
                    // The -1 limit keeps trailing empty fields, so a line ending in a tab still
                    // yields six arguments with an empty RESERVE; every non-empty line must split
                    // into exactly six fields.
                    db.execSQL("insert into CST_SYS_PARAM values (?, ?, ?, ?, ?, ?)", line.split("\t", -1));
                }
            }
            reader.close();
            // This is reached only after the whole resource has been read. An IOException skips
            // it, so endTransaction rolls everything back; an SQL error from execSQL is not caught
            // here and propagates after that rollback.
            db.setTransactionSuccessful();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 所有省份
     */
    public static ArrayList<Object> getProviceData() {
        // An empty filter excludes nothing, so every province row is returned.
        return getProviceData(new HashSet<String>());
    }

    /**
     * 省份，filter 中的省份 KEY 不列出
     */
    public static ArrayList<Object> getProviceData(HashSet<String> filter) {
        ArrayList<Object> list = new ArrayList<Object>();
        SQLiteDatabase db = initDatabase();
        // The query selects by DESCR only, so any row whose DESCR is "156" is treated as a
        // province, whatever its OWNER.
        Cursor cursor = db.rawQuery("select * from CST_SYS_PARAM where DESCR = ?", new String[]{"156"});
        while (cursor.moveToNext()) {
            String KEY = cursor.getString(cursor.getColumnIndex("KEY"));
            if (!filter.contains(KEY)) {
                // Rows whose KEY is in filter are skipped; VALUE is trimmed, so padded names come
                // back without surrounding spaces.
                list.add(new ProviceCity(cursor.getString(cursor.getColumnIndex("OWNER")), KEY,
                        cursor.getString(cursor.getColumnIndex("TYPE")),
                        cursor.getString(cursor.getColumnIndex("VALUE")).trim(),
                        cursor.getString(cursor.getColumnIndex("DESCR")),
                        cursor.getString(cursor.getColumnIndex("RESERVE"))));
            }
        }
        cursor.close();
        // Because the connection is closed here, each call reopens the file through initDatabase;
        // callers get detached lists and hold no database handle.
        db.close();
        return list;
    }

    /**
     * 某省份下的城市
     */
    public static ArrayList<Object> getCityData(String provinceKey) {
        ArrayList<Object> list = new ArrayList<Object>();
        SQLiteDatabase db = initDatabase();
        // Only rows owned by CITY under this province KEY are returned; district rows with OWNER
        // "AREA" are left out even when their DESCR matches.
        Cursor cursor = db.rawQuery("select * from CST_SYS_PARAM where DESCR = ? and OWNER = 'CITY'",
                new String[]{provinceKey});
        while (cursor.moveToNext()) {
            list.add(new CityDistrict(cursor.getString(cursor.getColumnIndex("OWNER")),
                    cursor.getString(cursor.getColumnIndex("KEY")),
                    cursor.getString(cursor.getColumnIndex("TYPE")),
                    cursor.getString(cursor.getColumnIndex("VALUE")).trim(),
                    cursor.getString(cursor.getColumnIndex("DESCR")),
                    cursor.getString(cursor.getColumnIndex("RESERVE"))));
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * 城市所属省份的 KEY，找不到返回 null
     */
    public static String getProviceCodeByCityCode(String cityCode, SQLiteDatabase db) {
        // Returns the DESCR of the first matching city row, or null when no row matches. The db is
        // not closed here, so whoever opened it must close it.
        String proviceCode = null;
        Cursor cursor = db.rawQuery("select DESCR from CST_SYS_PARAM where KEY = ? and OWNER = 'CITY'",
                new String[]{cityCode});
        if (cursor.moveToFirst()) {
            proviceCode = cursor.getString(0);
        }
        cursor.close();
        return proviceCode;
    }
}
