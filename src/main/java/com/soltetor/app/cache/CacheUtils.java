/*
 * Writes objects to app-private files named by a key and reads them back, using Java object
 * streams over the Context's file streams. saveObject reports success as a boolean, while
 * readObject returns null for a missing file or any failure. readObject first asks
 * isExistDataCache whether the file exists, so a null context or absent file never opens a stream.
 * A file that fails with InvalidClassException is deleted, so later reads return null at the
 * existence check.
 */
package com.soltetor.app.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class CacheUtils {

    /**
     * 保存对象
     * @param context
     * @param ser
     * @param file
     * @return 是否保存成功
     */
    public static boolean saveObject(Context context,
                                     Serializable ser, String file) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        boolean result = false;
        try {
            // MODE_PRIVATE replaces any earlier file of the same name, so each save overwrites the
            // whole previous object.
            fos = context.openFileOutput(file, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ser);
            oos.flush();
            // Set only after both write and flush succeed; any exception before this point leaves
            // the result false.
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // If opening the file failed, oos and fos are still null; the NullPointerException
            // from close lands in the empty catch.
            try {
                oos.close();
            } catch (Exception e) {
            }
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 读取对象
     * @param context
     * @param file
     * @return 读取的对象
     */
    public static Serializable readObject(Context context, String file) {
        // Covers a null context as well as an absent file, since isExistDataCache returns false
        // for both.
        if (!isExistDataCache(context, file))
            return null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = context.openFileInput(file);
            ois = new ObjectInputStream(fis);
            // The caller casts further; a stored object of another type surfaces as a
            // ClassCastException there, not here.
            return (Serializable) ois.readObject();
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
            e.printStackTrace();
            // Removing the unreadable file makes later reads stop at the existence check instead
            // of failing again.
            if (e instanceof InvalidClassException) {
                File data = context.getFileStreamPath(file);
                data.delete();
            }
        } finally {
            try {
                ois.close();
            } catch (Exception e) {
            }
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * 判读缓存文件是否存在
     * @param context
     * @param cachefile
     * @return 是否存在改文件
     */
    public static boolean isExistDataCache(Context context, String cachefile) {
        boolean exist = false;
        if (context == null) return exist;
        // Resolves the name inside the app's private files directory, the same place
        // openFileOutput writes.
        File data = context.getFileStreamPath(cachefile);
        if (data.exists())
            exist = true;
        return exist;
    }

}
