/*
 * Reads prebuilt ad-blocking data from the app's adblock.db SQLite file, where each kind of data
 * is one Java-serialized map stored in a row picked by its name column. Every load method opens
 * the database, selects the row for its key, keeps the blob from the second column, turns it back
 * into a HashMap through deserialize, and then closes the cursor and the database. Callers get
 * null instead of an exception when the row is missing or its blob cannot be read. No connection
 * is kept between calls.
 */
package com.jalvanex.qiyubrowser.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.regex.Pattern;

public class AdblockStorage {
    /**
     * Used only to resolve the path of adblock.db on each load.
     */
    private Context context;

    public AdblockStorage(Context context) {
        this.context = context;
    }

    public HashMap<String, String> loadHide() {
        // openOrCreateDatabase makes an empty file if none exists, and the query below runs
        // outside the try, so a missing adblock table reaches the caller as an exception rather
        // than as null.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("adblock.db"), null);
        Cursor cursor = db.rawQuery("select * from adblock where name=?", new String[]{"hide"});
        byte[] hides = null;
        // If several rows share the name, the loop keeps the blob of the last one; with no row it
        // stays null, deserialize then throws, and the method returns null.
        while (cursor.moveToNext()) {
            hides = cursor.getBlob(1);
        }
        HashMap<String, String> hashMap = null;
        try {
            // The cast is unchecked, so a blob holding another map type only fails later, when its
            // entries are used.
            hashMap = (HashMap<String, String>) deserialize(hides);
        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();
        db.close();
        return hashMap;
    }

    /**
     * All four remaining loaders follow the steps of loadHide; the filter and whiteFilter rows
     * hold maps to compiled Patterns, and the two helper rows hold maps to Integer.
     */
    public HashMap<String, Pattern> loadFilters() {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("adblock.db"), null);
        Cursor cursor = db.rawQuery("select * from adblock where name=?", new String[]{"filter"});
        byte[] blob = null;
        while (cursor.moveToNext()) {
            blob = cursor.getBlob(1);
        }
        HashMap<String, Pattern> hashMap = null;
        try {
            hashMap = (HashMap<String, Pattern>) deserialize(blob);
        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();
        db.close();
        return hashMap;
    }

    public HashMap<String, Integer> loadFilterHelpers() {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("adblock.db"), null);
        Cursor cursor = db.rawQuery("select * from adblock where name=?", new String[]{"filterHelper"});
        byte[] blob = null;
        while (cursor.moveToNext()) {
            blob = cursor.getBlob(1);
        }
        HashMap<String, Integer> hashMap = null;
        try {
            hashMap = (HashMap<String, Integer>) deserialize(blob);
        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();
        db.close();
        return hashMap;
    }

    public HashMap<String, Pattern> loadWhiteFilters() {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("adblock.db"), null);
        Cursor cursor = db.rawQuery("select * from adblock where name=?", new String[]{"whiteFilter"});
        byte[] blob = null;
        while (cursor.moveToNext()) {
            blob = cursor.getBlob(1);
        }
        HashMap<String, Pattern> hashMap = null;
        try {
            hashMap = (HashMap<String, Pattern>) deserialize(blob);
        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();
        db.close();
        return hashMap;
    }

    public HashMap<String, Integer> loadWhiteFilterHelpers() {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("adblock.db"), null);
        Cursor cursor = db.rawQuery("select * from adblock where name=?", new String[]{"whiteFilterHelper"});
        byte[] blob = null;
        while (cursor.moveToNext()) {
            blob = cursor.getBlob(1);
        }
        HashMap<String, Integer> hashMap = null;
        try {
            hashMap = (HashMap<String, Integer>) deserialize(blob);
        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();
        db.close();
        return hashMap;
    }

    /**
     * Reads exactly one object with standard Java serialization; a null array or an unreadable
     * stream throws, and every caller catches that and returns null.
     */
    private Object deserialize(byte[] bytes) throws Exception {
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        ObjectInputStream ois = new ObjectInputStream(bais);
        return ois.readObject();
    }
}
