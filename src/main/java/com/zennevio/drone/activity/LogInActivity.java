/*
 * Handles account login. gotoSignIn validates and normalizes the typed account and password, then
 * sends a login request whose status goes to handleLoginStatus. On status 1 it stores the account
 * and session id and chains requestUserInfo, which stores the uid and binds it as an alias, then
 * fetchUserProfile, which saves profile fields, caches the avatar on a background thread and opens
 * CameraActivity. The shared loadingDialog is shown before the chain and dismissed with a message
 * on failure or on completion. Back presses hide the keyboard, and event codes 2 and 8 toggle
 * flags that clear RuntimeState.waitingForEvent.
 */
package com.zennevio.drone.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.zennevio.drone.MyApplication;
import com.zennevio.drone.R;
import com.zennevio.drone.activity.BaseActivity;
import com.zennevio.drone.bean.BaseHttpBean;
import com.zennevio.drone.bean.EventCenter;
import com.zennevio.drone.bean.MyZeroMainModel;
import com.zennevio.drone.config.global.AccountFlow;
import com.zennevio.drone.config.global.RuntimeState;
import com.zennevio.drone.config.global.UserSession;
import com.zennevio.drone.manager.AccountManager;
import com.zennevio.drone.manager.AliasManager;
import com.zennevio.drone.manager.LoginManager;
import com.zennevio.drone.net.MyZeroRequestTask;
import com.zennevio.drone.config.ServerConfig;
import com.zennevio.drone.utils.BitmapUtils;
import com.zennevio.drone.utils.NetworkUtils;
import com.zennevio.drone.utils.LogUtils;
import com.zennevio.drone.utils.PrefsUtils;
import com.zennevio.drone.utils.SharedDataStore;
import com.zennevio.drone.utils.UiUtils;
import com.zennevio.drone.utils.UserInfoUtils;
import com.zennevio.drone.utils.ValidateUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.EventBus;

