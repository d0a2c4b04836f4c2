/*
 * Acts as the entry screen: with a stored access token and user info it opens MainActivity at once
 * and finishes before any layout is set. Otherwise it shows the form with the saved login name
 * filled in, and the login button checks the network, sends the trimmed account and password, and
 * on a good reply saves name, password, token and user info before opening MainActivity. Each
 * failure ends in one tip dialog, held in a field so a new tip replaces the old.
 */
package cn.selnorex.l11.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.l11.R;
import cn.selnorex.l11.activity.base.BaseActivity;
import cn.selnorex.l11.config.AccountConfig;
import cn.selnorex.l11.utils.viewUtil.DialogWhiteUtil;
import cn.selnorex.netlib.bean.account.Login;
import cn.selnorex.netlib.bean.account.LoginObtain;
import cn.selnorex.netlib.bean.base.BaseObtainBean;
import cn.selnorex.netlib.bean.base.BasePostBean;
import cn.selnorex.netlib.config.NetConfig;
import cn.selnorex.netlib.constant.HttpCode;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.netlib.retrofit_okhttp.interfaces.HttpResponseListener;
import cn.selnorex.netlib.util.NetworkUtil;

/**
 * The launcher. A stored token (kept until log-out) goes straight to the main screen; otherwise the
 * account and password are sent to account/login and stored the way sign-up stores them.
 */
public class LoginActivity extends BaseActivity {

    @BindView(R.id.et_login_account) EditText etLoginAccount;
    @BindView(R.id.et_login_password) EditText etLoginPassword;
    /**
     * Holds at most one tip dialog; dimissDialog closes and clears it before another is made or a
     * login starts.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both a token and stored user info are needed to skip the form; a token alone still shows
        // it.
        if (!TextUtils.isEmpty(NetConfig.getAccessToken()) && AccountConfig.getUserInfoBean() != null) {
            startActivity(MainActivity.class);
            finish();
            // Returning keeps the rest of onCreate from setting up a screen that is already
            // finishing.
            return;
        }
        setContentView(R.layout.activity_login);
        setTitle(getString(R.string.title_login));
        // Log-out keeps the login name, so it is offered again.
        etLoginAccount.setText(AccountConfig.getUserLoginName());
    }

    @OnClick({R.id.btn_login, R.id.tv_sign_up, R.id.tv_forget_password})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_sign_up:
                startActivity(SignUpActivity.class);
                break;
            case R.id.tv_forget_password:
                startActivity(ForgetPasswordActivity.class);
                break;
            default:
                break;
        }
    }

    private void login() {
        dimissDialog();
        // Without a network no request is sent and a tip is shown instead.
        if (!NetworkUtil.isNetworkConnected(this)) {
            showDialogTip(getString(R.string.http_network_failed));
            return;
        }
        // Both values are trimmed, so surrounding spaces never reach the server or the stored
        // copy.
        final String account = etLoginAccount.getText().toString().trim();
        final String password = etLoginPassword.getText().toString().trim();
        showBigLoadingProgress(null);
        RequestManager.getInstance().login(new Login(account, password), new HttpResponseListener() {
            @Override
            public void onResponseSuccess(int httpCode, BaseObtainBean obtainBean) {
                // Every branch of both callbacks closes the loading dialog first.
                dismissLoadingDialog();
                LoginObtain loginObtain = (LoginObtain) obtainBean;
                // A reply counts only with a success code, a non-empty token and a result map; a
                // success code with either of the last two missing is reported as
                // HttpCode.UNKNOWN.
                if (!HttpCode.isSuccess(httpCode)) {
                    loginFail(httpCode);
                } else if (TextUtils.isEmpty(loginObtain.getAccessToken()) || loginObtain.getResMap() == null) {
                    loginFail(HttpCode.UNKNOWN);
                } else {
                    // Stored before MainActivity starts, so the next launch finds the token and
                    // user info and skips this form.
                    AccountConfig.setUserLoginName(account);
                    AccountConfig.setUserLoginPassword(password);
                    NetConfig.setAccessToken(loginObtain.getAccessToken());
                    AccountConfig.setUserInfoBean(loginObtain.getResMap().getUserInfo());
                    startActivity(MainActivity.class);
                    finish();
                }
            }

            @Override
            public void onResponseError(int httpCode, BasePostBean basePostBean, Throwable e) {
                dismissLoadingDialog();
                loginFail(httpCode);
            }
        });
    }

    private void loginFail(int httpCode) {
        // The code is turned into text by HttpCode's lookup, and that text is what the dialog
        // shows.
        showDialogTip(HttpCode.getInstance(this).getCodeString(httpCode));
    }

    private void showDialogTip(String tip) {
        // Closing any earlier dialog first keeps only one on screen.
        dimissDialog();
        dialog = DialogWhiteUtil.createDialogPositive(this, tip);
        dialog.show();
    }

    private void dimissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
