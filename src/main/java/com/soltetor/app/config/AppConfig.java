/*
 * Static helpers for app storage paths and stored column lists. getRootPath picks a base folder
 * and getPathTemp builds and creates a temp folder under it. setColumns and getColumns keep arrays
 * as JSON strings through the inherited putString and getString.
 */
package com.soltetor.app.config;

import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.soltetor.app.pojo.Column;

import java.io.File;

import lib.app.base.BaseApp;

public class AppConfig extends BaseConfig {
    public static boolean isDebug() {
        return false;
    }

    /**
     * Uses external storage when it is mounted, otherwise the internal files dir. Example: a root
     * of /storage/emulated/0 gives /storage/emulated/0/SolteTor.
     */
    public static String getRootPath() {
        String bianmiPath = getSDPath();
        if (TextUtils.isEmpty(bianmiPath))
            bianmiPath = BaseApp.getInstance().getFilesDir().getPath() + File.separator + "SolteTor";
        else
            bianmiPath += File.separator + "SolteTor";
        return bianmiPath;
    }

    private static String getSDPath() {
        String sdDir = "";
        // MEDIA_MOUNTED means external storage is present with read and write access; otherwise an
        // empty path is returned.
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory().toString();
        }
        return sdDir;
    }

    public static String getPathTemp() {
        String temp = getRootPath() + File.separator + "temp";
        File tempFolder = new File(temp);
        // mkdirs returns false when the folder already exists, so isDirectory covers that case; an
        // empty string means it could not be created.
        if (tempFolder.mkdirs() || tempFolder.isDirectory()) {
            return temp;
        } else {
            return "";
        }
    }

    public static void setColumns(Object[] columnArray, String key) {
        putString(key, new Gson().toJson(columnArray));
    }

    public static Column[] getColumns(String key) {
        // With nothing stored the json is null, and Gson then returns null instead of an array.
        String json = getString(key, null);
        return new Gson().fromJson(json, Column[].class);
    }
}