public class LogInActivity extends BaseActivity {
    @Bind(R.id.tv_sign_in)
    TextView tvSignIn;
    @Bind(R.id.tv_sign_up)
    TextView tvSignUp;
    @Bind(R.id.tv_retrieve_pwd)
    TextView tvRetrievePwd;
    @Bind(R.id.et_get_phone_number)
    EditText etGetPhoneNumber;
    @Bind(R.id.et_getpwd)
    EditText etGetpwd;
    /**
     * Non-null only between onCreate and onDestroy; the login and user-info callbacks check it and
     * drop responses that arrive after the screen is gone.
     */
    LogInActivity currentActivity;
    private MaterialDialog loadingDialog;
    /**
     * Kept as a field so handleLoginStatus can read the session id from the same task that
     * returned the status.
     */
    private MyZeroRequestTask loginTask;
    /**
     * Holds the account after any region prefix is added, and this form is what gets saved as
     * UserID on success.
     */
    private String phoneNumber;
    private String password;
    /**
     * The two flags alternate so that a run of the same event code acts only once: after code 8 is
     * handled only code 2 can act next, and vice versa. Both start true, so the first event of
     * either code is accepted.
     */
    private boolean eventFlagTwo = true;
    private boolean eventFlagEight = true;
    private SharedDataStore shareDataStore;
    /**
     * Static, so it is shared by every instance of this screen: set true in onDestroy and false
     * again in onResume.
     */
    public static boolean destroyed = false;

    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    @Override
    protected void onEventReceived(EventCenter eventCenter) {
        switch (eventCenter.getEventCode()) {
            case 8:
                if (!eventFlagEight) {
                    return;
                }

                eventFlagEight = false;
                eventFlagTwo = true;
                break;
            case 2:
                if (!eventFlagTwo) {
                    return;
                }

                eventFlagTwo = false;
                eventFlagEight = true;
                break;
            default:
                return;
        }

        // Reached only when a code 2 or 8 event passes its flag; other codes and repeated codes
        // return earlier.
        RuntimeState.waitingForEvent = false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    // Only the first down event of a back press hides the keyboard; repeats and
                    // the up event pass straight through, and the default dispatch runs in every
                    // case.
                    if (event.getRepeatCount() == 0) {
                        UiUtils.hideKeyboard(this);
                        return super.dispatchKeyEvent(event);
                    }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Called from the login callback with the server status: 1 continues the login chain, while
     * 210 and any other value close the loading dialog with different messages and stop there.
     */
    private void handleLoginStatus(int status) {
        if (1 == status) {
            LogUtils.log("\u767b\u5f55\u6210\u529f\uff1a1 == status");

            UserInfoUtils.setLoginState(1);

            //save phone number
            UserSession.account = phoneNumber;
            PrefsUtils.put(this, "UserID", phoneNumber);
            String rstSession = loginTask.getmSessionId();
            if (!TextUtils.isEmpty(rstSession)) {
                // Unwraps a session id that came back as a small JSON object: for {"sessid":"abc"}
                // the begin index lands just past the colon and opening quote, and the end drops
                // the closing quote and brace, leaving abc. Ids without that prefix are stored
                // unchanged, and an empty id leaves the session id that onCreate cleared.
                if (rstSession.startsWith("{\"sessid\":")) {
                    int iBegin = rstSession.indexOf(":") + 2; // exclude ":
                    int iEnd = rstSession.length() - 2; // exclude "}
                    rstSession = rstSession.substring(iBegin, iEnd);
                }
                UserInfoUtils.setSessionId(rstSession);
            }

            // The account and session id are stored first, then the login hook runs, then the
            // user-info request continues the chain.
            LoginManager.onLogin();

            requestUserInfo();
        } else if (210 == status) {
            UiUtils.dismissDialog(loadingDialog, R.string.account_unregister_tips);
        } else {
            UiUtils.dismissDialog(loadingDialog, R.string.account_or_pwd_wrong);
            LogUtils.log("status:" + status + "  " + (Thread.currentThread().getName()));
        }
    }

    /**
     * Saves the profile fields on the calling thread, then loads the avatar through Glide on a new
     * thread, because get() blocks until the 100x100 center-cropped bitmap is ready.
     */
    private void handleUserInfo(final MyZeroMainModel model) {
        saveUserInfo(model);
        //save logo to local
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = Glide.with(LogInActivity.this)
                            .load(model.avatar)
                            .asBitmap()
                            .centerCrop()
                            .into(100, 100)
                            .get();
                    // A copy made by BitmapUtils is what gets stored; if the store is null, or the
                    // load is interrupted or fails, nothing is stored and the exception is only
                    // printed.
                    Bitmap decodedBitmap = BitmapUtils.copy(bitmap);
                    if (shareDataStore != null) {
                        shareDataStore.putBitmap("user_avatar", decodedBitmap);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends the given value under the key alias through AliasManager.upload.
     */
    private void bindAlias(String alias){
        Map<String,String> params=new HashMap<>();
        params.put("alias",alias);
        AliasManager.upload(this,params,new AliasManager.HttpCallback(){
            public void handleResult(BaseHttpBean result) {
            }

            @Override
            public void onSuccess(Object result) {
                handleResult((BaseHttpBean) result);
            }

            @Override
            public void onFailure(String errorMsg) {
            }
        });
    }

    /**
     * Second step of the login chain, request type 10. It moves on to fetchUserProfile unless the
     * screen is gone, the status is handled as an error, or the request fails.
     */
    private void requestUserInfo() {
        MyZeroRequestTask task = new MyZeroRequestTask(getApplicationContext()) {
            @Override
            protected void onRequestStart() {
            }

            @Override
            protected void onRequestComplete(MyZeroMainModel response) {
                if (currentActivity == null) {
                    return;
                }
                super.onRequestComplete(response);

                // A missing response or missing data still moves on to the profile request rather
                // than ending the login.
                if (null == response || null == response.data) {
                    fetchUserProfile();
                    return;
                }

                if (UserInfoUtils.handleErrorStatus(response.status)) {
                    return;
                }
                MyZeroMainModel model = response.data;

                // Only a non-empty uid is stored, passed to AccountManager, bound as an alias and
                // announced with event 310. Without one, the profile request still runs with
                // whatever uid UserInfoUtils already holds.
                if (!TextUtils.isEmpty(model.uid)) {
                    UserInfoUtils.setUid(model.uid);
                    // bind alias
                    AccountManager.updateUid(model.uid);
                    bindAlias(model.uid);

                    EventBus eventBus = EventBus.getDefault();
                    eventBus.post(new EventCenter<>(310));
                }

                fetchUserProfile();
            }

            @Override
            protected void onRequestFail(Exception e, int errorCode) {
                super.onRequestFail(e, errorCode);
                UiUtils.dismissDialog(loadingDialog, R.string.conn_timeout);
            }
        };

        task.setRequestType(10).setRequestWay(110).execute();
    }

    /**
     * Writes profile fields to preferences, skipping empty strings so earlier saved values are
     * kept; sex is always written, in its string form.
     */
    private void saveUserInfo(MyZeroMainModel model) {
        if (model == null)
            return;
        if (!TextUtils.isEmpty(model.avatar))
            PrefsUtils.put(this, "edit_data_avatar", model.avatar);
        if (!TextUtils.isEmpty(model.bg_url))
            PrefsUtils.put(this, "edit_data_bgurl", model.bg_url);
        PrefsUtils.put(this, "edit_data_sex", "" + model.sex);
        if (!TextUtils.isEmpty(model.nname))
            PrefsUtils.put(this, "edit_data_nickname", model.nname);
        if (!TextUtils.isEmpty(model.mobile))
            PrefsUtils.put(this, "edit_data_tel", model.mobile);
        if (!TextUtils.isEmpty(model.address))
            PrefsUtils.put(this, "edit_data_address", model.address);
    }

    /**
     * Every completed response leads to CameraActivity and closes this screen, even one without
     * data.
     */
    private void fetchUserProfile() {
        // Built with the activity as context, unlike the login and user-info tasks, which use the
        // application context.
        MyZeroRequestTask task = new MyZeroRequestTask(this) {
            @Override
            protected void onRequestStart() {
                super.onRequestStart();
            }

            @Override
            protected void onRequestComplete(MyZeroMainModel response) {
                super.onRequestComplete(response);
                // The loading dialog is closed before either branch, so it is gone whether or not
                // data arrived.
                UiUtils.dismissDialog(loadingDialog);
                if (null == response || null == response.data) {
                    openActivity(CameraActivity.class);
                    finish();
                    return;
                }
                MyZeroMainModel model = response.data;
                if (!TextUtils.isEmpty(model.nname))
                    UserInfoUtils.setNickname(model.nname);
                handleUserInfo(model);
                openActivity(CameraActivity.class);
                finish();
            }

            @Override
            protected void onRequestFail(Exception e, int errorCode) {
                super.onRequestFail(e, errorCode);
                UiUtils.dismissDialog(loadingDialog, R.string.conn_timeout);
            }

        };
        // Sends the uid that requestUserInfo stored, if it stored one.
        task.uid = UserInfoUtils.getUid();
        task.setRequestType(12).setRequestWay(110)
                .execute();
    }

    @OnClick(R.id.tv_retrieve_pwd)
    public void gotoRetrievePwd() {
        AccountFlow.mode = "retrive";
        openActivity(RetrievePwdAccountActivity.class);
    }

    @SuppressLint("StaticFieldLeak")
    @OnClick(R.id.tv_sign_in)
    public void gotoSignIn() {
        // Rapid repeat taps are dropped before any input is read.
        if (UiUtils.isFastClick()) {
            return;
        }
        phoneNumber = etGetPhoneNumber.getText().toString();
        password = etGetpwd.getText().toString();
        // Checks run in order and stop at the first failure: empty account, invalid account (which
        // shows no toast here), empty password, then invalid password.
        if ("".equals(phoneNumber)) {
            UiUtils.showToast(R.string.register_input_account_tips);
            return;
        } else {
            if (!ValidateUtils.isValidAccount(phoneNumber)) {
                return;
            }
        }
        if ("".equals(password)) {
            UiUtils.showToast(R.string.please_input_login_pwd);
            return;
        } else {
            if (!ValidateUtils.isValidPassword(password)) {
                UiUtils.showToast(R.string.please_input_right_pwd);
                return;
            }
        }

        // For region 9 only, a mobile number typed without a country code gets 84 prepended, so a
        // number n becomes 84n; this prefixed form is what is sent and later saved.
        if (ServerConfig.getRegion() == 9) {
            if (ValidateUtils.isMobileNumber(phoneNumber) && !ValidateUtils.hasCountryCode(phoneNumber)) {
                phoneNumber = "84" + phoneNumber;
            }
        }

        // With no network the method returns before the loading dialog is shown, so nothing needs
        // dismissing.
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }
        loadingDialog = UiUtils.showLoadingDialog(this, UiUtils.getString(R.string.logining));
        loginTask = new MyZeroRequestTask(getApplicationContext()) {

            @Override
            protected void onRequestStart() {
            }

            @Override
            protected void onRequestComplete(MyZeroMainModel response) {
                // Skips results that arrive after onDestroy; this check runs before the base
                // handling.
                if (currentActivity == null) {
                    return;
                }
                super.onRequestComplete(response);
                LogUtils.log("login-info:" + response);
                // A null response is reported the same way as a timeout.
                if (null == response) {
                    UiUtils.dismissDialog(loadingDialog, R.string.conn_timeout);
                    return;
                }

                int status = response.status;
                handleLoginStatus(status);
            }

            @Override
            protected void onRequestFail(Exception e, int errorCode) {
                super.onRequestFail(e, errorCode);
                UiUtils.dismissDialog(loadingDialog, R.string.conn_timeout);
            }
        };
        // Credentials are set on the task and it is marked as a login request before execute is
        // called.
        loginTask.phone = phoneNumber;
        loginTask.pwd = password;
        loginTask.setLoginRequest(true);

        loginTask.setRequestType(110).setRequestWay(111)
                .execute();

    }

    @OnClick(R.id.tv_sign_up)
    public void gotoSignUp() {
        AccountFlow.mode = "register";
        openActivity(SignUpPhoneNumberActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Clears any stored session id on entry, so only a later successful login sets a new one.
        UserInfoUtils.setSessionId("");
        // Binding must come after setContentView so the views exist, and before the setText calls
        // below that use them.
        ButterKnife.bind(this);
        currentActivity = this;

        // Prefills the account with the last one saved by a successful login, or an empty string
        // if none was saved.
        String currLoginAcc = (String) PrefsUtils.get(this, "UserID", "");
        etGetPhoneNumber.setText(currLoginAcc);
        UiUtils.initEditText(etGetpwd);

        RuntimeState.statusBarHeight = UiUtils.getStatusBarHeight(this);

        shareDataStore = new SharedDataStore(MyApplication.getContext(), "share_data");
    }

    @Override
    protected void onDestroy() {
        // currentActivity is cleared first so that in-flight login and user-info callbacks stop,
        // and the dialog is dismissed before the views are unbound.
        currentActivity = null;
        destroyed = true;
        UiUtils.dismissDialog(loadingDialog);
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        destroyed = false;
    }
}
