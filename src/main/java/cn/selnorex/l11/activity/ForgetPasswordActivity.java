/*
 * Lets the user request a password reset for an account entered as either an email address or a
 * phone number. A button tap first runs checkPostData, which shows a tip dialog and stops when the
 * input is invalid. Only valid input reaches getForgetPassword, which sends a ForgetPassword
 * request through RequestManager and reports the outcome in a dialog. All tips go through
 * showDialogTip, which shares the single dialog field with dimissDialog, so at most one tip dialog
 * is open at a time.
 */
package cn.selnorex.l11.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.l11.R;
import cn.selnorex.l11.UI.edit.AutoDelEditText;
import cn.selnorex.l11.activity.base.BaseActivity;
import cn.selnorex.l11.utils.CommonUtils;
import cn.selnorex.l11.utils.HTagUtils;
import cn.selnorex.l11.utils.viewUtil.DialogWhiteUtil;
import cn.selnorex.netlib.bean.account.ForgetPassword;
import cn.selnorex.netlib.bean.base.BaseObtainBean;
import cn.selnorex.netlib.bean.base.BasePostBean;
import cn.selnorex.netlib.constant.HttpCode;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.netlib.retrofit_okhttp.interfaces.HttpResponseListener;
import cn.selnorex.netlib.util.NetworkUtil;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetPasswordActivity extends BaseActivity {
  @BindView(R.id.et_reset_email) AutoDelEditText etResetEmail;
  @BindView(R.id.btn_reset_pwd) Button btnResetPwd;
  private Dialog dialog;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_forgot_password);
    init();
  }

  private void init() {
    setTitle(getString(R.string.title_forgot_password));
  }

  /**
   * Validation must pass before any request is built, so invalid input never reaches the network.
   */
  @OnClick(R.id.btn_reset_pwd) public void onClick() {
    if (checkPostData()) {
      getForgetPassword();
    }
  }

  /**
   * Returns true when the language code of the current configuration locale ends with "zh"; the
   * result picks the language value sent with the reset request.
   */
  private boolean isZh() {
    Locale locale = getResources().getConfiguration().locale;
    String language = locale.getLanguage();
    if (language.endsWith("zh")) {
      return true;
    }
    return false;
  }

  private void getForgetPassword() {
    // Closes any earlier tip before either the offline tip or the loading progress is shown.
    dimissDialog();
    if (!NetworkUtil.isNetworkConnected(this)) {
      showDialogTip(getString(R.string.http_network_failed));
    } else {
      showBigLoadingProgress(null);
      String account = etResetEmail.getText().toString().trim();
      // The account type starts at the phone value and switches to the email value only when the
      // trimmed input contains "@", the same split checkPostData validates with.
      int accountType = 112;
      if (account.indexOf("@") != -1) {// 邮箱
        accountType = 111;
      }
      ForgetPassword forgetPassword = new ForgetPassword(account, accountType);
      // The request carries 200 when isZh is true and 201 otherwise.
      if (isZh()) {
        forgetPassword.setLanguage(200);
      } else {
        forgetPassword.setLanguage(201);
      }
      RequestManager.getInstance().forgetPassword(forgetPassword, new HttpResponseListener() {
        @Override public void onResponseSuccess(int statusCode, BaseObtainBean baseObtainBean) {
          // Both callbacks dismiss the loading progress first, so it never stays over the result
          // dialog.
          dismissLoadingDialog();
          // On a successful status the user only sees the generic success text; the body's code
          // and message are only logged.
          if (HttpCode.isSuccess(statusCode)) {
            HTagUtils.w("baseObtainBean.getCode() -->" + baseObtainBean.getCode());
            HTagUtils.w("baseObtainBean.getMsg() -->" + baseObtainBean.getMsg());
            showDialogTip(getString(R.string.http_response_success));
          } else {
            // Non-success status codes are turned into user text through HttpCode, the same
            // mapping used for transport errors below.
            String msg = HttpCode.getInstance(ForgetPasswordActivity.this).getCodeString(statusCode);
            showDialogTip(msg);
            HTagUtils.d("msg --> " + msg + " statusCode --> " + statusCode);
          }
        }

        @Override
        public void onResponseError(int statusCode, BasePostBean postBean, Throwable e) {
          dismissLoadingDialog();
          String msg = HttpCode.getInstance(ForgetPasswordActivity.this).getCodeString(statusCode);
          showDialogTip(msg);
        }
      });
    }
  }

  /**
   * Empty input fails first. Input containing "@" must also be at most 255 characters before its
   * format is checked; anything else must be a phone number.
   */
  private boolean checkPostData() {
    boolean flag = false;
    String account = etResetEmail.getText().toString().trim();
    if (TextUtils.isEmpty(account)) {
      showDialogTip(getString(R.string.email_null));
    } else {
      if (account.indexOf("@") != -1) {// 邮箱
        if (account.length() > 255) {
          showDialogTip(getString(R.string.email_length_over));
        } else if (!CommonUtils.emailFormat(account)) {
          showDialogTip(getString(R.string.not_valid_email));
        } else {
          flag = true;
        }
      } else {
        // Phone input gets no length check; it must match the phone pattern instead.
        flag = checkPhone(etResetEmail);
      }
    }
    return flag;
  }

  private boolean checkPhone(EditText editText) {
    boolean flag = false;

    Pattern mobile_pattern = CommonUtils.getPhonePattern();

    // Uses matches(), so the whole text must fit the pattern, not just part of it.
    Matcher m = mobile_pattern.matcher(editText.getText().toString());

    if (!m.matches()) {
      showDialogTip(getString(R.string.not_valid_phone));
    } else {
      flag = true;
    }

    return flag;
  }

  /**
   * Replaces any open tip with a new one-button dialog and keeps it in the field, so the next tip
   * or request can close it.
   */
  private void showDialogTip(String tip) {
    dimissDialog();
    dialog = DialogWhiteUtil.createDialogPositive(this, tip);
    dialog.show();
  }

  /**
   * Null-safe, and clearing the field makes repeated calls harmless.
   */
  private void dimissDialog() {
    if (null != dialog) {
      dialog.dismiss();
      dialog = null;
    }
  }
}
