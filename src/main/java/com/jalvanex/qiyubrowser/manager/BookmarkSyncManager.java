/*
 * Keeps the bookmark trees of one app process in a singleton and stores each tree as one line of
 * JSON: a local file in app storage, plus a user file, a zip for upload and the raw PC bookmarks
 * under the logged-in user's directory. localRoot mirrors the local file, userRoot is the last
 * tree read or downloaded for the user, and bookmarkRoot is the tree that is edited and uploaded.
 * Whether these are one object depends on login state and on which files exist. The network
 * methods compare server versions with timestamps kept in PrefsStore. Entries are matched across
 * trees by date_added.
 */
package com.jalvanex.qiyubrowser.manager;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalvanex.qiyubrowser.capture.AccountManager;
import com.jalvanex.qiyubrowser.database.BookmarkHistoryDao;
import com.jalvanex.qiyubrowser.entity.BookmarkBean;
import com.jalvanex.qiyubrowser.entity.MobileBookmarkBean;
import com.jalvanex.qiyubrowser.entity.UserInfoBean;
import com.jalvanex.qiyubrowser.util.FileDirUtils;
import com.jalvanex.qiyubrowser.util.Logger;
import com.jalvanex.qiyubrowser.util.NetworkUtil;
import com.jalvanex.qiyubrowser.util.PrefsStore;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkSyncManager {
    /**
     * Used for the app files directory, the per-user storage path and PrefsStore lookups.
     */
    Context context;
    private static volatile BookmarkSyncManager instance;

    private MobileBookmarkBean localRoot;   // 本地书签树
    private MobileBookmarkBean userRoot;   // 用户服务器书签树
    /**
     * Package-private so BookmarkUploadTask can merge downloaded entries straight into it.
     */
    MobileBookmarkBean bookmarkRoot;        // 用户当前书签树
    private String pcBookmarkJson;          // 电脑端的书签（json格式）

    /**
     * Replaced by a new empty list on each loadBookmarkTrees call and cleared by
     * BookmarkUploadTask after a merge. mergeLocalBookmarks skips server entries whose date_added
     * appears here, and getRemovedTimestamps exposes this same list object.
     */
    List<Long> removedTimestamps; // 记录被删除的书签的date_added
    public static final String LOCAL_BOOKMARK_FILE = "local_bm.json";
    public static final String USER_BOOKMARK_FILE = "user_bm.json";
    public static final String PC_BOOKMARK_FILE = "pc_bm.json";
    /**
     * Despite the name, this is used as the file name of the uncompressed JSON that zipBookmarks
     * packs, and as the name of the single zip entry.
     */
    public static final String BOOKMARKS_DIR_NAME = "Bookmarks";
    private static final String PLATFORM_PC = "pc";
    private static final String PLATFORM_MOBILE = "m";
    public static final String BOOKMARKS_ZIP_NAME = "Bookmarks.zip";

    public static final String TYPE_URL = "url";
    /**
     * The merges treat any node whose type is not TYPE_URL as a folder, and containsUrl treats any
     * node that is not TYPE_FOLDER as a URL.
     */
    public static final String TYPE_FOLDER = "folder";

    /**
     * startSync and the download and upload tasks set this flag, and each task clears it when it
     * ends. The download and upload tasks return at once while it is set.
     */
    public static boolean isSyncing = false;

    /**
     * Lazy double-checked creation on the volatile field. Only the context from the first call is
     * kept, and that first call reads bookmark files from disk.
     */
    public static BookmarkSyncManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new BookmarkSyncManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * The next getInstance rebuilds every tree from disk. Tasks that already hold the old instance
     * keep working on it.
     */
    public static void reset() {
        instance = null;
    }

    private BookmarkSyncManager(Context context) {
        this.context = context;

        // Runs first so that the local file exists before loadBookmarkTrees reads it.
        initLocalBookmarks();
        loadBookmarkTrees();
    }

    /**
     * 初始化本地书签
     */
    private void initLocalBookmarks() {
        File bookmarks = new File(context.getFilesDir() + File.separator + LOCAL_BOOKMARK_FILE);
        // Only on first run, when there is no local file: an empty root folder becomes both the
        // current and the local tree.
        if (!bookmarks.exists()) {
            MobileBookmarkBean rootFolder = new MobileBookmarkBean();
            rootFolder.setName("书签");
            rootFolder.setType(TYPE_FOLDER);
            rootFolder.setDate_added(System.currentTimeMillis());
            List<MobileBookmarkBean> rootChildren = new ArrayList<>();
            rootFolder.setChildren(rootChildren);
            bookmarkRoot = rootFolder;
            // saveBookmarks(LOCAL_BOOKMARK_FILE) serializes localRoot, so localRoot must be set
            // before the save on the next line.
            localRoot = bookmarkRoot;
            saveBookmarks(LOCAL_BOOKMARK_FILE);
        }
    }

    /**
     * 加载书签树
     */
    final void loadBookmarkTrees() {
        // Each reload starts with an empty removal list.
        removedTimestamps = new ArrayList<>();
        if(AccountManager.getInstance().getUserInfo()!=null){
            File userJson = new File(FileDirUtils.getStoragePath(context) + AccountManager.getInstance()
                    .getUserInfo().getUserID() + File.separator + USER_BOOKMARK_FILE);
            // Logged in with a user file: userRoot becomes current and localRoot is a separate
            // object read from the local file. Edits to bookmarkRoot then reach disk only through
            // the user file. In every other case one local tree serves as both roots.
            if (userJson.exists()) {
                userRoot = readUserBookmarks();
                localRoot = readLocalBookmarks();
                bookmarkRoot = userRoot;
            }else {
                bookmarkRoot = readLocalBookmarks();
                localRoot = bookmarkRoot;
            }
        }else {
            bookmarkRoot = readLocalBookmarks();
            localRoot = bookmarkRoot;
        }
    }

    private MobileBookmarkBean readLocalBookmarks() {
        File localBookmark = new File(context.getFilesDir() + File.separator + LOCAL_BOOKMARK_FILE);
        // Returns null when the local file is missing.
        if (localBookmark.exists()) {
            return readBookmarkFile(localBookmark);
        }else {
            return null;
        }
    }

    private MobileBookmarkBean readUserBookmarks() {
        UserInfoBean userInfo = AccountManager.getInstance().getUserInfo();
        MobileBookmarkBean userBookmarks;
        // Returns null when nobody is logged in or the user has no bookmark file yet.
        if (userInfo != null) {
            String id = userInfo.getUserID();
            File userJson = new File(FileDirUtils.getStoragePath(context) + id + File.separator + USER_BOOKMARK_FILE);
            if (userJson.exists()) {
                userBookmarks = readBookmarkFile(userJson);
            }else {
                userBookmarks = null;
            }
            return userBookmarks;
        }else {
            return null;
        }
    }

    /**
     * Only the first line is read, which matches saveBookmarks writing Gson's single-line output.
     * An empty file or an empty first line gives null, as does an IOException. A Gson parse error
     * is not caught and reaches the caller.
     */
    private MobileBookmarkBean readBookmarkFile(File bookmarks) {
        MobileBookmarkBean rootBookmark = null;
        try {
            InputStream inputStream = new FileInputStream(bookmarks);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String json = reader.readLine();
            if(!TextUtils.isEmpty(json)){
                rootBookmark = new Gson().fromJson(json, MobileBookmarkBean.class);
            }
            inputStream.close();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rootBookmark;
    }

    /**
     * 为当前用户添加url书签
     *
     * @param title  标题
     * @param url    网址
     * @param parent 父文件夹
     */
    public void addUrlBookmark(String title, String url, MobileBookmarkBean parent) {
        MobileBookmarkBean newBookmark = new MobileBookmarkBean();
        newBookmark.setName(title);
        newBookmark.setUrl(url);
        newBookmark.setType(TYPE_URL);
        newBookmark.setDate_added(System.currentTimeMillis());
        addBookmark(newBookmark, parent);
    }

    /**
     * 为当前用户创建文件夹
     *
     * @param name   文件夹名
     * @param parent 父文件夹
     */
    public void addFolder(String name, MobileBookmarkBean parent) {
        MobileBookmarkBean newFolder = new MobileBookmarkBean();
        newFolder.setName(name);
        newFolder.setType(TYPE_FOLDER);
        newFolder.setDate_added(System.currentTimeMillis());
        List<MobileBookmarkBean> childrenList = new ArrayList<>();
        newFolder.setChildren(childrenList);
        addBookmark(newFolder, parent);
    }

    /**
     * A null parent means the root of bookmarkRoot. A non-null parent must be a folder whose
     * children list is set. The upload thread starts after every add, and the task itself returns
     * when a sync is running or nobody is logged in.
     */
    private void addBookmark(MobileBookmarkBean newBookmark, MobileBookmarkBean parent) {
        if (parent != null) {
            parent.getChildren().add(newBookmark);
        } else {
            bookmarkRoot.getChildren().add(newBookmark);
        }
        if(AccountManager.getInstance().getUserInfo()!=null){
            // Saves go through the current singleton, which is this object unless reset() has run
            // since this one was created.
            getInstance(context).saveBookmarks(LOCAL_BOOKMARK_FILE);
            getInstance(context).saveBookmarks(USER_BOOKMARK_FILE);
        }else {
            getInstance(context).saveBookmarks(LOCAL_BOOKMARK_FILE);
        }
        startUploadTask();
    }

    /**
     * Only the root's direct children are checked. URLs inside folders are never found.
     */
    public boolean containsUrl(String url){
        return containsUrl(url, "");
    }

    public boolean containsUrl(String url, String excludeUrl){
        for (MobileBookmarkBean child : bookmarkRoot.getChildren()) {
            if(!child.getType().equals(TYPE_FOLDER)){
                // A match whose URL also equals excludeUrl is ignored, so the result is false
                // whenever url equals excludeUrl.
                if(child.getUrl().equals(url) && !child.getUrl().equals(excludeUrl)){
                    return true;
                }
            }
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void saveBookmarks(String fileName) {
        Gson gson = new Gson();
        String json = "";
        File file = null;
        switch (fileName){
            case LOCAL_BOOKMARK_FILE:
                json = gson.toJson(localRoot);
                file = new File(context.getFilesDir() + File.separator + LOCAL_BOOKMARK_FILE);
                break;
            case USER_BOOKMARK_FILE:
                file = new File(FileDirUtils.getStoragePath(context) + AccountManager.getInstance()
                        .getUserInfo().getUserID() + File.separator + USER_BOOKMARK_FILE);
                json = gson.toJson(bookmarkRoot);
                break;
            case BOOKMARKS_DIR_NAME:
                file = new File(FileDirUtils.getStoragePath(context) + AccountManager.getInstance()
                        .getUserInfo().getUserID() + File.separator + BOOKMARKS_DIR_NAME);
                json = gson.toJson(bookmarkRoot);
                break;
            case PC_BOOKMARK_FILE:
                file = new File(FileDirUtils.getStoragePath(context) + AccountManager.getInstance()
                        .getUserInfo().getUserID() + File.separator + PC_BOOKMARK_FILE);
                json = pcBookmarkJson;
                break;
        }
        FileOutputStream fileOutputStream;
        try {
            // The parent directory is not created here. If it is missing, the IOException is
            // caught and the file is not written.
            fileOutputStream = new FileOutputStream(file);
            // The bytes are encoded with the default charset, decoded as UTF-8 and encoded again.
            // On Android, whose default is UTF-8, the file ends up as UTF-8 JSON.
            fileOutputStream.write(new String(json.getBytes(), "utf-8").getBytes());
            fileOutputStream.close();
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void startSync() {
        // The flag is set before the thread starts so that upload or download tasks started in the
        // meantime return early. BookmarkSyncTask clears it. The flag is not checked here.
        isSyncing = true;
        BookmarkSyncTask task = new BookmarkSyncTask(this);
        new Thread(task).start();
    }

    /**
     * 下载服务器端的移动端书签，与本地书签合并，并记录同步时间和版本
     *
     * @param version 服务器端书签版本
     */
    void downloadMobileBookmarks(long version) throws Exception{
        String u = (String) PrefsStore.getPref(context, "username", "");
        String p = (String) PrefsStore.getPref(context, "password", "");
        // getUserID runs before the credential check, so a logged-out call throws to the caller,
        // which the tasks catch.
        String id = AccountManager.getInstance().getUserInfo().getUserID();
        // Without a stored user name and password the method does nothing, and the stored version
        // stays unchanged.
        if (!TextUtils.isEmpty(u) && !TextUtils.isEmpty(p)) {
            String link = "https://sync.example/sync/bookmark.aspx?a=get" +
                    "&u=" + Uri.encode(u) + "&p=" + Uri.encode(p) + "&id=" + id + "&f=" + PLATFORM_MOBILE;
            try {
                URL url = new URL(link);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setRequestMethod("POST");
                connection.connect();
                // Only a 200 reply whose content type contains zip is imported. A missing content
                // type throws and is caught below.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK && connection.getContentType().contains("zip")) {
                    InputStream inputStream = connection.getInputStream();
                    // If the import throws a runtime exception, control jumps to the catch. The
                    // version below is then not recorded, so the next check downloads again.
                    importZipStream(inputStream);
                    // Minute resolution, for example 2024-01-31 09:05. The value is only stored as
                    // display text.
                    String updateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(System.currentTimeMillis());
                    PrefsStore.putPref(context, "lastSyncTime", updateTime);
                    // Stores the version passed in from fetchServerVersion rather than one read
                    // from this reply.
                    PrefsStore.putPref(context, "mobileBookmarkTimestamp", version);
                }
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Makes the same request as downloadMobileBookmarks but only returns the parsed tree. It
     * changes no trees and no prefs, and the caller does the merge. The result is null when
     * credentials are missing, when the reply is not a 200 zip, or on any exception.
     */
    final MobileBookmarkBean fetchMobileBookmarks() throws Exception {
        String u = (String) PrefsStore.getPref(context, "username", "");
        String p = (String) PrefsStore.getPref(context, "password", "");
        String id = AccountManager.getInstance().getUserInfo().getUserID();
        MobileBookmarkBean bookmarkBean = null;
        if (!TextUtils.isEmpty(u) && !TextUtils.isEmpty(p)) {
            String link = "https://sync.example/sync/bookmark.aspx?a=get" +
                    "&u=" + Uri.encode(u) + "&p=" + Uri.encode(p) + "&id=" + id + "&f=" + PLATFORM_MOBILE;
            try {
                URL url = new URL(link);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.connect();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK && connection.getContentType().contains("zip")) {
                    ZipInputStream zipInputStream = new ZipInputStream(connection.getInputStream());
                    // Only the first zip entry is read. Any further entries are ignored.
                    zipInputStream.getNextEntry();
                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = zipInputStream.read(buffer)) != -1) {
                        outStream.write(buffer, 0, len);
                    }
                    byte[] bArray = outStream.toByteArray();
                    outStream.close();
                    zipInputStream.close();
                    String json = new String(bArray, "utf-8");
                    bookmarkBean = new Gson().fromJson(json, MobileBookmarkBean.class);
                }
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bookmarkBean;
    }

    /**
     * 将书签打包上传到服务端
     */
    final void uploadUserBookmarks() throws Exception {
        String id = AccountManager.getInstance().getUserInfo().getUserID();
        File userJson = new File(FileDirUtils.getStoragePath(context) + id + File.separator + USER_BOOKMARK_FILE);
        if (!userJson.exists()) {
            saveBookmarks(USER_BOOKMARK_FILE);
        }
        zipBookmarks(id);
        String u = (String) PrefsStore.getPref(context, "username", "");
        String p = (String) PrefsStore.getPref(context, "password", "");
        String link = "https://sync.example/sync/bookmark.aspx?a=upload" +
                "&u=" + Uri.encode(u) + "&p=" + Uri.encode(p) + "&id=" + id + "&f=" + PLATFORM_MOBILE;
        String path = FileDirUtils.getStoragePath(context) + id + File.separator + BOOKMARKS_ZIP_NAME;
        String result = NetworkUtil.uploadFile(link, 5000, path);
        // 上传成功更新timestamp
        Logger.e("TAG", "上传结果result = " + result);
        // A reply containing succeed updates lastSyncTime before the version is parsed.
        if (result.contains("succeed")) {
            String updateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(System.currentTimeMillis());
            PrefsStore.putPref(context, "lastSyncTime", updateTime);
            try {
                // If the reply has no JSON version, the old timestamp is kept. A non-numeric
                // version throws NumberFormatException, which this catch does not handle, to the
                // caller.
                long version = Long.parseLong(new JSONObject(result).getString("version")) ;
                PrefsStore.putPref(context, "mobileBookmarkTimestamp", version);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将当前书签树保存为Bookmarks文件并打包为Bookmarks.zip
     */
    final void zipBookmarks(String id) {
        saveBookmarks(BOOKMARKS_DIR_NAME);
        try {
            File file = new File(FileDirUtils.getStoragePath(context) + id + File.separator + BOOKMARKS_DIR_NAME);
            File zFile = new File(FileDirUtils.getStoragePath(context) + id + File.separator + BOOKMARKS_ZIP_NAME);
            byte[] buffer = new byte[1024];
            ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zFile));
            zos.setLevel(Deflater.BEST_COMPRESSION);
            ZipEntry zipEntry = new ZipEntry(file.getName());
            zos.putNextEntry(zipEntry);
            InputStream in = new FileInputStream(file);
            int len = in.read(buffer);
            // read returns -1 at end of file and never 0 with this 1024-byte buffer, so the loop
            // ends exactly at EOF.
            while (len > 0) {
                zos.write(buffer, 0, len);
                len = in.read(buffer);
            }
            in.close();
            zos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 导入ZIP流中的所有json并与本地书签合并
     *
     * @param inputStream inputStream
     */
    private void importZipStream(InputStream inputStream) {
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        try {
            while (zipInputStream.getNextEntry() != null) {
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = zipInputStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                byte[] bArray = outStream.toByteArray();
                outStream.close();
                String json = new String(bArray, "utf-8");
                // An empty entry leaves userRoot null, and the next line then throws. That
                // exception, like a Gson error, is not an IOException and leaves this method.
                userRoot = new Gson().fromJson(json, MobileBookmarkBean.class);
                if (userRoot.getChildren() == null) {
                    List<MobileBookmarkBean> userChildren = new ArrayList<>();
                    userRoot.setChildren(userChildren);
                }else {
                    normalizeFolders(userRoot.getChildren());
                }
                // Local entries whose date_added is missing on the server side are appended to the
                // downloaded tree. localRoot is non-null because the constructor makes sure the
                // local file exists.
                mergeBookmarkLists(localRoot.getChildren(), userRoot.getChildren());
                bookmarkRoot = userRoot;
                saveBookmarks(USER_BOOKMARK_FILE);
                // The user file now exists, so the reload makes userRoot current again. All three
                // trees become fresh objects read from disk, so node references taken earlier no
                // longer belong to bookmarkRoot, and the removal list is emptied.
                loadBookmarkTrees();
            }
            inputStream.close();
            zipInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always starts a new thread. Whether anything happens is decided inside BookmarkUploadTask.
     */
    public void startUploadTask(){
        BookmarkUploadTask task = new BookmarkUploadTask(this);
        new Thread(task).start();
    }

    public void startDownloadTask(){
        BookmarkDownloadTask task = new BookmarkDownloadTask(this);
        new Thread(task).start();
    }

    /**
     * Runs only when the server's PC version is newer than pcBookmarkTimestamp. The PC JSON is
     * stored as raw text and never merged into a tree.
     */
    public void downloadPcBookmarks() throws Exception{
        // fetchServerVersion calls getUserID outside its try, so a logged-out call throws from
        // here.
        long timestamp = fetchServerVersion(PLATFORM_PC);
        if(timestamp > (long) PrefsStore.getPref(context, "pcBookmarkTimestamp" , 0l)){
            String u = (String) PrefsStore.getPref(context, "username", "");
            String p = (String) PrefsStore.getPref(context, "password", "");
            String id = AccountManager.getInstance().getUserInfo().getUserID();
            String link = "https://sync.example/sync/bookmark.aspx?a=get" +
                    "&u=" + Uri.encode(u) + "&p=" + Uri.encode(p) + "&id=" + id + "&f=" + PLATFORM_PC;
            try {
                URL url = new URL(link);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.connect();
                // Unlike the mobile download, the content type is not checked here.
                if(connection.getResponseCode() ==HttpURLConnection.HTTP_OK){
                    ZipInputStream zipInputStream = new ZipInputStream(connection.getInputStream());
                    while (zipInputStream.getNextEntry() != null) {
                        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = zipInputStream.read(buffer)) != -1) {
                            outStream.write(buffer, 0, len);
                        }
                        byte[] bArray = outStream.toByteArray();
                        outStream.close();
                        // Each entry overwrites pcBookmarkJson and the file, so with several
                        // entries the last one wins. The timestamp is stored once per entry.
                        pcBookmarkJson = new String(bArray, "utf-8");
                        PrefsStore.putPref(context, "pcBookmarkTimestamp" , timestamp);
                        saveBookmarks(PC_BOOKMARK_FILE);
                    }
                    zipInputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the version field of a reply that contains succeed, for example a version of "42"
     * gives 42. It returns 0 for a non-200 reply, a reply without succeed, or an IO or JSON error.
     * A stored timestamp is never below 0, so 0 never triggers a download.
     */
    final long fetchServerVersion(String platform) {
        String u = (String) PrefsStore.getPref(context, "username", "");
        String p = (String) PrefsStore.getPref(context, "password", "");
        String id = AccountManager.getInstance().getUserInfo().getUserID();
        String link = "https://sync.example/sync/bookmark.aspx?a=newver" +
                "&u=" + Uri.encode(u) + "&p=" + Uri.encode(p) + "&id=" + id + "&f=" + platform;
        try {
            URL url = new URL(link);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.connect();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                byte[] bArray = outStream.toByteArray();
                inputStream.close();
                outStream.close();
                String json = new String(bArray, "utf-8");
                // A substring test on the raw text decides success before any JSON parsing.
                if (json.contains("succeed")) {
                    connection.disconnect();
                    // json中version字段为版本号
                    return Long.valueOf(new JSONObject(json).getString("version"));
                }
            }
            connection.disconnect();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 遍历localBookmarks的移动端书签，若userBookmarks中不存在则加入
     *
     * @param localChildren  本地的书签集合
     * @param userChildren 服务器端的书签集合
     */
    private void mergeBookmarkLists(List<MobileBookmarkBean> localChildren, List<MobileBookmarkBean> userChildren) {
        for (MobileBookmarkBean localChild : localChildren) {
            // 对于Url，用date_added属性来判断是否重复
            if (localChild.getType().equals(TYPE_URL)) {
                boolean duplicated = false;
                for (MobileBookmarkBean userChild : userChildren) {
                    if (userChild.getType().equals(TYPE_URL) && localChild.getDate_added() == userChild.getDate_added()) {
                        duplicated = true;
                        break;
                    }
                }
                // 不重复，向userBookmark加入
                if (!duplicated) {
                    userChildren.add(localChild);
                }
                // 对于文件夹，用date_added属性来判断是否重复
            } else {
                MobileBookmarkBean userFolder = null;
                for (MobileBookmarkBean userChild : userChildren) {
                    if (userChild.getType().equals(TYPE_FOLDER)
                            && localChild.getDate_added() == userChild.getDate_added()) {
                        userFolder = userChild;
                        break;
                    }
                }
                if (userFolder != null) {
                    // Both children lists must be non-null. The user side was normalized first.
                    mergeBookmarkLists(localChild.getChildren(), userFolder.getChildren());
                } else {
                    // An unmatched local folder is appended whole, with its subtree.
                    userChildren.add(localChild);
                }
            }
        }
    }

    /**
     * Merges in the opposite direction, from the server list into the local list, and skips
     * entries whose date_added is in removedTimestamps so that local deletions are not restored.
     * Example: local [A(1)], server [A(1), B(2), C(3)] and removed [3] leave local as [A, B].
     */
    final void mergeLocalBookmarks(List<MobileBookmarkBean> localChildren, List<MobileBookmarkBean> mobileChildren) {
        for (MobileBookmarkBean userChild : mobileChildren) {
            // 对于Url，用date_added属性来判断是否重复
            if (userChild.getType().equals(TYPE_URL)) {
                boolean duplicated = false;
                for (MobileBookmarkBean localChild : localChildren) {
                    if (localChild.getType().equals(TYPE_URL) && localChild.getDate_added() == userChild.getDate_added()) {
                        duplicated = true;
                        break;
                    }
                }
                if (!duplicated) {
                    boolean removed = false;
                    for (long removedTimestamp : removedTimestamps) {
                        if(removedTimestamp == userChild.getDate_added()){
                            removed = true;
                        }
                    }
                    if (!removed) {
                        localChildren.add(userChild);
                    }
                }
                // 对于文件夹，用date_added属性来判断是否重复
            } else {
                MobileBookmarkBean localFolder = null;
                // There is no break, so if several local folders share a date_added the last one
                // in the list is used.
                for (MobileBookmarkBean localChild : localChildren) {
                    if (localChild.getType().equals(TYPE_FOLDER)
                            && localChild.getDate_added() == userChild.getDate_added()) {
                        localFolder = localChild;
                    }
                }
                if (localFolder != null) {
                    mergeLocalBookmarks(localFolder.getChildren(), userChild.getChildren());
                } else {
                    // A removed folder that has no local match is skipped along with all of its
                    // server children.
                    boolean removed = false;
                    for (long removedTimestamp : removedTimestamps) {
                        if(removedTimestamp == userChild.getDate_added()){
                            removed = true;
                        }
                    }
                    if (!removed) {
                        localChildren.add(userChild);
                    }
                }
            }
        }
    }

    /**
     * 递归，按层次正规化所有文件夹的children，避免Bug...
     * @param children 子书签集合
     */
    void normalizeFolders(List<MobileBookmarkBean> children) {
        for (MobileBookmarkBean child : children) {
            if (child.getType().equals(TYPE_FOLDER)) {
                if (child.getChildren() == null) {
                    child.setChildren(new ArrayList<MobileBookmarkBean>());
                }else {
                    normalizeFolders(child.getChildren());
                }
            }
        }
    }

    /**
     * Deletes everything stored for this user id and zeroes both version timestamps, so the next
     * sync downloads anything the server reports. The local file in app storage is kept. reset()
     * makes the next getInstance reload from disk.
     */
    public void clearBookmarks(String id){
        File bm_dir = new File(FileDirUtils.getStoragePath(context) + id + File.separator);
        if(bm_dir.exists()){
            FileDirUtils.deleteFile(bm_dir);
        }
        PrefsStore.putPref(context, "lastSyncTime", "-");
        PrefsStore.putPref(context, "mobileBookmarkTimestamp", 0l);
        PrefsStore.putPref(context, "pcBookmarkTimestamp", 0l);
        reset();
    }

    /**
     * 导入原来浏览器添加过的书签进书签树
     */
    public void importBrowserBookmarks() {
        BookmarkHistoryDao dao = new BookmarkHistoryDao(context);
        List<BookmarkBean> bookmarks = dao.getBookmarks();
        if(bookmarks.size() > 0){
            for (BookmarkBean bookmark : bookmarks) {
                MobileBookmarkBean newBookmark = new MobileBookmarkBean();
                newBookmark.setName(bookmark.getTitle());
                newBookmark.setUrl(bookmark.getUrl());
                newBookmark.setType(TYPE_URL);
                newBookmark.setDate_added(System.currentTimeMillis());
                bookmarkRoot.getChildren().add(newBookmark);
                // The 2 ms pause keeps each import's date_added distinct, because the merges use
                // it as identity.
                SystemClock.sleep(2);
            }
            if(AccountManager.getInstance().getUserInfo()!=null){
                saveBookmarks(USER_BOOKMARK_FILE);
            }
            // When logged in with a separate localRoot, this writes the unchanged local tree. The
            // imported bookmarks then reach disk only through the user file.
            saveBookmarks(LOCAL_BOOKMARK_FILE);
        }
    }

    /**
     * Returns the live tree. A caller's changes reach disk only through saveBookmarks.
     */
    public MobileBookmarkBean getBookmarkRoot() {
        return bookmarkRoot;
    }

    public MobileBookmarkBean getLocalBookmarks() {
        return localRoot;
    }

    /**
     * Returns the live list. loadBookmarkTrees replaces it, so a reference held across a reload no
     * longer affects merges.
     */
    public List<Long> getRemovedTimestamps() {
        return removedTimestamps;
    }
}
