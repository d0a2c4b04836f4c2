/*
 * Collects the profile a newly signed-up account needs and sends it to the server in one
 * account/edit request. onCreate checks the unit radio button that matches the locally stored unit
 * and fills the height and weight labels with defaults in that unit. The height, weight and
 * birthday pickers write their choices straight into those labels, and the labels are the only
 * state shared between picking and saving. saveUserInfo reads the labels back, converting any
 * value whose label ends in the first unit suffix. editSuccess runs only after the server accepts
 * the request.
 */
package cn.selnorex.l11.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.l11.R;
import cn.selnorex.l11.UI.checkbox.MutlRadioGroup;
import cn.selnorex.l11.activity.base.BaseActivity;
import cn.selnorex.l11.config.AccountConfig;
import cn.selnorex.l11.config.AppConfig;
import cn.selnorex.l11.utils.DateUtil;
import cn.selnorex.l11.utils.HeightWeightDialogHelper;
import cn.selnorex.l11.utils.UnitHelper;
import cn.selnorex.netlib.bean.account.AccountEdit;
import cn.selnorex.netlib.bean.account.UserInfoBean;
import cn.selnorex.netlib.bean.base.BaseObtainBean;
import cn.selnorex.netlib.bean.base.BasePostBean;
import cn.selnorex.netlib.constant.HttpCode;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.netlib.retrofit_okhttp.interfaces.HttpResponseListener;
import cn.selnorex.netlib.util.NetworkUtil;

import java.util.Calendar;

/**
 * After sign-up: the new account's name, sex, unit, height, weight and birthday are saved with
 * account/edit (always metric), the unit is kept locally, and the main screen opens.
 */
public class RegisterUserInfoActivity extends BaseActivity {

