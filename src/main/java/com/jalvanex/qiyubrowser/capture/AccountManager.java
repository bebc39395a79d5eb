/*
 * Logs a user in against a remote account service and keeps the resulting profile in a
 * process-wide singleton. login starts LoginTask, whose background step calls authenticate.
 * authenticate hashes the password if needed, sends a SOAP login call and, on the success code
 * "1", a second SOAP call for the profile text. onLoginResult then parses that text with
 * parseUserInfoFields into currentUser, saves the hashed password, creates a per-user directory
 * and starts bookmark sync. The static isLoggingIn flag and the activity and currentUser fields
 * are shared with LoginRunnable, and activity must be set before authenticate runs because the
 * username preference is written through it.
 */
package com.jalvanex.qiyubrowser.capture;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jalvanex.qiyubrowser.UserActivity;
import com.jalvanex.qiyubrowser.entity.UserInfoBean;
import com.jalvanex.qiyubrowser.manager.BookmarkSyncManager;
import com.jalvanex.qiyubrowser.util.CryptoUtils;
import com.jalvanex.qiyubrowser.util.DensityUtil;
import com.jalvanex.qiyubrowser.util.FileDirUtils;
import com.jalvanex.qiyubrowser.util.HttpRetryHelper;
import com.jalvanex.qiyubrowser.util.Logger;
import com.jalvanex.qiyubrowser.util.NavigationParser;
import com.jalvanex.qiyubrowser.util.NetworkUtil;
import com.jalvanex.qiyubrowser.util.PrefsStore;
import com.jalvanex.qiyubrowser.util.RequestResult;
import com.jalvanex.qiyubrowser.view.MenuPopupWindow;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Singleton that handles the account login flow: credential validation,
 * user-info retrieval and parsing of the returned profile.
 */
public class AccountManager {

    /**
     * Raised when a login attempt starts and lowered once its result has been handled; a result
     * that arrives after the flag was cleared elsewhere is ignored by both LoginTask and
     * LoginRunnable.
     */
    public static boolean isLoggingIn = false;

    /**
     * volatile so that the double-checked locking in getInstance never hands out a reference to a
     * partly built instance.
     */
    private static volatile AccountManager instance;

    /**
     * Context of the most recent login call; it is used for preferences, the progress dialog,
     * storage paths and bookmark sync, and its type decides whether LoginTask hashes the password.
     */
    Activity activity;

    /**
     * Profile of the logged-in user, or null after any failed login or after clearUserInfo.
     */
    UserInfoBean currentUser;

    private AccountManager() {

    }

