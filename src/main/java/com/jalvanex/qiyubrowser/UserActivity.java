/*
 * Runs the account screen. On create it binds the views and either shows the user-center panel,
 * when AccountManager holds user info, or the login form prefilled with the saved username. Two
 * flags kept by the text watchers enable the login button only when both fields are non-empty.
 * login passes the credentials to AccountManager. crossFadeViews animates between the panels
 * through UserCrossFadeUpdateListener and UserCrossFadeListener. Logout clears bookmarks and
 * state, then fades back to the form.
 */
package com.jalvanex.qiyubrowser;

import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Bundle;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvanex.qiyubrowser.capture.AccountManager;
import com.jalvanex.qiyubrowser.entity.UserInfoBean;
import com.jalvanex.qiyubrowser.manager.BookmarkSyncManager;
import com.jalvanex.qiyubrowser.util.DensityUtil;
import com.jalvanex.qiyubrowser.util.ImageLoader;
import com.jalvanex.qiyubrowser.util.PrefsStore;
import com.jalvanex.qiyubrowser.view.MenuPopupWindow;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserActivity extends AppCompatActivity
{
    private TextView titleText;
    /**
     * The three layouts and emailInput are package-private, so other classes in this package can
     * reach them.
     */
    RelativeLayout loginLayout;
    RelativeLayout thirdPartyLayout;
    RelativeLayout userCenterLayout;
    private TextInputLayout emailLayout;
    private TextInputLayout passwordLayout;
    EditText emailInput;
    private EditText passwordInput;
    private Button loginButton;
    private LinearLayout infoLayout;
    private CircleImageView avatarView;
    private TextView idText;
    private TextView nicknameText;
    private CoordinatorLayout snackContainer;
    /**
     * Both flags start true because both fields start empty; each watcher updates its own flag and
     * then recomputes the button state from both.
     */
    boolean emailEmpty = true;
    boolean passwordEmpty = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        setupViews();
    }
    private void setupViews()
    {
        bindViews();
        updateLoginState();
    }
    private void bindViews()
    {
        ClickHandler clickHandler = new ClickHandler();
        View titleBar = findViewById(R.id.titlebar_user);
        ImageButton returnButton = (ImageButton) titleBar.findViewById(R.id.ib_return_titleBar);
        titleText = (TextView) titleBar.findViewById(R.id.tv_title_titleBar);
        returnButton.setOnClickListener(clickHandler);
        titleText.setText("登录示例通行证");
        // Reads the bar color from the static MainActivity.instance, so the main activity must
        // already exist.
        int color = MainActivity.instance.getBarColor();
        titleBar.setBackgroundColor(color);
        // Window status and navigation bar colors can be set only from API 21.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(color);
            getWindow().setNavigationBarColor(color);
        }
        loginLayout = (RelativeLayout) findViewById(R.id.rl_user_login);
        thirdPartyLayout = (RelativeLayout) findViewById(R.id.rl_user_thirdParty);
        userCenterLayout = (RelativeLayout) findViewById(R.id.rl_user_userCenter);
        emailLayout = (TextInputLayout) findViewById(R.id.textInputLayout_user_1);
        passwordLayout = (TextInputLayout) findViewById(R.id.textInputLayout_user_2);
        emailInput = (EditText) findViewById(R.id.et_user_email);
        passwordInput = (EditText) findViewById(R.id.et_user_password);
        TextView switchButton = (TextView) findViewById(R.id.tv_user_register);
        TextView forgetPasswordButton = (TextView) findViewById(R.id.tv_user_forgetPassword);
        loginButton = (Button) findViewById(R.id.btn_user_login);
        infoLayout = (LinearLayout) findViewById(R.id.ll_user_info);
        avatarView = (CircleImageView) findViewById(R.id.iv_user_avatar);
        idText = (TextView) findViewById(R.id.tv_user_ID);
        nicknameText = (TextView) findViewById(R.id.tv_user_nickname);
        RelativeLayout syncButton = (RelativeLayout) findViewById(R.id.rl_user_syncMode);
        snackContainer = (CoordinatorLayout) findViewById(R.id.snack_container_user);
        RelativeLayout logoutButton = (RelativeLayout) findViewById(R.id.rl_user_logout);
        switchButton.setOnClickListener(clickHandler);
        forgetPasswordButton.setOnClickListener(clickHandler);
        syncButton.setOnClickListener(clickHandler);
        logoutButton.setOnClickListener(clickHandler);
        emailInput.addTextChangedListener(new EmailWatcher());
        passwordInput.addTextChangedListener(new PasswordWatcher());
        // Editor actions on the password field go to UserEditorActionListener.
        passwordInput.setOnEditorActionListener(new UserEditorActionListener(this));
        infoLayout.setBackgroundColor(color);
    }
    private void updateLoginState()
    {
        // Logged in: the login and third-party panels are hidden and the user center is shown with
        // the account details.
        if(AccountManager.getInstance().getUserInfo() != null)
        {
            loginLayout.setVisibility(View.GONE);
            thirdPartyLayout.setVisibility(View.GONE);
            userCenterLayout.setVisibility(View.VISIBLE);
            showUserInfo();
        }
        else
        {
            emailInput.setText((String) PrefsStore.getPref(this,"username",""));
            // The cursor is moved to the end and the whole text selected, so typing replaces the
            // saved username; the keyboard is forced open only if focus succeeded.
            emailInput.setSelection(emailInput.getText().length());
            emailInput.selectAll();
            if(emailInput.requestFocus())
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
    /**
     * The public (View) signature is the one android:onClick requires. Earlier field errors are
     * cleared before the credentials are sent.
     */
    public void login(View v)
    {
        DensityUtil.hideSoftInput(v,this);
        clearFieldErrors();
        String email = emailInput.getText().toString();
        String password = passwordInput.getText().toString();
        AccountManager.getInstance().login(this,email,password);
    }
    /**
     * An email error also refocuses and selects the email field and opens the keyboard; a password
     * error only sets the message.
     */
    public void showFieldError(boolean isEmail, String error)
    {
        if(isEmail)
        {
            emailLayout.setError(error);
            emailInput.requestFocus();
            emailInput.selectAll();
            DensityUtil.showSoftInput(emailInput,this);
        }
        else
            passwordLayout.setError(error);
    }
    /**
     * Only layouts that currently show an error are touched; setErrorEnabled(false) also removes
     * the space kept for the error line.
     */
    private void clearFieldErrors()
    {
        if(!TextUtils.isEmpty(emailLayout.getError()))
        {
            emailLayout.setError(null);
            emailLayout.setErrorEnabled(false);
        }
        if(!TextUtils.isEmpty(passwordLayout.getError()))
        {
            passwordLayout.setError(null);
            passwordLayout.setErrorEnabled(false);
        }
    }
    public void showSnackbar(String text)
    {
        // A short snackbar in snackContainer, with its text view recolored to white through the
        // material snackbar_text id.
        Snackbar snackbar = Snackbar.make(snackContainer,text,Snackbar.LENGTH_SHORT).setActionTextColor(0xFF007AFF).setDuration(Snackbar.LENGTH_SHORT);
        TextView v = (TextView)snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        v.setTextColor(0xFFFFFFFF);
        snackbar.show();
    }
    /**
     * Animates from 0 to 1 over 400 ms; the two listeners get the showUserCenter flag and handle
     * per-frame alpha and the end state.
     */
    public void crossFadeViews(boolean showUserCenter)
    {
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration(400);
        anim.addUpdateListener(new UserCrossFadeUpdateListener(this,showUserCenter));
        anim.addListener(new UserCrossFadeListener(this,showUserCenter));
        anim.start();
    }
    /**
     * Does nothing when no user is loaded; the title and the nickname view both show the nickname,
     * and the ID gets an "ID:" prefix.
     */
    public void showUserInfo()
    {
        UserInfoBean bean = AccountManager.getInstance().getUserInfo();
        if(bean != null)
        {
            titleText.setText(bean.getNickname());
            idText.setText("ID:" + bean.getUserID());
            nicknameText.setText(bean.getNickname());
            ImageLoader.displayImage(this,bean.getAvatarUrl(),avatarView);
        }
    }
    //点击事件处理
    private class ClickHandler implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            // Register and forgot-password open their pages in the current tab's home view of
            // MainActivity.instance and close this screen; the sync row only shows a toast.
            switch (v.getId())
            {
                case R.id.tv_user_register:
                    DensityUtil.hideSoftInput(v, getApplicationContext());
                    MainActivity.instance.getCurrentTab().getHomeView().openUrl("http://account.example/m/reg.aspx");
                    finish();
                    break;
                case R.id.tv_user_forgetPassword:
                    DensityUtil.hideSoftInput(v, getApplicationContext());
                    MainActivity.instance.getCurrentTab().getHomeView().openUrl("http://account.example/m/forgetpassword.aspx");
                    finish();
                    break;
                case R.id.rl_user_syncMode:
                    Toast.makeText(UserActivity.this,"同步方式",Toast.LENGTH_SHORT).show();
                    break;
                case R.id.rl_user_logout:
                    logout();
                    break;
                case R.id.ib_return_titleBar:
                    DensityUtil.hideSoftInput(v, getApplicationContext());
                    finish();
                    break;

                default:break;
            }
        }
    }
    private class EmailWatcher implements TextWatcher
    {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            clearFieldErrors();
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Example: typing into email while the password is still empty sets emailEmpty false,
            // but passwordEmpty stays true, so the button stays disabled.
            if(s.length() == 0)
                emailEmpty = true;
            else
                emailEmpty = false;
            if(emailEmpty || passwordEmpty)
                loginButton.setEnabled(false);
            else
                loginButton.setEnabled(true);
        }
    }
    private class PasswordWatcher implements TextWatcher
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Any edit to either field clears both field errors.
            clearFieldErrors();
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            if(s.length() == 0)
                passwordEmpty = true;
            else
                passwordEmpty = false;
            // Same rule as the email watcher, so the result is the same whichever field changed
            // last.
            if(emailEmpty || passwordEmpty)
                loginButton.setEnabled(false);
            else
                loginButton.setEnabled(true);
        }
    }    private void logout()
    {
        // The user ID is read here, before clearUserInfo runs further down, to pick which
        // bookmarks to clear.
        BookmarkSyncManager.getInstance(getApplicationContext()).clearBookmarks(AccountManager.getInstance().getUserInfo().getUserID());
        // The saved username is kept and refilled; only the password field is emptied.
        emailInput.setText((String) PrefsStore.getPref(this, "username", ""));
        emailInput.setSelection(emailInput.getText().length());
        emailInput.selectAll();
        passwordInput.setText("");
        titleText.setText("登录示例通行证");
        // Passing false fades from the user center back to the login form.
        crossFadeViews(false);
        AccountManager.getInstance().clearUserInfo();
        // Resets the instance held by MenuPopupWindow.
        MenuPopupWindow.setInstanceNull();
        // An empty saved password stops SplashActivity.autoLogin from logging in again on the next
        // launch.
        PrefsStore.putPref(this,"password","");
    }
}