    @BindView(R.id.et_reg_username) EditText etRegUsername;
    @BindView(R.id.mrp_sex) MutlRadioGroup mrpSex;
    @BindView(R.id.mrp_unit) MutlRadioGroup mrpUnit;
    @BindView(R.id.tv_height) TextView tvHeight;
    @BindView(R.id.iv_info_height) ImageView ivInfoHeight;
    @BindView(R.id.rl_height) RelativeLayout rlHeight;
    @BindView(R.id.tv_weight) TextView tvWeight;
    @BindView(R.id.ic_info_weight) ImageView icInfoWeight;
    @BindView(R.id.rl_weight) RelativeLayout rlWeight;
    @BindView(R.id.tv_reg_birthday) TextView tvRegBirthday;
    @BindView(R.id.ll_birthday) LinearLayout llBirthday;
    @BindView(R.id.btn_reg) Button btnReg;
    @BindView(R.id.rbtn_male) RadioButton rbtnMale;
    @BindView(R.id.rbtn_female) RadioButton rbtnFemale;
    @BindView(R.id.rbtn_unit_us) RadioButton rbtnUnitUs;
    @BindView(R.id.rbtn_unit_metric) RadioButton rbtnUnitMetric;
    @BindView(R.id.rl_main) RelativeLayout rlMain;
    /**
     * Id of the profile being edited. It comes from the launching intent's "userInfoId" extra, or
     * from AccountConfig when that extra is absent.
     */
    private int userInfoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_user_info);
        setTitle(getString(R.string.title_register_user_info));
        userInfoId = getIntent().getIntExtra("userInfoId", AccountConfig.getUserInfoId());
        // Stored unit 0 checks the US button and any other value checks the metric one. Both
        // branches describe the same default person: 175 cm and 70 kg in metric, or 5'9" and
        // switchWeightKgToLbs("70") in US units.
        if (AppConfig.getLocalUnit() == 0) {
            rbtnUnitUs.setChecked(true);
            tvHeight.setText("5'9\" " + UnitHelper.getArrHeightUnit()[0]);
            tvWeight.setText(UnitHelper.switchWeightKgToLbs("70") + " " + UnitHelper.getArrWeightUnit()[0]);
        } else {
            rbtnUnitMetric.setChecked(true);
            tvHeight.setText("175 " + UnitHelper.getArrHeightUnit()[1]);
            tvWeight.setText("70.0 " + UnitHelper.getArrWeightUnit()[1]);
        }
    }

    /**
     * Height and weight each open from the info icon or from the whole row. Each dialog gets the
     * unit checked at that moment and the label it writes to, which is why saveUserInfo decides
     * the conversion from each label's suffix rather than from the radio button.
     */
    @OnClick({R.id.iv_info_height, R.id.rl_height, R.id.ic_info_weight, R.id.rl_weight, R.id.ll_birthday, R.id.btn_reg})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_info_height:
            case R.id.rl_height:
                HeightWeightDialogHelper.getInstance().showHeightChooseDialog(this, getUnit(), tvHeight, rlMain);
                break;
            case R.id.ic_info_weight:
            case R.id.rl_weight:
                HeightWeightDialogHelper.getInstance().showWeightChooseDialog(this, getUnit(), tvWeight, rlMain);
                break;
            case R.id.ll_birthday:
                showBirthdayChooseDialog();
                break;
            case R.id.btn_reg:
                saveUserInfo();
                break;
            default:
                break;
        }
    }

    /**
     * Returns 0 when the US button is checked and 1 otherwise, the same values onCreate tests and
     * editSuccess stores through AppConfig.
     */
    private int getUnit() {
        return rbtnUnitUs.isChecked() ? 0 : 1;
    }

    private void showBirthdayChooseDialog() {
        Calendar calendar = Calendar.getInstance();
        String birthday = tvRegBirthday.getText().toString().trim();
        // With an empty label the picker opens at 1990-01-01; otherwise it opens at the chosen
        // date, parsed with the same pattern used to write it.
        calendar.setTime(TextUtils.isEmpty(birthday) ? DateUtil.strToDate("1990-01-01", "yyyy-MM-dd")
                : DateUtil.strToDate(birthday, "yyyy-MM-dd"));
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, R.style.MyDatePickerDialogTheme,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Calendar months are zero-based, as DatePicker reports them, so
                        // monthOfYear passes through unchanged. For example, picking 5 March 1992
                        // gives month 2 and writes 1992-03-05.
                        Calendar picked = Calendar.getInstance();
                        picked.set(year, monthOfYear, dayOfMonth);
                        tvRegBirthday.setText(DateUtil.dateToStr(picked.getTime(), "yyyy-MM-dd"));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // A birthday is never after today.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    /**
     * The checks run in order: name, then birthday, then network. Each shows its own toast and
     * stops, so nothing is sent until all three pass.
     */
    private void saveUserInfo() {
        String userName = etRegUsername.getText().toString().trim();
        String birthday = tvRegBirthday.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            showToast(getString(R.string.reg_name_null));
            return;
        }
        if (TextUtils.isEmpty(birthday)) {
            showToast(getString(R.string.reg_birthday_null));
            return;
        }
        if (!NetworkUtil.isNetworkConnected(this)) {
            showToast(getString(R.string.http_network_failed));
            return;
        }
        // The unit is captured now, so the value stored on success is the one the request was
        // built with.
        final int unit = getUnit();
        final AccountEdit accountEdit = new AccountEdit(userInfoId);
        accountEdit.setUserName(userName);
        accountEdit.setBirthday(birthday);
        // Each label carries the unit it was picked in.
        accountEdit.setHeight(tvHeight.getText().toString().endsWith(UnitHelper.getArrHeightUnit()[0])
                ? UnitHelper.getSwitchHeightFtInToCm(tvHeight) : UnitHelper.getNowCmHeightValue(tvHeight));
        accountEdit.setHeightUnit(1);
        accountEdit.setWeight(tvWeight.getText().toString().endsWith(UnitHelper.getArrWeightUnit()[0])
                ? UnitHelper.getSwitchWeightLbsToKg(tvWeight) : UnitHelper.getNowKgWeightValue(tvWeight));
        accountEdit.setWeightUnit(1);
        // Sex is 0 only when the male button is checked, so with neither button checked the
        // request sends 1.
        accountEdit.setSex(rbtnMale.isChecked() ? 0 : 1);
        // Both callbacks dismiss this dialog first, so every outcome closes it.
        showBigLoadingProgress(getString(R.string.loading));
        RequestManager.getInstance().accountEdit(accountEdit, new HttpResponseListener() {
            @Override
            public void onResponseSuccess(int statusCode, BaseObtainBean baseObtainBean) {
                dismissLoadingDialog();
                // On a non-success code the server's message is shown and the screen stays open
                // for another try.
                if (HttpCode.isSuccess(statusCode)) {
                    editSuccess(accountEdit, unit);
                } else {
                    showToast(HttpCode.getInstance(RegisterUserInfoActivity.this).getCodeString(statusCode));
                }
            }

            @Override
            public void onResponseError(int statusCode, BasePostBean postBean, Throwable e) {
                dismissLoadingDialog();
                showToast(HttpCode.getInstance(RegisterUserInfoActivity.this).getCodeString(statusCode));
            }
        });
    }

    /**
     * The unit is stored only here, after the server accepted the edit. A cached user is updated
     * field by field and written back; when the cache is null that step is skipped, and the main
     * screen still opens.
     */
    private void editSuccess(AccountEdit accountEdit, int unit) {
        AppConfig.setLocalUnit(unit);
        UserInfoBean localUser = AccountConfig.getUserInfoBean();
        if (localUser != null) {
            localUser.setUserName(accountEdit.getUserName());
            localUser.setBirthday(accountEdit.getBirthday());
            localUser.setHeight(accountEdit.getHeight());
            localUser.setHeightUnit(1);
            localUser.setWeight(accountEdit.getWeight());
            localUser.setWeightUnit(1);
            localUser.setSex(accountEdit.getSex());
            AccountConfig.setUserInfoBean(localUser);
        }
        startActivity(MainActivity.class);
        // Removing this screen means Back from the main screen does not return to the registration
        // form.
        finish();
    }
}