    /**
     * 获取单例引用
     */
    public static AccountManager getInstance() {
        // Checked once without the lock and again inside it, so two threads racing here still
        // create only one instance.
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    public static void resetInstance() {
        // The next getInstance call builds a new instance, so the stored activity and currentUser
        // go with this one.
        instance = null;
    }

    /**
     * 登录方法
     */
    public void login(final Activity activity, String user, String pwd) {
        Logger.e("TAG", "登录");
        // Must be set before the task runs: onPreExecute builds its dialog from this field and
        // authenticate writes the username preference through it.
        this.activity = activity;

        new LoginTask(activity).execute(user, pwd);
    }

    /**
     * 后台静默登录
     */
    public void loginInBackground(final Activity activity, String user, String pwd) {
        Logger.e("TAG", "登录");
        this.activity = activity;
        // Gives no dialog or UI feedback; LoginRunnable passes the password to authenticate as
        // already hashed.
        new Thread(new LoginRunnable(this, user, pwd)).start();
    }


    /**
     * 登录验证并返回用户信息xml
     */
    private String[] validateCredentials(String username, String password, boolean isEncrypted) {
        // Returns {validation reply, profile XML}; the second element stays empty unless the
        // validation reply is exactly "ok".
        String result = "";
        String errmsg = "";
        try {
            username = username.trim();
            password = password.trim();
            // An already hashed password is sent unchanged; otherwise its MD5 replaces it.
            if (!isEncrypted) {
                password = CryptoUtils.md5(password);
            }
            PrefsStore.putPref(activity, "username", username);

            String chartset = "GBK";
            // The username is URL-encoded as GBK, and the current time in milliseconds is appended
            // so each request URL differs.
            String urlVl = "https://my.account-service.example/validateLogin.aspx?u=" + URLEncoder.encode(username, chartset) + "&" +
                    "p=" + password + "&f=newsapp_android&r=" + System.currentTimeMillis();
            HttpPost httpPost = new HttpPost(urlVl);
            int nRetry = 0;
            HttpResponse httpResponse = null;
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 30000);
            //设置连接超时和 Socket 超时
            HttpConnectionParams.setSoTimeout(params, 30000);
            String strResult = "";
            BasicHttpContext context = new BasicHttpContext();
            RequestResult reportBean = null;
            try {
                HttpClient httpClient = new DefaultHttpClient(params);
                httpResponse = httpClient.execute(httpPost, context);
                // A non-200 status leaves strResult empty, which the check below treats as an
                // unexpected reply.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    StringBuilder builder = new StringBuilder();
                    InputStreamReader ir = new InputStreamReader(httpResponse.getEntity().getContent(), "gbk");
                    BufferedReader bufferedReader = new BufferedReader(ir);
                    String s = "";
                    while ((s = bufferedReader.readLine()) != null) {
                        builder.append(s);
                    }
                    strResult = builder.toString();
                }
                // ok, the banned-until prefix and the wrong-password text are final answers and
                // are not retried; any other reply, including an empty one, is.
                if (!"ok".equals(strResult) && (!strResult.startsWith("账号禁止至"))) {
                    if (!"密码错误".equals(strResult)) {
                        // A retry record is kept for unexpected replies but not for a wrong
                        // password.
                        reportBean = HttpRetryHelper.buildResult(context, httpResponse);
                    }
                    // At most three more requests, four in all, on the same client and context;
                    // the loop stops as soon as one of the three final answers arrives.
                    while (!"ok".equals(strResult) && !strResult.startsWith("账号禁止至")
                            && !"密码错误".equals(strResult) && nRetry < 3) {
                        nRetry++;
                        httpResponse = httpClient.execute(httpPost, context);
                        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                            StringBuilder builder = new StringBuilder();
                            InputStreamReader ir = new InputStreamReader(httpResponse.getEntity().getContent(), "gbk");
                            BufferedReader bufferedReader = new BufferedReader(ir);
                            String s = "";
                            while ((s = bufferedReader.readLine()) != null) {
                                builder.append(s);
                            }
                            strResult = builder.toString();
                        }
                    }
                }

            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // The last reply is returned as the first element even when every attempt failed, in
            // which case it is empty.
            errmsg = strResult;

            try {
                if (activity instanceof UserActivity) {
                    if (reportBean != null) {
                        reportBean.setRetryCount(nRetry);
                        String imei = "";
                        try {
                            TelephonyManager TelephonyMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                            imei = TelephonyMgr.getDeviceId();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String errinfo = "NewsApp版本:" + DensityUtil.getVersionName(activity) + ";ip:" + NetworkUtil.getIpAddress(activity) + ";设备号:" + imei + ";url:" + reportBean.getUrl()
                                + ";重试:" + reportBean.getRetryCount() + ";";

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // The profile is requested, with the same GBK-encoded name and hashed password, only
            // after a plain ok.
            if ("ok".equals(strResult)) {
                String urlUI = "https://my.account-service.example/getuserinfo.aspx?u=" + URLEncoder.encode(username, chartset)
                        + "&" + "p=" + password + "&c=4&r=" + System.currentTimeMillis();
                httpPost = new HttpPost(urlUI);
                httpResponse = null;
                params = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(params, 30000);
                //设置连接超时和 Socket 超时
                HttpConnectionParams.setSoTimeout(params, 30000);
                strResult = "";
                context = new BasicHttpContext();
                try {
                    HttpClient httpClient = new DefaultHttpClient(params);
                    httpResponse = httpClient.execute(httpPost,
                            context);
                    if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        StringBuilder builder = new StringBuilder();
                        InputStreamReader ir = new InputStreamReader(
                                httpResponse.getEntity().getContent(), "utf-8");
                        BufferedReader bufferedReader = new BufferedReader(ir);
                        String s = "";
                        while ((s = bufferedReader.readLine()) != null) {
                            builder.append(s);
                        }
                        strResult = builder.toString();
                    }
                    reportBean = null;
                    nRetry = 0;
                    // Retries only while the reply neither starts with an XML declaration nor ends
                    // with the closing UserInfo tag; matching either one stops the loop, after at
                    // most three more requests.
                    if ((!strResult.trim().startsWith("<?xml"))
                            && !strResult.trim().endsWith("</UserInfo>")) {
                        reportBean = HttpRetryHelper.buildResult(context, httpResponse);
                        while (!strResult.trim().startsWith("<?xml")
                                && !strResult.trim().endsWith("</UserInfo>")
                                && nRetry < 3) {
                            nRetry++;
                            httpResponse = httpClient.execute(httpPost, context);
                            if (httpResponse.getStatusLine()
                                    .getStatusCode() == HttpStatus.SC_OK) {
                                StringBuilder builder = new StringBuilder();
                                InputStreamReader ir = new InputStreamReader(httpResponse.getEntity()
                                        .getContent(), "gbk");
                                BufferedReader bufferedReader = new BufferedReader(
                                        ir);
                                String s = "";
                                while ((s = bufferedReader.readLine()) != null) {
                                    builder.append(s);
                                }
                                strResult = builder.toString();
                            }
                        }
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // Holds whatever the last attempt returned, possibly an empty string.
                result = strResult;

                try {
                    if (activity instanceof UserActivity) {
                        if (reportBean != null) {
                            reportBean.setRetryCount(nRetry);
                            String imei = "";
                            try {
                                TelephonyManager TelephonyMgr = (TelephonyManager) activity.getSystemService(
                                        Context.TELEPHONY_SERVICE);
                                imei = TelephonyMgr.getDeviceId();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            String errinfo = "NewsApp版本:" + DensityUtil.getVersionName(activity) + ";ip:" + NetworkUtil.getIpAddress(activity)
                                    + ";设备号:" + imei + ";url:" + reportBean.getUrl() + ";重试:"
                                    + reportBean.getRetryCount() + ";";
                            errinfo += (";StatusCode=" + reportBean.getStatusCode());

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // An exception reaching this handler leaves both elements as they were when it was
            // thrown.
            e.printStackTrace();
        }

        return new String[]{errmsg, result};
    }

    public UserInfoBean getUserInfo() {
        return currentUser;
    }

    public void clearUserInfo() {
        currentUser = null;
    }

    /**
     * 解析用户信息xml并返回用户信息实体
     */
    private UserInfoBean parseUserInfoXml(String userinfoxml) {
        // Returns null when the text can't be encoded or parsed, or when building the avatar URL
        // fails, so callers must check for null.
        UserInfoBean bean = null;
        try {
            ByteArrayInputStream stream = new ByteArrayInputStream(userinfoxml.getBytes("UTF-8"));
            NavigationParser parser = new NavigationParser();
            bean = parser.parseUserInfo(stream);
            // Runs after parsing because the avatar path is derived from the parsed user ID.
            String avahar = buildAvatarUrl(bean);
            bean.setAvatarUrl(avahar);
            Logger.e("TAG", "得到的用户信息实体类为：" + bean.toString());
        } catch (Exception e) {
            Logger.e("TAG", "解析用户信息xml失败！");
            e.printStackTrace();
            bean = null;
        }
        return bean;
    }

    private String buildAvatarUrl(UserInfoBean bean) {
        // Left-pads the ID with zeros to nine characters and splits it 3/2/2/2 into directories:
        // ID 12345 becomes 000012345 and the path 000/01/23/45_avatar.jpg. An ID longer than nine
        // characters contributes only its first nine; a null ID throws NullPointerException.
        String userId = bean.getUserID();
        while (userId.length() < 9) {
            userId = "0" + userId;
        }
        return "http://my.account-service.example/images/upload/avatars/" + userId.substring(0, 3) + "/" + userId.substring(3, 5) + "/" + userId.substring(5, 7) + "/" + userId.substring(7, 9) + "_avatar.jpg";
    }

    final String[] authenticate(String user, String pwd, boolean encrypted) {
        // Returns {code or message, profile text}: the first element is "1" on success, the
        // server's message on a refused login, or a generic failure text; the second is empty
        // unless the login succeeded.
        String returnInfo = "";
        String res = "";
        try {
            user = user.trim();
            pwd = pwd.trim();
            // encrypted is true when pwd is already an MD5 hash, as with a saved password.
            if (!encrypted) {
                pwd = CryptoUtils.md5(pwd);
            }
            PrefsStore.putPref(activity, "username", user);
            res = callLoginService(user, pwd);
            // Only code "1" fetches the profile; an empty profile turns the success into the
            // failure message, so callers never see "1" without profile text.
            if (res.equals("1")) {
                returnInfo = callUserInfoService(user, pwd);
                if (TextUtils.isEmpty(returnInfo)) {
                    res = "登陆失败!请重试！";
                }
            }
        } catch (Exception e) {
            res = "登陆失败!请重试！";
            returnInfo = "";
            e.printStackTrace();
        }
        return new String[]{res, returnInfo};
    }

    private String callLoginService(String user, String pwd) throws Exception {
        // Returns "1" when the service accepts the login, its message otherwise, or an empty
        // string when the reply body is not a SoapObject.
        String result = "";
        String key = "<USER_HASH_KEY>";
        // Name and hashed password are joined with a form feed and encrypted together into the
        // single userHash parameter.
        String content = user + "\f" + pwd;
        String userHash = CryptoUtils.encrypt(content, key);
        String method = "L";
        SoapObject request = new SoapObject("http://tempuri.org/", method);
        request.addProperty("userHash", userHash);
        request.addProperty("extra", "4|newsapp_android");

        // 110 selects SOAP 1.1; dotNet makes ksoap2 write the request in the style .NET services
        // expect.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
        envelope.bodyOut = request;
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE("https://my.account-service.example/api/User.asmx?wsdl", 20000);
        androidHttpTransport.debug = false;

        String url = "http://tempuri.org/";
        androidHttpTransport.call(url + method, envelope);

        if (null != envelope.bodyIn && envelope.bodyIn instanceof SoapObject) {
            // LResult holds the return code at index 0 and a message at index 1; if LResult is
            // absent the null default makes the next line throw, which authenticate reports as a
            // failure.
            SoapObject response = (SoapObject) ((SoapObject) envelope.bodyIn).getPropertySafely(method + "Result", null);
            String retcode = response.getPropertyAsString(0);
            result = response.getPropertyAsString(1);
            if (retcode.equals("1")) {
                result = retcode;
            }
        }
        return result;
    }

    private String callUserInfoService(String user, String pwd) throws Exception {
        // Sends the same userHash and extra values under method G and returns the text form of
        // GResult.
        String result = "";
        String key = "<USER_HASH_KEY>";
        String content = user + "\f" + pwd;
        String userHash = CryptoUtils.encrypt(content, key);
        String method = "G";
        SoapObject request = new SoapObject("http://tempuri.org/", method);
        request.addProperty("userHash", userHash);
        request.addProperty("extra", "4|newsapp_android");

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
        envelope.bodyOut = request;
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE("https://my.account-service.example/api/User.asmx?wsdl", 20000);
        androidHttpTransport.debug = false;

        String url = "http://tempuri.org/";
        androidHttpTransport.call(url + method, envelope);

        if (null != envelope.bodyIn && envelope.bodyIn instanceof SoapObject) {
            SoapObject serviceResponse = (SoapObject) envelope.bodyIn;
            SoapObject response = (SoapObject) serviceResponse.getProperty(method + "Result");
            // ksoap2 renders a SoapObject as name{key=value; key=value; }, which is the shape
            // parseUserInfoFields expects.
            result = response.toString();
        }
        return result;
    }

    /**
     * 解析用户信息字段
     */
    final UserInfoBean parseUserInfoFields(String result) {
        // Reads the text between the first { and the last } as semicolon-separated key=value
        // pairs: GResult{UserID=12345; NickName=a; } sets UserID 12345 and NickName a, and the
        // avatar path ends 000/01/23/45_avatar.jpg.
        UserInfoBean userInfoBean = new UserInfoBean();
        int index1 = result.indexOf("{");
        // Without a closing brace, lastIndexOf returns -1 and the substring call throws.
        int index2 = result.lastIndexOf("}");
        String content = result.substring(index1 + 1, index2);
        String[] fields = content.split(";");
        for (String field : fields) {
            int i = field.indexOf("=");
            // Pieces with no = or starting with = are skipped; the key ends at the first =, so a
            // value may contain more = signs.
            if (i > 0) {
                String key = field.substring(0, field.indexOf("="));
                String value = field.substring(field.indexOf("=") + 1);
                String trimmedKey = key.trim();
                String trimmedValue = value.trim();
                // Keys are matched case-sensitively, and unknown keys are ignored.
                switch (trimmedKey) {
                    case "t":
                        userInfoBean.setT(trimmedValue);
                        break;
                    case "UserID":
                        userInfoBean.setUserID(trimmedValue);
                        break;
                    case "UserName":
                        userInfoBean.setUserName(trimmedValue);
                        break;
                    case "NickName":
                        userInfoBean.setNickname(trimmedValue);
                        break;
                    case "M":
                        // Only the exact text true sets M.
                        userInfoBean.setM(trimmedValue.equals("true"));
                        break;
                    case "device":
                        userInfoBean.setDevice(trimmedValue);
                        break;
                    case "IsVerify":
                        // IsVerify is true only for the value 1.
                        userInfoBean.setIsVerify(trimmedValue.equals("1"));
                        break;
                    case "userGroup":
                        userInfoBean.setUserGroup(trimmedValue);
                        break;
                    case "ModifyCountRemain":
                        userInfoBean.setModifyCountRemain(trimmedValue);
                        break;
                    case "Medal":
                        userInfoBean.setMedal(trimmedValue);
                        break;
                }
            }
        }

        // Relies on the loop above having set UserID.
        String avahar = buildAvatarUrl(userInfoBean);
        userInfoBean.setAvatarUrl(avahar);
        Logger.e("TAG", "得到的用户信息实体类为：" + userInfoBean.toString());
        return userInfoBean;
    }

    /**
     * Runs authenticate off the UI thread and applies its result on the UI thread, showing a
     * cancelable progress dialog in between.
     */
    class LoginTask extends AsyncTask<String, Integer, String[]> {
        /**
         * Null unless the task was created from a UserActivity; in that case all UI feedback is
         * skipped while the login still proceeds.
         */
        private UserActivity activity;
        /**
         * Kept from runLogin so onLoginResult can save it once the login succeeds.
         */
        private String password;
        private ProgressDialog progressDialog;

        @Override
        protected String[] doInBackground(String... params) {
            return runLogin(params);
        }

        @Override
        protected void onPostExecute(String[] s) {
            onLoginResult(s);
        }

        public LoginTask(Activity activity) {
            if (activity instanceof UserActivity) {
                this.activity = (UserActivity) activity;
            }
        }

        @Override
        protected void onPreExecute() {
            // Set on the UI thread before doInBackground starts, so the result is handled only if
            // nothing clears it in between.
            isLoggingIn = true;
            if (activity != null) {
                progressDialog = new ProgressDialog(AccountManager.this.activity);
                progressDialog.setMessage("登录中...");
                progressDialog.setOnCancelListener(new CancelLoginListener(this));
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        }

        protected String[] runLogin(String... params) {
            String user = params[0];
            password = params[1];
            // From a UserActivity the password is plain text and gets hashed; from any other
            // activity it is taken as already hashed.
            return authenticate(user, password, !(AccountManager.this.activity instanceof UserActivity));
        }

        protected void onLoginResult(String[] res) {
            if (isLoggingIn) {
                if (progressDialog != null) progressDialog.dismiss();
                String msg = res[0];
                String userInfo = res[1];
                if (msg.equals("1")) {
                    // The profile text must contain UserID after its first character; the text
                    // starts with the result's name, so a match at index 0 is not accepted.
                    if (TextUtils.isEmpty(userInfo) || userInfo.indexOf("UserID") <= 0) {
                        currentUser = null;
                        if (activity != null) {
                            activity.showSnackbar("抱歉，登录失败了，请检查网络并重新登录~");
                        }
                    } else {
                        // An MD5 hex digest is 32 characters, so a 32-character password is stored
                        // as is and anything else is hashed first.
                        if (password.length() != 32) {
                            password = CryptoUtils.md5(password);
                        }
                        PrefsStore.putPref(AccountManager.this.activity, "password", password);
                        currentUser = parseUserInfoFields(userInfo);
                        MenuPopupWindow.setInstanceNull();
                        if (activity != null) {
                            activity.crossFadeViews(true);
                            activity.showUserInfo();
                        }
                        // Creates a directory named after the user ID under the storage path;
                        // mkdirs also creates missing parents.
                        File file = new File(
                                FileDirUtils.getStoragePath(AccountManager.this.activity) + currentUser.getUserID());
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // Bookmark sync starts only after currentUser has been set.
                        BookmarkSyncManager.getInstance(AccountManager.this.activity).startSync();
                    }
                } else if (msg.contains("密码") || msg.contains("用户")) {
                    currentUser = null;
                    if (activity != null) {
                        activity.showFieldError(true,"用户不存在或密码错误!");
                    }
                } else if (msg.contains("封禁")) {
                    currentUser = null;
                    if (activity != null) {
                        activity.showFieldError(true,msg);
                    }
                } else {
                    currentUser = null;
                    if (activity != null) {
                        activity.showSnackbar("抱歉，登录失败了，请检查网络并重新登录~");
                    }
                }
                // Reached only when the result was handled; if the flag was already false, nothing
                // in this method runs.
                isLoggingIn = false;
            }
        }
    }
}
