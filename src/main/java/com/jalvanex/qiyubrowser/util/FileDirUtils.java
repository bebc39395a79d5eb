package com.jalvanex.qiyubrowser.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class FileDirUtils {

    /**
     * The external storage root, ending in "/".
     */
    public static String getRootPath() {
        // Built from the external storage path with a separator appended.
        return Environment.getExternalStorageDirectory().getPath() + File.separator;
    }

    /**
     * The app's base folder for per-user data, ending in "/"; each signed-in user has a folder
     * named by the user id below it.
     */
    public static String getStoragePath(Context cxt) {
        // Under the app's internal files folder; nothing here creates it.
        return cxt.getFilesDir().getPath() + File.separator + "users" + File.separator;
    }

    /**
     * Deletes the file, or the folder with everything in it.
     */
    public static void deleteFile(File file) {
        if (file.isDirectory()) {
            // listFiles gives null when the folder cannot be read; that folder is then left in
            // place.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        // Children are deleted first because a folder can only go once it is empty; a failed
        // delete is ignored.
        file.delete();
    }

    /**
     * A view intent for the file, typed by its extension (any type when the extension is unknown).
     */
    public static Intent getOpenFileIntent(String filePath) {
        File file = new File(filePath);
        String name = file.getName();
        // Without a dot lastIndexOf gives -1, so the whole name is used, e.g. "README" gives
        // "readme".
        String extension = name.substring(name.lastIndexOf(".") + 1).toLowerCase(Locale.US);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mimeType == null) {
            mimeType = "*/*";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets this intent be started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), mimeType);
        return intent;
    }
}
