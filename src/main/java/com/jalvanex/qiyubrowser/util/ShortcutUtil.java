/*
 * Creates home-screen shortcuts by broadcasting the launcher install-shortcut intent, and checks
 * for existing ones by querying the launcher's favorites content provider. The provider authority
 * comes from scanning installed packages for a provider guarded by a READ_SETTINGS permission,
 * first the stock launcher's and then the default home app's, with a fixed authority chosen by
 * platform level as the last fallback. Query failures are caught: the title-only check then
 * answers true and the title-and-intent check answers false.
 */
package com.jalvanex.qiyubrowser.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

public class ShortcutUtil {

    public static final String installShortcutAction="com.android.launcher.action.INSTALL_SHORTCUT";

    /**
     * Fire-and-forget: the launcher that receives the broadcast creates the shortcut, and nothing
     * is returned. The duplicate extra tells it whether a second shortcut with the same name is
     * allowed.
     */
    public static void addShortcut(Context cxt, Intent intent, String name, boolean duplicate, Bitmap icon){
        Intent shortcut=new Intent(installShortcutAction);
        shortcut.putExtra("duplicate",duplicate);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,name);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON,icon);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,intent);
        cxt.sendBroadcast(shortcut);
    }

    /**
     * True if any favorites row has this title; a null cursor gives false, but an exception gives
     * true, so a caller that adds only when this is false will not add after a failed query.
     */
    public static boolean shortcutExists(Context cxt,String title){
        boolean hasShortcut=true;
        Cursor cursor=null;
        try{
            // The title is bound through the ? placeholder rather than concatenated into the
            // selection.
            cursor=cxt.getContentResolver().query(getLauncherFavoritesUri(cxt),new String[]{"title"}, "title=? ", new String[]{title},null);
            hasShortcut= !(cursor==null || cursor.getCount()<=0);
            if(cursor!=null && !cursor.isClosed()){
                cursor.close();
            }
        }
        catch(Exception e){
            e.printStackTrace();
            hasShortcut=true;
        }
        return hasShortcut;
    }

    /**
     * Matches title and intent together; the stored intent column must equal intent.toUri(0)
     * exactly, so any difference in extras or flags means no match. Failures answer false.
     */
    public static boolean shortcutExistsWithIntent(Context cxt, String title, Intent intent){
        boolean hasShortcut=false;
        Cursor cursor=null;
        try{
            cursor=cxt.getContentResolver().query(getLauncherFavoritesUri(cxt),new String[]{"title","intent"}, "title=?  and intent=?", new String[]{title,intent.toUri(0)},null);
            hasShortcut= !(cursor==null || cursor.getCount()<=0);
            if(cursor!=null && !cursor.isClosed()){
                cursor.close();
            }
        }
        catch(Exception e){
            e.printStackTrace();
            hasShortcut=false;
        }
        return hasShortcut;
    }

    private static Uri getLauncherFavoritesUri(Context cxt){
        StringBuilder stringBuilder=new StringBuilder();
        String authority=findProviderAuthority(cxt,"com.android.launcher.permission.READ_SETTINGS");
        if(authority==null || authority.trim().equals("")){
            // If the home app cannot be resolved the package is empty and the permission searched
            // becomes ".permission.READ_SETTINGS".
            authority=findProviderAuthority(cxt,getDefaultLauncherPackage(cxt)+".permission.READ_SETTINGS");
        }
        stringBuilder.append("content://");
        if(TextUtils.isEmpty(authority)){
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.FROYO){
                stringBuilder.append("com.android.launcher.settings");
            }
            else if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
                stringBuilder.append("com.android.launcher2.settings");
            }
            else{
                stringBuilder.append("com.android.launcher3.settings");
            }
        }
        else{
            stringBuilder.append(authority);
        }
        stringBuilder.append("/favorites?notify=true");
        return Uri.parse(stringBuilder.toString());
    }

    /**
     * Returns the authority of the first provider, in package iteration order, whose read or write
     * permission equals the given one; returns an empty string for an empty permission, when
     * nothing matches, or on any exception.
     */
    private static String findProviderAuthority(Context cxt, String permission) {
        String empty="";
        if (TextUtils.isEmpty(permission)) {
            return empty;
        }
        try {
            // GET_PROVIDERS fills in the providers field.
            List<PackageInfo> packages = cxt.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
            if (packages == null) {
                return empty;
            }
            Iterator<PackageInfo> iterator = packages.iterator();
            while (iterator.hasNext()) {
                ProviderInfo[] providers = iterator.next().providers;
                if (providers != null) {
                    int i = 0;
                    while (i < providers.length) {
                        if (permission.equals(providers[i].readPermission) || permission.equals(providers[i].writePermission)) {
                            return providers[i].authority;
                        }
                        i++;
                    }
                }
            }
            return empty;
        } catch (Exception e) {
            e.printStackTrace();
            return empty;
        }
    }

    /**
     * Resolves the HOME intent; when no default home app is set the match is the system chooser in
     * package "android", which is treated as no launcher and gives an empty string.
     */
    private static String getDefaultLauncherPackage(Context cxt){
        String packageName="";
        Intent intent=new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo=cxt.getPackageManager().resolveActivity(intent,0);
        if(resolveInfo!=null && resolveInfo.activityInfo!=null){
            packageName=resolveInfo.activityInfo.packageName;
            if(packageName.equals("android")){
                packageName="";
            }
        }
        return packageName;
    }

}
