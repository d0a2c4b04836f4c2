/*
 * Lets a user create an account with either an email and password or a phone number, password and
 * SMS verification code, then hands over to RegisterUserInfoActivity. Clicking a mode tab flips
 * selectEmail and swaps the visible input panel, and that same flag decides which fields the
 * checks read and which Register request is built. The verify-code link asks for confirmation,
 * sends the code request and starts a 60-second countdown that keeps the link disabled. On a
 * successful register response the credentials, access token and user info are stored before the
 * next screen starts and this one closes. Validation and network failures are all reported through
 * one tracked dialog.
 */
package cn.selnorex.l11.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.l11.R;
import cn.selnorex.l11.activity.base.BaseActivity;
import cn.selnorex.l11.config.AccountConfig;
import cn.selnorex.l11.utils.CommonUtils;
import cn.selnorex.l11.utils.viewUtil.DialogWhiteUtil;
import cn.selnorex.l11.utils.viewUtil.ToastUtil;
import cn.selnorex.netlib.bean.account.GetVeriCode;
import cn.selnorex.netlib.bean.account.Register;
import cn.selnorex.netlib.bean.account.RegisterObtain;
import cn.selnorex.netlib.bean.account.UserInfoBean;
import cn.selnorex.netlib.bean.base.BaseObtainBean;
import cn.selnorex.netlib.bean.base.BasePostBean;
import cn.selnorex.netlib.config.NetConfig;
import cn.selnorex.netlib.constant.HttpCode;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.netlib.retrofit_okhttp.interfaces.HttpResponseListener;
import cn.selnorex.netlib.util.NetworkUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class SignUpActivity extends BaseActivity {

	@BindView(R.id.tv_select_email) TextView tvSelectEmail;
	@BindView(R.id.tv_select_mobile) TextView tvSelectMobile;
	@BindView(R.id.et_reg_email) EditText etRegEmail;
	@BindView(R.id.et_reg_email_password) EditText etRegEmailPassword;
	@BindView(R.id.ll_email) LinearLayout llEmail;
	@BindView(R.id.et_reg_phone) EditText etRegPhone;
	@BindView(R.id.et_reg_phone_password) EditText etRegPhonePassword;
	@BindView(R.id.tv_get_verify) TextView tvGetVerify;
	@BindView(R.id.et_reg_verify) EditText etRegVerify;
	@BindView(R.id.ll_phone) LinearLayout llPhone;
	@BindView(R.id.btn_signup) Button btnSignup;
	/**
	 * Starts true, so email mode is assumed until the mobile tab is clicked; checkPostDataOK,
	 * register and regSuccess all branch on it.
	 */
	private boolean selectEmail = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);
		init();
	}

	private void init() {
		setTitle(getString(R.string.title_sign_up));
		// 60000 ms in total with 1000 ms ticks gives a one-minute lockout of the verify-code link;
		// the timer must exist before the confirm button in getVerifyCode can start it.
		getVerifyCodeTimeCount = new GetVerifyCodeTimeCount(60000, 1000);
	}

	@OnClick({R.id.tv_select_email, R.id.tv_select_mobile, R.id.tv_get_verify, R.id.btn_signup})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_select_email:
				selectType(true);
				break;
			case R.id.tv_select_mobile:
				selectType(false);
				break;
			case R.id.tv_get_verify:
				// A code is requested only in phone mode and only once the phone number and
				// password pass; the && chain stops at the first failed check, so at most one
				// error dialog appears.
				if (!selectEmail && checkPhone(etRegPhone) && checkPassword(etRegPhonePassword)) {
					getVerifyCode();
				}
				break;

			case R.id.btn_signup:
				if (checkPostDataOK()) {
					register();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Only flips the flag and the visuals; text already typed in the hidden panel stays and is
	 * ignored until that mode is chosen again.
	 */
	private void selectType(boolean isEmail) {
		selectEmail = isEmail;
		if (isEmail) {
			llEmail.setVisibility(View.VISIBLE);
			llPhone.setVisibility(View.GONE);
			tvSelectEmail.setBackgroundColor(getResources().getColor(R.color.header_bg_color));
			tvSelectEmail.setTextColor(getResources().getColor(R.color.white));
			tvSelectMobile.setBackgroundResource(R.drawable.red_round_shape);
			tvSelectMobile.setTextColor(getResources().getColor(R.color.header_bg_color));

		} else {
			llEmail.setVisibility(View.GONE);
			llPhone.setVisibility(View.VISIBLE);
			tvSelectEmail.setBackgroundResource(R.drawable.red_round_shape);
			tvSelectEmail.setTextColor(getResources().getColor(R.color.header_bg_color));
			tvSelectMobile.setBackgroundColor(getResources().getColor(R.color.header_bg_color));
			tvSelectMobile.setTextColor(getResources().getColor(R.color.white));
		}

	}

	/**
	 * The one dialog currently on screen; showDialogTip and getVerifyCode dismiss it before
	 * replacing it, so tips never stack.
	 */
	private Dialog dialog;

	/**
	 * Checks run in order and stop at the first failure, each failing check showing its own tip;
	 * in phone mode the code must be exactly 4 characters, so "123" shows the invalid-code tip and
	 * returns false before the password is read.
	 */
	private boolean checkPostDataOK() {
		boolean checkResult = false;
		if (selectEmail) {
			if (checkEmail(etRegEmail)) {
				if (checkPassword(etRegEmailPassword)) {
					checkResult = true;
				}
			}
		} else {
			if (checkPhone(etRegPhone)) {
				if (etRegVerify.getText().toString().length() != 4) {
					showDialogTip(getString(R.string.not_valid_verify_code));
				} else if (checkPassword(etRegPhonePassword)) {
					checkResult = true;
				}
			}
		}
		return checkResult;
	}

	/**
	 * Rejects, in order, an empty address, one longer than 255 characters, and one shorter than 4,
	 * lacking "@" or refused by CommonUtils.emailFormat on the trimmed text; "a@b" fails on its
	 * length of 3.
	 */
	private boolean checkEmail(EditText emailEt) {
		boolean validEmail = false;
		String emailStr = emailEt.getText().toString();
		if (TextUtils.isEmpty(emailStr)) {
			showDialogTip(getString(R.string.email_null));
		} else if (emailStr.length() > 255) {
			showDialogTip(getString(R.string.email_length_over));
		} else if (emailStr.length() < 4 || emailStr.indexOf("@") == -1 || !CommonUtils.emailFormat(emailStr.trim())) {
			showDialogTip(getString(R.string.not_valid_email));
		} else {
			validEmail = true;
		}
		return validEmail;
	}

	/**
	 * The whole untrimmed input must match the phone pattern, since matches() anchors at both
	 * ends.
	 */
	private boolean checkPhone(EditText phoneEt) {
		Pattern pattern = CommonUtils.getPhonePattern();
		boolean validPhone = pattern.matcher(phoneEt.getText().toString()).matches();
		if (!validPhone) {
			showDialogTip(getString(R.string.not_valid_phone));
		}
		return validPhone;
	}

	/**
	 * Length must be 6 to 16 inclusive, with no trimming here, so "abc12" (5 characters) and any
	 * 17-character entry are both refused.
	 */
	private boolean checkPassword(EditText passwordEt) {
		boolean validPassword = false;
		String passwordStr = passwordEt.getText().toString();
		if (TextUtils.isEmpty(passwordStr)) {
			showDialogTip(getString(R.string.password_null));
		} else if (passwordStr.length() < 6 || passwordStr.length() > 16) {
			showDialogTip(getString(R.string.password_length_over));
		} else {
			validPassword = true;
		}
		return validPassword;
	}

	private void showDialogTip(String tip) {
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

	/**
	 * Works in two steps: first a confirm dialog naming the phone number, and only on its positive
	 * button the loading indicator, the countdown and the request.
	 */
	private void getVerifyCode() {
		dimissDialog();
		if (!NetworkUtil.isNetworkConnected(this)) {
			showDialogTip(getString(R.string.http_network_failed));
		} else {
			final String phone = etRegPhone.getText().toString();
			// The phone number is substituted into the localized tip's format placeholder.
			String tip = String.format(getString(R.string.get_verify_code_tip), phone);
			dialog = DialogWhiteUtil.createDialogCancleAndPositive(this, tip, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showBigLoadingProgress(null);
					// The countdown starts before the request is sent and runs its full minute
					// whatever the response, so a failed request still leaves the link locked.
					getVerifyCodeTimeCount.start();
					GetVeriCode getVeriCode = new GetVeriCode(phone, 112);
					RequestManager.getInstance().getVeriCode(getVeriCode, new HttpResponseListener() {
						@Override
						public void onResponseSuccess(int httpCode, BaseObtainBean obtainBean) {
							dismissLoadingDialog();
							// A response with a non-success code still arrives here, so the code
							// decides between the toast and the failure dialog.
							if (HttpCode.isSuccess(httpCode)) {
								ToastUtil.showToast(SignUpActivity.this, getString(R.string.get_verfi_code_success));
							} else {
								showDialogTip(getString(R.string.get_verfi_code_fail));
							}
						}

						@Override
						public void onResponseError(int httpCode, BasePostBean basePostBean, Throwable e) {
							dismissLoadingDialog();
							showDialogTip(getString(R.string.get_verfi_code_fail));
						}
					});
				}
			});
			dialog.show();
		}
	}

	/**
	 * Only the language part of the current locale is checked; "zh" gives true and "en" gives
	 * false.
	 */
	private boolean isZh() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}

	/**
	 * Rechecks connectivity, then builds a Register from the active mode's fields; the password is
	 * trimmed but the email or phone is sent as typed, and the second constructor argument is 200
	 * or 201 depending on isZh.
	 */
	private void register() {
		dimissDialog();
		if (!NetworkUtil.isNetworkConnected(this)) {
			showDialogTip(getString(R.string.http_network_failed));
		} else {
			Register register = null;
			showBigLoadingProgress(null);
			if (selectEmail) {
				String email = etRegEmail.getText().toString();
				String password = etRegEmailPassword.getText().toString().trim();
				if (isZh()) {
					register = new Register(email, 200, 111, password);
				} else {
					register = new Register(email, 201, 111, password);
				}
				Map<String, String> extendParams = new HashMap<>();
				extendParams.put("needMsg", "1");
				register.setExtendParams(extendParams);
			} else {
				String phone = etRegPhone.getText().toString();
				String password = etRegPhonePassword.getText().toString().trim();
				int verifyCode = Integer.parseInt(etRegVerify.getText().toString());
				if (isZh()) {
					register = new Register(phone, 200, 111, password, verifyCode);
				} else {
					register = new Register(phone, 201, 111, password, verifyCode);
				}
				Map<String, String> extendParams = new HashMap<>();
				extendParams.put("needMsg", "1");
				register.setExtendParams(extendParams);
			}

			RequestManager.getInstance().register(register, new HttpResponseListener() {
				@Override
				public void onResponseSuccess(int httpCode, BaseObtainBean obtainBean) {
					dismissLoadingDialog();
					// Success needs a success code, a non-empty access token and a non-null result
					// map; a missing token or map is reported as HttpCode.UNKNOWN because
					// regSuccess reads both.
					if (HttpCode.isSuccess(httpCode)) {
						RegisterObtain registerObtain = (RegisterObtain) obtainBean;
						String token = registerObtain.getAccessToken();
						if (TextUtils.isEmpty(token)) {
							loginFail(HttpCode.UNKNOWN);
							return;
						}
						if (registerObtain.getResMap() == null) {
							loginFail(HttpCode.UNKNOWN);
							return;
						}
						regSuccess(registerObtain);
					} else {
						loginFail(httpCode);
					}
				}

				@Override
				public void onResponseError(int httpCode, BasePostBean basePostBean, Throwable e) {
					dismissLoadingDialog();
					loginFail(httpCode);
				}
			});
		}
	}

	/**
	 * Stores the login name and password from the active mode's fields (the phone number
	 * untrimmed), sets the access token and user info, then opens RegisterUserInfoActivity with
	 * the new userInfoId and finishes so this screen is closed.
	 */
	private void regSuccess(RegisterObtain registerObtain) {
		if (selectEmail) {
			AccountConfig.setUserLoginName(etRegEmail.getText().toString().trim());
			AccountConfig.setUserLoginPassword(etRegEmailPassword.getText().toString().trim());
		} else {
			AccountConfig.setUserLoginName(etRegPhone.getText().toString());
			AccountConfig.setUserLoginPassword(etRegPhonePassword.getText().toString().trim());
		}

		NetConfig.setAccessToken(registerObtain.getAccessToken());
		UserInfoBean loginUser = registerObtain.getResMap().getUserInfo();
		AccountConfig.setUserInfoBean(loginUser);
		Bundle bundle = new Bundle();
		bundle.putInt("userInfoId", loginUser.getUserInfoId());
		startActivity(RegisterUserInfoActivity.class, bundle);
		finish();
	}

	/**
	 * Shows the message HttpCode maps the code to, both for rejected responses and for transport
	 * errors.
	 */
	private void loginFail(int httpCode) {
		showDialogTip(HttpCode.getInstance(this).getCodeString(httpCode));
	}

	private GetVerifyCodeTimeCount getVerifyCodeTimeCount;

	/**
	 * Each tick greys out the link and shows the whole seconds left; onFinish restores its label,
	 * colour and clickability.
	 */
	class GetVerifyCodeTimeCount extends CountDownTimer {

		public GetVerifyCodeTimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() { // 计时完毕时触发
			tvGetVerify.setText(getString(R.string.reg_verify));
			tvGetVerify.setBackgroundColor(getResources().getColor(R.color.header_bg_color));
			tvGetVerify.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) { // 计时过程显示

			tvGetVerify.setClickable(false);
			tvGetVerify.setBackgroundColor(getResources().getColor(R.color.gray1));
			// Integer division truncates, so 59500 ms left shows "59s ".
			tvGetVerify.setText(millisUntilFinished / 1000 + "s ");
		}
	}

}
