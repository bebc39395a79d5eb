/*
 * Reads and writes typed values in one private SharedPreferences file and declares the key names
 * used with it. putPref picks the typed setter from the runtime type of the value, and getPref
 * picks the typed getter from the type of the default, so a key must be read with a default of the
 * type it was written with. Every write goes through EditorApplier, which uses apply when it can
 * be invoked and commit otherwise.
 */
package com.jalvanex.qiyubrowser.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class PrefsStore {

    public static final String immersiveModePref="immersiveMode";
    public static final String lastShowSetDefaultPref="lastShowSetDefault";
    /**
     * hotUrl1Main, hotUrl1Alt, hotUrl1Extra and hotUrl1Last all hold the same string, so they
     * address one entry and a write through any of them replaces the value seen by the others.
     */
    public static final String hotUrl1Main="hotUrl1";
    public static final String hotUrl1Alt="hotUrl1";
    public static final String hotUrl1Extra="hotUrl1";
    public static final String usernamePref="username";
    public static final String passwordPref="password";
    public static final String lastSyncTimePref="lastSyncTime";
    public static final String pcBookmarkTimestampPref="pcBookmarkTimestamp";
    public static final String mobileBookmarkTimestampPref="mobileBookmarkTimestamp";
    public static final String userAgentPref="userAgent";
    public static final String hasShortcutPref="hasShortcut";
    public static final String startAppPref="startApp";
    public static final String disableJSPref="disableJS";
    public static final String searchEnginePref="searchEngine";
    public static final String searchUrlPref="searchUrl";
    public static final String restoreStatePref="restoreState";
    public static final String multiWindowStylePref="multiWindowStyle";
    public static final String showSetDefaultSnackPref="showSetDefaultSnack";
    public static final String gesturePref ="gesture";
    public static final String showWeatherFailPref="showWeatherFail";
    public static final String showGestureTutorPref="showGestureTutor";
    public static final String showHotPref="showHot";
    public static final String colorfulModePref="colorfulMode";
    public static final String defaultColorPref="defaultColor";
    public static final String datebaseToJsonPref="datebaseToJson";
    public static final String isFirstTimePref="isFirstTime";
    public static final String version105="1.05";
    public static final String version108="1.08";
    public static final String version110="1.10";
    /**
     * Every method here opens this one file, so changing the name leaves values already stored
     * under the old name unreachable.
     */
    public static final String shareDataFileName = "share_data";
    public static final String isIncognitoPref = "isIncognito";
    public static final String isPortraitPref = "isPortrait";
    /**
     * The stored key is the literal value, with its own capitalisation, not the field name;
     * renaming the value loses existing data.
     */
    public static final String isNoImgPref = "ISNoImg";
    public static final String cityPref = "city";
    public static final String temperaturePref = "temperature";
    public static final String aqiPref = "aqi";
    public static final String aqiQualityPref = "aqiQuality";
    public static final String updateTimePref = "updateTime";
    public static final String weatherPref = "weather";
    public static final String weatherIconPref = "weatherIcon";
    public static final String cloudJsonTimeStampPref="cloudJsonTimeStamp";
    public static final String cloudCustomTimeStampPref="cloudCustomTimeStamp";
    public static final String cloudCatNavTimeStampPref="cloudCatNavTimeStamp";
    public static final String cloudPromoteTimeStampPref="cloudPromoteTimeStamp";
    public static final String nightmodePref="nightmode";
    public static final String fullscreenPref="fullscreen";
    public static final String adblockPref="adblock";
    public static final String needSyncNowPref="needSyncNow";
    public static final String haveSyncedPref="haveSynced";
    public static final String textFontSizePref="textFontSize";
    public static final String ignoreVersionCodePref="ignoreVersionCode";
    public static final String jpushUrlPref="jpushUrl";
    public static final String hotUrl1Last="hotUrl1";
    public static final String weatherDatePref="weather_date";
    public static final String weatherLunarPref="weather_lunar";

    /**
     * o must not be null. String, Integer, Boolean, Float and Long map to their typed setters; any
     * other type is stored as a String.
     */
    public static void putPref(Context cxt,String name,Object o){
        SharedPreferences.Editor editor=cxt.getSharedPreferences(shareDataFileName, Context.MODE_PRIVATE).edit();
        if(o instanceof String){
            editor.putString(name,(String)o);
        }
        else if(o instanceof Integer){
            editor.putInt(name,(Integer)o);
        }
        else if(o instanceof Boolean){
            editor.putBoolean(name,(Boolean)o);
        }
        else if(o instanceof Float){
            editor.putFloat(name,(Float)o);
        }
        else if(o instanceof Long){
            editor.putLong(name,(Long)o);
        }
        else{
            // For example a Double 1.5 is saved as the String "1.5", so it must be read back with
            // a String default.
            editor.putString(name,o.toString());
        }
        EditorApplier.applyOrCommit(editor);
    }

    /**
     * Returns null for a null default or any default type outside the five handled. If the key was
     * stored as a different type, the typed SharedPreferences getter throws ClassCastException: a
     * value written with putPref(cxt, "k", 3) and read with a String default fails rather than
     * converting.
     */
    public static Object getPref(Context cxt,String name,Object defaultObject)
    {
        SharedPreferences sharedPreferences = cxt.getSharedPreferences(shareDataFileName, Context.MODE_PRIVATE);
        if (defaultObject instanceof String)
        {
            return sharedPreferences.getString(name, (String) defaultObject);
        }
        else if (defaultObject instanceof Integer)
        {
            return sharedPreferences.getInt(name, (Integer) defaultObject);
        }
        else if (defaultObject instanceof Boolean)
        {
            return sharedPreferences.getBoolean(name, (Boolean) defaultObject);
        }
        else if (defaultObject instanceof Float)
        {
            return sharedPreferences.getFloat(name, (Float) defaultObject);
        }
        else if (defaultObject instanceof Long)
        {
            return sharedPreferences.getLong(name, (Long) defaultObject);
        }
        else return null;
    }

    /**
     * Goes through the same apply-or-commit path as putPref, so removal of an absent key is a
     * no-op write.
     */
    public static void removePref(Context cxt,String name){
        SharedPreferences.Editor editor=cxt.getSharedPreferences(shareDataFileName, Context.MODE_PRIVATE).edit();
        editor.remove(name);
        EditorApplier.applyOrCommit(editor);
    }

    /**
     * Removes every key in the shared file, not only the keys declared in this class.
     */
    public static void clearPrefs(Context cxt){
        SharedPreferences.Editor editor=cxt.getSharedPreferences(shareDataFileName, Context.MODE_PRIVATE).edit();
        editor.clear();
        EditorApplier.applyOrCommit(editor);
    }

    /**
     * True whenever the key is present, whatever type it was stored as, so a later getPref with a
     * default of another type can still throw.
     */
    public static boolean hasPref(Context cxt,String name){
        return cxt.getSharedPreferences(shareDataFileName, Context.MODE_PRIVATE).contains(name);
    }

    public static Map<String,?> getAllPrefs(Context cxt){
        return cxt.getSharedPreferences(shareDataFileName, Context.MODE_PRIVATE).getAll();
    }

    /**
     * Finds Editor.apply once by reflection and falls back to commit whenever it cannot be used.
     */
    private static class EditorApplier {
        /**
         * Resolved once when EditorApplier is first used; null if the platform's Editor has no
         * apply method.
         */
        private static final Method applyMethod = lookupApplyMethod();

        private static Method lookupApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException ignored) {
                // fall through
            }
            return null;
        }

        /**
         * apply updates the in-memory values at once and writes to disk in the background without
         * a result, while commit writes on the calling thread. An exception from the reflective
         * call is swallowed and the edit is committed instead, so the changes are still saved.
         */
        public static void applyOrCommit(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException ignored) {
                // fall through
            } catch (InvocationTargetException ignored) {
                // fall through
            } catch (IllegalAccessException ignored) {
                // fall through
            }
            // Reached only when apply is unavailable or invoking it threw.
            editor.commit();
        }
    }

}
