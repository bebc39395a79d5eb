/*
 * Keeps the homepage navigation tables in step with remote feeds and with bundled asset files.
 * syncAll downloads three encrypted XML feeds, decrypts them and saves them as files, clears the
 * navigation tables, reloads them from those files and then merges the custom entries.
 * syncDatabase instead fetches one encrypted JSON feed and does the clear, insert and merge inside
 * a single SQLite transaction on its own database handle. loadAssetsToDb and loadJsonFromAssets
 * seed the tables from the bundled XML or JSON assets. Server Last-Modified values are kept in
 * preferences so that isJsonUpdated can compare against them later.
 */
package com.jalvanex.qiyubrowser.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalvanex.qiyubrowser.database.HomepageDatabaseHelper;
import com.jalvanex.qiyubrowser.database.NavigationDao;
import com.jalvanex.qiyubrowser.entity.CatNavBean;
import com.jalvanex.qiyubrowser.entity.CloudDataBean;
import com.jalvanex.qiyubrowser.entity.CustomNavigationBean;
import com.jalvanex.qiyubrowser.entity.PromoteBean;
import com.jalvanex.qiyubrowser.entity.TypeNavChildBean;
import com.jalvanex.qiyubrowser.entity.TypeNavGroupBean;
import com.jalvanex.qiyubrowser.parser.DataParser;
import com.jalvanex.qiyubrowser.util.CryptoUtils;
import com.jalvanex.qiyubrowser.util.DensityUtil;
import com.jalvanex.qiyubrowser.util.Logger;
import com.jalvanex.qiyubrowser.util.NavigationParser;
import com.jalvanex.qiyubrowser.util.PrefsStore;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class CloudSyncManager {

	private Context context;
	/**
	 * Every table write goes through this DAO; the calls whose names end in In or Into are passed
	 * the transaction handle from syncDatabase.
	 */
	private NavigationDao navDao;
	private DataParser xmlParser;
	/**
	 * These are static finals, so cacheBuster() runs once at class initialization and each URL
	 * keeps the same query string for the life of the process.
	 */
	public static final String customUrl = "http://data.browser.example/nav/n.xml?r=" + DensityUtil.cacheBuster();
	public static final String catNavUrl = "http://data.browser.example/nav/nav.xml?r=" + DensityUtil.cacheBuster();
	public static final String promoteUrl = "http://data.browser.example/nav/p.xml?r=" + DensityUtil.cacheBuster();
	public static final String jsonUrl = "http://data.browser.example/nav/android.json?r=" + DensityUtil.cacheBuster();

	public CloudSyncManager(Context ctx) {
		this.context = ctx;
		navDao = new NavigationDao(ctx);
		xmlParser = new NavigationParser();
	}

	/**
	 * 分别保存三个数据的更新时间戳
	 */
	public void saveCloudTimeStamps() {
		// Each call makes its own HTTP request, and a request that throws stores -1 for that feed.
		long customStamp = fetchLastModified(customUrl);
		long catNavStamp = fetchLastModified(catNavUrl);
		long promoteStamp = fetchLastModified(promoteUrl);

		PrefsStore.putPref(context, "cloudCustomTimeStamp", customStamp);
		PrefsStore.putPref(context, "cloudCatNavTimeStamp", catNavStamp);
		PrefsStore.putPref(context, "cloudPromoteTimeStamp", promoteStamp);
	}

	/**
	 * 保存json云数据更新时间戳
	 */
	public void saveJsonTimeStamp() {
		long cloudStamp = fetchLastModified(jsonUrl);
		PrefsStore.putPref(context, "cloudJsonTimeStamp", cloudStamp);
	}

	/**
	 * 从asssets文件中加载数据到数据库中
	 */
	public void loadAssetsToDb() {
		try {
			// CatNav.xml is opened three times because each insert helper parses the whole stream
			// and closes it, and each feeds a different table. An exception stops the remaining
			// inserts, but rows already written stay.
			insertCustomNavs(context.getAssets().open("Custom.xml"));
			insertCatNavs(context.getAssets().open("CatNav.xml"));
			insertGroupNavs(context.getAssets().open("CatNav.xml"));
			insertChildNavs(context.getAssets().open("CatNav.xml"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从json文件中加载初始化数据到数据库中
	 */
	public void loadJsonFromAssets() {
		try {
			InputStream is = context.getAssets().open("android.json");
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Lines are joined with no separator, which is harmless for JSON because a newline
				// there can only be whitespace between tokens.
				sb.append(line);
			}
			// With insertCustom true and no handle, every row, including the custom table, is
			// written through navDao's own calls.
			parseCloudData(sb.toString(), true,null);// Json数据插入数据库

			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通过Gson将Json数据格式化成对应的实体类，并将实体类插入数据库
	 * @param insertCustom 是否包含自定义导航数据的插入库操作
	 * @param json 传入的Json数据
	 * @param db 数据库的引用
	 */
	private CloudDataBean parseCloudData(String json, boolean insertCustom,SQLiteDatabase db){
		Gson gson = new Gson();
		// Gson returns null for a null or empty string, so the getCustom call below then throws a
		// NullPointerException.
		CloudDataBean cloudData = gson.fromJson(json, CloudDataBean.class);
		// During sync this is false, and custom rows are reconciled by mergeCustomNavs instead of
		// being inserted blindly.
		if(insertCustom){
			for (CustomNavigationBean navigation : cloudData.getCustom()){
				navDao.insertEntry("customnavigations",
						navigation.getName(),navigation.getUrl(),
						navigation.getImageUrl(),navigation.getTag(),0);
			}
		}
		for (CatNavBean navigation : cloudData.getCatnav()){
			// A null handle selects navDao's own write path; a non-null handle writes through the
			// caller's open transaction, so a rollback undoes these rows.
			if (db == null){
				navDao.insertEntry("catnavs", 
						navigation.getName(),navigation.getUrl(),navigation.getImageUrl(),null,0);
			} else {
				navDao.insertEntryInto("catnavs",
						navigation.getName() ,navigation.getUrl(),
						navigation.getImageUrl(),null,0,db);
			}
		}
		for (TypeNavGroupBean navigation : cloudData.getGroupnav()){
			if(db == null){
				// Groups have no URL or tag, and they store the child count in the last column,
				// where the other tables pass 0.
				navDao.insertEntry("typenavgroups",
						navigation.getName(),null,navigation.getImageUrl() ,null,
						navigation.getChildCount());
			}else {
				navDao.insertEntryInto("typenavgroups",
						navigation.getName() ,null,navigation.getImageUrl(),null,
						navigation.getChildCount(),db);
			}
		}
		
		for (TypeNavChildBean navigation : cloudData.getChildnav()){
			if (db == null){
				navDao.insertEntry("typenavchilds",
						navigation.getName() ,navigation.getUrl(),null,null,0);
			} else {
				navDao.insertEntryInto("typenavchilds",
						navigation.getName() ,navigation.getUrl(),null,null,0,db);
			}
		}
		for (PromoteBean promote : cloudData.getPromote()){
			if (db == null){
				navDao.insertPromote(promote.getNumber(), promote.getRegex(), promote.getFinalUrl());
			} else {
				navDao.insertPromoteIn(promote.getNumber(), promote.getRegex(), promote.getFinalUrl(),db);
			}
		}
		// The parsed bean is returned so that syncDatabase can pass its custom list to
		// mergeCustomNavs.
		return cloudData;
	}

	/**
	 * Inserts each child entry with only a name and URL. The stream is closed here, so each call
	 * needs a freshly opened stream.
	 */
	private void insertChildNavs(InputStream is) throws Exception {
		if (is != null) {
			List<TypeNavChildBean> navgations = xmlParser.parseTypeNavChildren(is);
			for (TypeNavChildBean navgation : navgations) {
				navDao.insertEntry("typenavchilds", 
						navgation.getName(),navgation.getUrl(),	null,null,0);
			}
			is.close();
		}
	}

	private void insertGroupNavs(InputStream is) throws Exception {
		if (is != null) {
			List<TypeNavGroupBean> navgations = xmlParser.parseTypeNavGroups(is);
			for (TypeNavGroupBean navgation : navgations) {
				navDao.insertEntry("typenavgroups",
						navgation.getName(),	null,navgation.getImageUrl(),null,
						navgation.getChildCount());
			}
			is.close();
		}
	}

	private void insertCatNavs(InputStream is) throws Exception {
		if (is != null) {
			List<CatNavBean> navgations = xmlParser.parseCatNavs(is);
			for (CatNavBean navgation : navgations) {
				navDao.insertEntry("catnavs",
						navgation.getName() ,navgation.getUrl(),	navgation.getImageUrl(),null,0);
			}
			is.close();
		}
	}

	private void insertCustomNavs(InputStream is) throws Exception {
		if (is != null) {
			List<CustomNavigationBean> navs = xmlParser.parseCustomNavigations(is);
			for (CustomNavigationBean nav : navs) {
				navDao.insertEntry("customnavigations",
						nav.getName(),nav.getUrl(),nav.getImageUrl(),nav.getTag(),0);
			}
			is.close();
		}
	}

	/**
	 * The first pass (i = 0) copies Custom.xml and the second pass copies CatNav.xml into the
	 * files directory, overwriting files of the same name.
	 */
	public void copyAssetsToFiles() throws IOException {
		InputStream is = null;
		FileOutputStream fos = null;
		for (int i = 0; i < 2; i++) {
			if (i==0){
				is = context.getAssets().open("Custom.xml");
				fos = new FileOutputStream(context.getFilesDir()
						.getAbsoluteFile() + "/Custom.xml");
			}else{
				is = context.getAssets().open("CatNav.xml");
				fos = new FileOutputStream(context.getFilesDir()
						.getAbsoluteFile() + "/CatNav.xml");
			}
			try {
				byte[] buffer = new byte[1024];
				int len = is.read(buffer);
				while (len > 0) {
					fos.write(buffer, 0, len);
					len = is.read(buffer);
				}
				fos.flush();
			} finally {
				is.close();
				fos.close();
			}
		}
	}

	/**
	 * getLastModified sends the request and returns the Last-Modified header in milliseconds, or 0
	 * if the header is absent. The -1 is kept only when an exception is thrown.
	 */
	private long fetchLastModified(String strUrl) {
		long dtLastModified = -1;
		try {
			// This setter is static, so it turns off redirect following for every
			// HttpURLConnection the process opens afterwards.
			HttpURLConnection.setFollowRedirects(false);
			URL url = new URL(strUrl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(1000);
			connection.setReadTimeout(1000);
			dtLastModified = connection.getLastModified();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dtLastModified;
	}

	public boolean isJsonUpdated() {
		long cloudStamp = fetchLastModified(jsonUrl);
		long savedStamp = (Long) PrefsStore.getPref(context, "cloudJsonTimeStamp", (long) 0);
		// A failed request (-1) or a missing header (0) never counts as newer than the default of
		// 0. Once a stamp is saved, a cloud value of 5000 against a saved 4000 reports an update.
		return (cloudStamp > savedStamp);
	}

	/**
	 * Returns null on any status other than 200; in that case nothing is written and the earlier
	 * file under that name is left in place.
	 */
	private InputStream fetchDecrypted(String strUrl, String fileName) throws Exception {
		URL url = new URL(strUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoInput(true);
		conn.connect();
		InputStream is = null;
		int respCode = conn.getResponseCode();
		if (HttpURLConnection.HTTP_OK == respCode) {
			InputStream isRemote = conn.getInputStream();
			is = decryptAndSave(isRemote, fileName);
		}
		conn.disconnect();
		return is;
	}
	/**
	 * 解密数据，并把数据保存到相应的分类文件中
	 * @param isRemote 网络流
	 * @param fileName 要存储的文件名
	 * @return 返回一个输入流
	 */
	private InputStream decryptAndSave(InputStream isRemote, String fileName) throws Exception {
		// The whole body is buffered in memory before decryption, because decrypt takes a complete
		// byte array.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8];
		int len;
		while (-1 != (len = isRemote.read(buf))) {
			bos.write(buf, 0, len);
		}
		buf = bos.toByteArray();
		bos.close();
		// The decrypted bytes are turned into a string with the platform default charset.
		String content = new String(CryptoUtils.decrypt(buf, "KEY_HERE"));
		// Everything after the last '>' is dropped. If the text has no '>', lastIndexOf gives -1,
		// so the result is empty and saveToFile writes nothing and returns null.
		String trimContent = content.substring(
				0, content.lastIndexOf(">") + 1);
		return saveToFile(trimContent, fileName);
	}

	/**
	 * 将解密后的数据存入文件中
	 * @param trimContent 存储的内容
	 * @param fileName 存储的目录文件名
	 * @return 返回一个输入流
	 * @throws Exception
	 */
	private InputStream saveToFile(String trimContent, String fileName) throws Exception {
		ByteArrayInputStream is = null;
		// Empty content skips the write, so the existing file is left as it was. The in-memory
		// stream it returns holds the same bytes as the file.
		if (null != trimContent && !trimContent.equals("")) {
			is = new ByteArrayInputStream(trimContent.getBytes());
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(context.getFilesDir()
							.getAbsolutePath() + "/" + fileName));
			bos.write(trimContent.getBytes());
			bos.close();
		}
		return is;
	}
	/**
	 * 同步数据库
	 */
	public void syncDatabase() {
		Logger.e("TAG", "开启事务");
		// This handle comes from a new helper, separate from navDao's own calls, and is closed
		// after the transaction ends.
		SQLiteDatabase db = new HomepageDatabaseHelper(context).getWritableDatabase();
		db.beginTransaction();//开启事务
		try {
			// The fetch comes before the clear, and any exception after the clear skips
			// setTransactionSuccessful. Because endTransaction then rolls back, the old rows
			// survive a failed sync.
			String json = fetchJsonText();
			navDao.clearNavigationTablesIn(db);//清除数据
			CloudDataBean cloudData = parseCloudData(json,false,db);
			PrefsStore.putPref(context, "haveSynced", true);
			mergeCustomNavs(cloudData,db);//对云端的自定义导航数据进行合并处理
			// fetchLastModified catches its own errors, so a failed stamp request stores -1
			// instead of aborting the sync.
			saveJsonTimeStamp();
			Logger.e("TAG", "数据同步成功");
			PrefsStore.putPref(context, "needSyncNow", true);
			Logger.e("TAG", "事务成功");
			// This must stay the last step in the try block; anything that throws before it leaves
			// the transaction unmarked.
			db.setTransactionSuccessful();//如果以上操作都没发生异常就设置事务成功
		} catch (Exception e) {
			e.printStackTrace();
			PrefsStore.putPref(context, "needSyncNow", false);
			Logger.e("TAG", "同步失败！");
			Logger.e("TAG", "事务失败");
		} finally {
			Logger.e("TAG", "结束事务");
			db.endTransaction();
		}
		db.close();//关闭数据库
	}
	/**
	 * Reconciles the cloud custom entries with the stored custom rows by tag. A tag match updates
	 * the stored row's name, URL and image. Tagged rows whose tag is missing from the cloud list
	 * are deleted, and flagged cloud entries are inserted. Entries with a newtag get an extra row
	 * under that newtag unless a matched row took the newtag. Untagged stored rows are never
	 * touched.
	 */
	private void mergeCustomNavs(CloudDataBean cloudDataBean,SQLiteDatabase db){
		List<CustomNavigationBean> newTagCustomList = new ArrayList<CustomNavigationBean>();
		//Json文件的自定义数据
		List<CustomNavigationBean> navsCustom = cloudDataBean.getCustom();
		// Collects the newtag candidates first; a candidate is removed below when a tag-matched
		// stored row takes its newtag.
		for (CustomNavigationBean newNavigation : navsCustom){
			if (!TextUtils.isEmpty(newNavigation.getNewtag())){
				newTagCustomList.add(newNavigation);
			}
		}
		//数据库里的自定义表数据
		List<CustomNavigationBean> dbNavigations = navDao.queryCustomNavigations(db);
		for (int i=0;i<navsCustom.size();i++){
			for (CustomNavigationBean dbNavigation : dbNavigations){
				// Entries with the image "add.png" never consult isDeleteCustomIn, so their insert
				// flag keeps its earlier value. The other entries are marked for insert unless
				// that check returns true.
				if (!navsCustom.get(i).getImageUrl().equals("add.png")){
					navsCustom.get(i).setNeedInsert(
							!navDao.isDeleteCustomIn(navsCustom.get(i),db));
				}
				if (!TextUtils.isEmpty(dbNavigation.getTag())){
					if (dbNavigation.getTag().equals(navsCustom.get(i).getTag())){
						dbNavigation.setNeedDelete(false);
						navsCustom.get(i).setNeedInsert(false);
						dbNavigation.setName(navsCustom.get(i).getName());
						dbNavigation.setUrl(navsCustom.get(i).getUrl());
						dbNavigation.setImageUrl(navsCustom.get(i).getImageUrl());
						//存在newTag属性则文件执行设置操作
						if (navsCustom.get(i).getNewtag()!=null
								&&!navsCustom.get(i).getNewtag().equals("")){
							dbNavigation.setNewtag(navsCustom.get(i).getNewtag());//设置数据库对象newTag
							newTagCustomList.remove(navsCustom.get(i));
						}
						dbNavigation.setNeedUpdate(true);
						// The break stops the scan at the first stored row with the same tag, so
						// each cloud entry updates at most one row.
						break;
					}
				}
			}
		}
		for (CustomNavigationBean dbNavigation : dbNavigations){
			if (!TextUtils.isEmpty(dbNavigation.getTag())){
				// Each tagged row is first marked for deletion, and the mark is cleared on the
				// first cloud entry with an equal tag. With an empty cloud list the inner loop
				// never runs, so no mark is set here.
				for (CustomNavigationBean fileNavigation : navsCustom){
					//false不删除
					dbNavigation.setNeedDelete(true);
					if (fileNavigation.getTag().equals(dbNavigation.getTag())){
						dbNavigation.setNeedDelete(false);
						break;
					}
				}
			}
		}
		for (CustomNavigationBean dbNavigation : dbNavigations){
			if (dbNavigation.isNeedUpdate()){
				navDao.updateCustomNavigationIn(dbNavigation,db);
			}
			if (dbNavigation.isNeedDelete()){
				navDao.deleteCustomNavigationIn(dbNavigation,db);
			}
		}
		for (CustomNavigationBean navigation : navsCustom){
			if (navigation.isNeedInsert()){
				navDao.insertEntryInto("customnavigations",
						navigation.getName() ,navigation.getUrl(),
						navigation.getImageUrl(),navigation.getTag(),0,db);
			}
		}
		// For example, a cloud entry with tag "a" and newtag "b" and no stored row tagged "a" is
		// inserted once as "a" (if flagged) and again as "b". If a row tagged "a" exists, that row
		// gets newtag "b" and no extra row is added.
		for (CustomNavigationBean navigation : newTagCustomList){
			navDao.insertEntryInto("customnavigations",
					navigation.getName(),navigation.getUrl(),
					navigation.getImageUrl(),navigation.getNewtag(),0,db);
		}
	}
	/**
	 * 访问网络和解密数据，并将数据以字符串的形式返回
	 * @return 返回一个String类型的json数据
	 * @throws Exception
	 */
	private String fetchJsonText() throws Exception{
		URL url = new URL(jsonUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoInput(true);
		conn.connect();
		String trimContent = null;
		int respCode = conn.getResponseCode();
		if (HttpURLConnection.HTTP_OK == respCode) {
			InputStream isRemote = conn.getInputStream();
			// Stays null on any status other than 200, which makes parseCloudData throw inside the
			// transaction.
			trimContent = decodeJsonStream(isRemote);
		}
		conn.disconnect();
		return trimContent;
	}
	private String decodeJsonStream(InputStream isRemote) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8];
		int len;
		while (-1 != (len = isRemote.read(buf))) {
			bos.write(buf, 0, len);
		}
		buf = bos.toByteArray();
		bos.close();
		String content = new String(CryptoUtils.decrypt(buf, "KEY_HERE"));
		// Text after the last '}' is dropped. If the content ends in '}', it is kept whole. With
		// no '}' at all, the index is -1, so the result is an empty string, which Gson parses to
		// null.
		int rbraceIndex = content.lastIndexOf("}");
		String trimContent = content;
		if (rbraceIndex < content.length() - 1) {
			trimContent = content.substring(0, rbraceIndex + 1);
		}
		return trimContent;
	}

	/**
	 * 下载云端文件并将文件数据导入数据库
	 */
	public void syncAll() {
		try {
			fetchDecrypted(customUrl, "Custom.xml");
			fetchDecrypted(catNavUrl, "CatNav.xml");
			fetchDecrypted(promoteUrl, "Promote.xml");
			navDao.clearNavigationTables();
			insertCatNavs(new FileInputStream(context.getFilesDir()
					.getAbsolutePath() + "/CatNav.xml"));
			insertGroupNavs(new FileInputStream(context.getFilesDir()
					.getAbsolutePath() + "/CatNav.xml"));
			insertChildNavs(new FileInputStream(context.getFilesDir()
					.getAbsolutePath() + "/CatNav.xml"));
			PrefsStore.putPref(context, "haveSynced", true);
			syncCustomFromFile();
			// The timestamps are requested again here, after the import has run.
			saveCloudTimeStamps();
			Logger.e("TAG", "数据同步成功");
			PrefsStore.putPref(context, "needSyncNow", true);
		} catch (Exception e) {
			e.printStackTrace();
			PrefsStore.putPref(context, "needSyncNow", false);
			Logger.e("TAG", "同步失败！");
		}
	}

	/**
	 * Performs the same tag merge as mergeCustomNavs, but from the saved Custom.xml and through
	 * navDao's own calls. It has no "add.png" exception and no newtag handling.
	 */
	private void syncCustomFromFile() throws Exception {
		FileInputStream in = new FileInputStream(context.getFilesDir()
				.getAbsolutePath() + "/Custom.xml");
		List<CustomNavigationBean> navsCustom = xmlParser
				.parseCustomNavigations(in);
		in.close();
		List<CustomNavigationBean> dbNavigations = navDao
				.getCustomNavigations();
		for (int i=0;i<navsCustom.size();i++){
			for (CustomNavigationBean dbNavigation : dbNavigations){
				if (dbNavigation.getTag()==null){
					continue;
				}
				// The insert flag is only computed while scanning a tagged stored row, so if no
				// stored row has a tag, each entry keeps its default flag.
				navsCustom.get(i).setNeedInsert(!navDao.isDeleteCustom(navsCustom.get(i)));
				if (dbNavigation.getTag().equals(navsCustom.get(i).getTag())){
					dbNavigation.setNeedDelete(false);
					navsCustom.get(i).setNeedInsert(false);
					dbNavigation.setName(navsCustom.get(i).getName());
					dbNavigation.setUrl(navsCustom.get(i).getUrl());
					dbNavigation.setImageUrl(navsCustom.get(i).getImageUrl());
					dbNavigation.setNeedUpdate(true);
					break;
				}
			}
		}
		for (CustomNavigationBean dbNavigation : dbNavigations){
			if (dbNavigation.getTag()!=null){
				for (CustomNavigationBean fileNavigation : navsCustom){
					//false不删除
					dbNavigation.setNeedDelete(true);
					if (fileNavigation.getTag().equals(dbNavigation.getTag())){
						dbNavigation.setNeedDelete(false);
						break;
					}
				}
			}
		}
		for (CustomNavigationBean dbNavigation : dbNavigations){
			if (dbNavigation.isNeedUpdate()){
				navDao.updateCustomNavigation(dbNavigation);
			}
			if (dbNavigation.isNeedDelete()){
				navDao.deleteCustomNavigation(dbNavigation);
			}
		}
		for (CustomNavigationBean navigation : navsCustom){
			if (navigation.isNeedInsert()){
				navDao.insertEntry("customnavigations",
						navigation.getName(),navigation.getUrl(),
						navigation.getImageUrl(),navigation.getTag(),0);
			}
		}
	}
}
