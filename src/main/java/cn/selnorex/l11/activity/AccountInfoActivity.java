/*
 * Shows the signed-in user's stored profile and lets them edit it, change their password, replace
 * their avatar and log out. refreshLocalView fills the text views from AccountConfig's
 * UserInfoBean, in feet/inches and pounds or in centimetres and kilograms depending on
 * AppConfig.getLocalUnit. On save, saveDataToServer reads those texts back as metric values and
 * clamps them. If height or weight changed, it first pushes them to the paired band over
 * Bluetooth, and it sends the server edit only after the band accepts. Avatar images come from the
 * camera or the album through onActivityResult, are scaled, Base64-encoded and uploaded. Profile
 * and password views share one screen and are switched by visibility.
 */
package cn.selnorex.l11.activity;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.l11.R;
import cn.selnorex.l11.UI.edit.AutoDelEditText;
import cn.selnorex.l11.UI.showView.CircleImageView;
import cn.selnorex.l11.activity.base.BaseActivity;
import cn.selnorex.l11.app.GlobalApp;
import cn.selnorex.l11.config.AccountConfig;
import cn.selnorex.l11.config.AppConfig;
import cn.selnorex.l11.constant.AppUtil;
import cn.selnorex.l11.utils.AppLogger;
import cn.selnorex.l11.utils.Base64Utils;
import cn.selnorex.l11.utils.DateUtil;
import cn.selnorex.l11.utils.DensityUtils;
import cn.selnorex.l11.utils.EditorInputFilter;
import cn.selnorex.l11.utils.HTagUtils;
import cn.selnorex.l11.utils.HeightWeightDialogHelper;
import cn.selnorex.l11.utils.ImageLoaderUtil;
import cn.selnorex.l11.utils.ImageUtil;
import cn.selnorex.l11.utils.SelectWheelPopupWindow2;
import cn.selnorex.l11.utils.UnitHelper;
import cn.selnorex.l11.utils.UnitTool;
import cn.selnorex.l11.utils.UniversalImageLoaderHelper;
import cn.selnorex.l11.utils.viewUtil.DialogWhiteUtil;
import cn.selnorex.l11.utils.viewUtil.ToastUtil;
import cn.selnorex.netlib.bean.account.AccountEdit;
import cn.selnorex.netlib.bean.account.ChangePassword;
import cn.selnorex.netlib.bean.account.UpLoadIcon;
import cn.selnorex.netlib.bean.account.UpLoadIconObtain;
import cn.selnorex.netlib.bean.account.UserInfoBean;
import cn.selnorex.netlib.bean.base.BaseObtainBean;
import cn.selnorex.netlib.bean.base.BasePostBean;
import cn.selnorex.netlib.bean.friends.UpdateIconUrl;
import cn.selnorex.netlib.config.BaseLocalConfig;
import cn.selnorex.netlib.config.NetConfig;
import cn.selnorex.netlib.constant.HttpCode;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.netlib.retrofit_okhttp.interfaces.HttpResponseListener;
import cn.selnorex.netlib.util.NetworkUtil;
import cn.selnorex.push.util.PermissionManager;

import com.selnorex.bluetooth.config.BluetoothConfig;
import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.manage.GlobalVarManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.user.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

/**
 * One onClick serves both the ButterKnife-bound views and the three popup buttons that initView
 * registers by hand, so every case is dispatched by view id.
 */
public class AccountInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built on the first showSexChooseDialog call and reused afterwards, so its listeners keep the
     * index captured on that first call as their fallback value.
     */
    private SelectWheelPopupWindow2 genderwheel;

    @BindView(R.id.tv_edit)
    TextView                tvEdit;
    @BindView(R.id.et_name)
    EditText                etName;
    @BindView(R.id.ll_account_info)
    LinearLayout            llAccountInfo;
    /**
     * Created with the activity on the main thread and handed to ImageLoaderUtil for the avatar
     * load.
     */
    private Handler         mHandler = new Handler();
    /**
     * Copied from the stored user by refreshLocalView and used as the id of each AccountEdit.
     */
    private int          userInfoId;
    /**
     * Holds the birthday picker so a new call can dismiss the previous one before replacing it.
     */
    private DatePickerDialog datePickerDialog;

    @BindView(R.id.tv_gender)
    TextView     tvGender;
    @BindView(R.id.tv_height)
    TextView     tvHeight;
    @BindView(R.id.tv_weight)
    TextView     tvWeight;
    @BindView(R.id.tv_email)
    TextView     tvEmail;
    @BindView(R.id.tv_birthday)
    TextView     tvBirthday;
    @BindView(R.id.ll_main)
    LinearLayout llMain;

    @BindView(R.id.tv_main_bar_title)
    TextView tvMainBarTitle;
    @BindView(R.id.oldpassword)
    AutoDelEditText oldpassword;
    @BindView(R.id.newpassword)
    AutoDelEditText newpassword;
    @BindView(R.id.repeatedpassword)
    AutoDelEditText repeatedpassword;
    @BindView(R.id.ll_modify_password)
    LinearLayout    llModifyPassword;
    @BindView(R.id.cover_user_photo)
    CircleImageView coverUserPhoto;
    /**
     * Full-screen chooser offering camera, album or cancel for the avatar; it is built once in
     * initView.
     */
    private PopupWindow    popupWindow;
    private Button         camera_btn;
    private Button         album_btn;
    private Button         cancle_btn;
    private RelativeLayout popupWindowView;
    private Uri photoUri;
    /**
     * The last camera bitmap, kept so it can be recycled once the next camera photo has decoded.
     */
    private Bitmap picBitmap;
    /**
     * Camera output file, chosen just before the capture intent starts and read back in
     * onActivityResult.
     */
    private File   file;
    /**
     * The only tracked tip dialog; each showDialogTip dismisses it before creating a new one, so
     * at most one is open.
     */
    private Dialog dialog;
    /**
     * The camera and album buttons both request all three permissions together.
     */
    private String[] permissions;
    /**
     * Request code for the permission prompt; onRequestPermissionsResult matches it.
     */
    public static final  int  REQUEST_PERMISSION  = 104;
    /**
     * Distinguishes an album result from a camera result in onActivityResult.
     */
    private static final int  IMAGE_REQUEST_CODE  = 999;
    private static final int  CAMERA_REQUEST_CODE = 110;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_edit);
        initPermissions();
        GlobalApp.isRun = false;
        // The avatar is made clickable only when the launching intent carries extras.
        if (getIntent().getExtras() != null) {
            coverUserPhoto.setClickable(true);
        }
        initView();
    }
    /**
     * Uses the decor view's window token to hide the soft keyboard; if the window has no decor
     * view yet, nothing happens.
     */
    private void closeKey() {
        View view = getWindow().peekDecorView();//既可以让前一个EditText失去焦点，又可以用来隐藏输入法
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void initPermissions() {
        permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest
                .permission.READ_EXTERNAL_STORAGE};
    }

    /**
     * Hides the base bar and sets the title and the Save label. It loads the avatar from the
     * stored icon URL, fills the fields, and builds the photo popup once.
     */
    private void initView() {
        rlBar.setVisibility(View.GONE);
        tvMainBarTitle.setText(getString(R.string.title_account));

        tvEdit.setText(getString(R.string.save));

        UserInfoBean accountInfo = AccountConfig.getUserInfoBean();
        if (accountInfo != null) {
            // The avatar URL goes to two loaders in turn: the universal loader and then
            // ImageLoaderUtil with soft references to the activity, view and handler.
            UniversalImageLoaderHelper.displayNetworkImage(accountInfo.getIconUrl(), coverUserPhoto);
        }
        if (accountInfo != null) {
            ImageLoaderUtil.handleIconUrl(new SoftReference<>(this), new SoftReference<>(coverUserPhoto),new SoftReference<>
                    (mHandler), accountInfo.getIconUrl());
        }

        refreshLocalView(false);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        popupWindowView = (RelativeLayout) inflater.inflate(R.layout.upload_popup, null);

        // The popup is focusable and fills the screen. The empty BitmapDrawable background lets
        // PopupWindow handle back-key dismissal on older platform versions.
        popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        camera_btn = (Button) popupWindowView.findViewById(R.id.camera_btn);
        camera_btn.setOnClickListener(this);
        album_btn = (Button) popupWindowView.findViewById(R.id.album_btn);
        album_btn.setOnClickListener(this);
        cancle_btn = (Button) popupWindowView.findViewById(R.id.cancle_btn);
        cancle_btn.setOnClickListener(this);

        EditorInputFilter.setEditorFilter(etName,80,true,true,false);
    }

    private int localUnit = 1;//本地单位

    /**
     * The metric height and weight read by the last refresh. saveDataToServer compares the new
     * values against them to decide whether the band must be updated.
     */
    private float beginHeight;
    private float beginWeight;

    /**
     * isFromServer is true only after a successful save. In imperial mode the weight text is then
     * left as the user set it instead of being rewritten from the pounds conversion. Height text
     * is always rewritten.
     */
    private void refreshLocalView(boolean isFromServer) {
        UserInfoBean localUser = AccountConfig.getUserInfoBean();

        if (localUser != null) {
            userInfoId = localUser.getUserInfoId();
            beginHeight = localUser.getHeight();
            beginWeight = localUser.getWeight();
            HTagUtils.w("当前的公制体重是 -- > " + beginWeight);
            etName.setText("" + localUser.getUserName());

            UnitHelper unitHelper = UnitHelper.getInstance();
            // The stored sex value is used directly as an index into the gender label array, so it
            // must lie inside that array's bounds.
            tvGender.setText("" + unitHelper.getArrgender(this)[localUser.getSex()]);

            localUnit = AppConfig.getLocalUnit();

            if (localUnit == 0) {
                // The ft/in pair is printed as feet, apostrophe, inches, quote. For example, a
                // result of {5, 9} shows 5'9" followed by the first height unit label.
                int[] ftIn = UnitHelper.switchCmToFtIn("" + localUser.getHeight());

                tvHeight.setText(ftIn[0]+"'"+ftIn[1]+"\" " +UnitHelper.getArrHeightUnit()[0]);

                float weightTemp = UnitHelper.switchWeightKgToLbs("" + localUser.getWeight());
                HTagUtils.w("转换后的英制体重是 -- > " + weightTemp);
                // The displayed pound value is capped at 880.9; larger converted values are shown
                // as 880.9.
                if (weightTemp > 880.9){
                    weightTemp = 880.9f;
                }

                if (!isFromServer) {
                    tvWeight.setText(weightTemp + " " + UnitHelper.getArrWeightUnit()[0]);
                }
            } else {
                // In metric mode the height is truncated to whole centimetres, so 175.6 shows as
                // 175. Weight is shown as stored.
                int height=(int)localUser.getHeight();
                tvHeight.setText(height+ " " + UnitHelper.getArrHeightUnit()[1]);
                tvWeight.setText(localUser.getWeight() + " " + UnitHelper.getArrWeightUnit()[1]);
            }

            tvEmail.setText(AccountConfig.getUserLoginName());
            if (!TextUtils.isEmpty(localUser.getBirthday())) {
                tvBirthday.setText("" + localUser.getBirthday());
            }
        }
    }

    @OnClick({R.id.cover_user_photo, R.id.rl_gender, R.id.rl_height, R.id.rl_weight, R.id.rl_birthday,R.id
            .rl_change_password, R.id.bt_exit,R.id.btn_modify_pwd, R.id.tv_edit})
    @Override
    public void onClick(View view) {

        // Every click except Save hides the keyboard first.
        if(view.getId()!=R.id.tv_edit){
            closeKey();
        }
        switch (view.getId()) {
            case R.id.cover_user_photo:
                popupWindow.showAtLocation(camera_btn, Gravity.CENTER, 0, 0);
                break;
            case R.id.rl_gender:
                showSexChooseDialog();
                break;
            case R.id.rl_height:
                // The helper writes the chosen value into tvHeight in the current unit.
                // saveDataToServer later parses that text back.
                HeightWeightDialogHelper.getInstance().showHeightChooseDialog(this, localUnit, tvHeight, llMain);
                break;
            case R.id.rl_weight:
                HeightWeightDialogHelper.getInstance().showWeightChooseDialog(this, localUnit, tvWeight, llMain);
                break;
            case R.id.rl_birthday:
                showBirthdayChooseDialog();
                break;
            // Switches to the password form in place. onBackPressed switches back.
            case R.id.rl_change_password:
                tvEdit.setVisibility(View.GONE);
                llAccountInfo.setVisibility(View.GONE);
                llModifyPassword.setVisibility(View.VISIBLE);
                tvMainBarTitle.setText(getString(R.string.title_change_password));
                break;
            case R.id.bt_exit: {
                // The logout confirmation passes its action as the first listener argument and
                // null as the second. The action closes the tip and then logs out.
                showDialogTip(getString(R.string.logout), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dimissDialog();
                        login_out();
                    }
                }, null);
            }
            break;
            case R.id.btn_modify_pwd:
                // checkPassword has already shown a tip for the first failed rule, so only the
                // fields need flagging here.
                if (checkPassword()) {
                    doChangePassword();
                } else {
                    setAutoDel();
                }
                break;
            case R.id.tv_edit:
                // Saving needs a connection before anything else happens, including the Bluetooth
                // push.
                if (!NetworkUtil.isNetworkConnected(this)) {
                    showToast(getString(R.string.http_network_failed));
                    break;
                }
                saveDataToServer();
                break;
            case R.id.camera_btn:
                // The capture starts only when all permissions are already granted. Otherwise the
                // request is made and the user must tap again, because onRequestPermissionsResult
                // only logs the outcome.
                int result = PermissionManager.checkPermissionWithRequest(this, false, permissions, REQUEST_PERMISSION,
                        null);
                if (result == PackageManager.PERMISSION_GRANTED) {
                    Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // A random UUID name in the external storage root keeps each capture in a
                    // separate file.
                    file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), UUID.randomUUID()
                            .toString() + ".png");
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        Uri contentUri = FileProvider.getUriForFile(this, "cn.selnorex.l11.fileProvider", file);
                        cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);

                    } else {
                        Uri uri = Uri.fromFile(file);
                        cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    }
                    startActivityForResult(cameraintent, CAMERA_REQUEST_CODE);
                }
                break;
            case R.id.album_btn:
                int result1 = PermissionManager.checkPermissionWithRequest(this, false, permissions, REQUEST_PERMISSION,
                        null);
                if (result1 == PackageManager.PERMISSION_GRANTED) {
                    // Picks from the external image store. The chosen item comes back as
                    // data.getData() in onActivityResult.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(intent, IMAGE_REQUEST_CODE);
                }
                break;
            case R.id.cancle_btn:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
        }
    }

    /**
     * Called after every failed local check and after every failed password request. It sets the
     * AutoDelEditText flag on all three fields.
     */
    private void setAutoDel(){
        oldpassword.setAutoDelFlag(true);
        newpassword.setAutoDelFlag(true);
        repeatedpassword.setAutoDelFlag(true);
    }
    /**
     * Checks run in order: current password non-empty and 6–20 characters, new password non-empty
     * and 6–20 characters, confirmation non-empty and equal to the new one. Lengths are taken
     * after trimming, and only the first failure's tip is shown. For example, a current password
     * of "abc" gives the length tip, and new "abcdef" with confirm "abcdeg" gives the mismatch
     * tip.
     */
    private boolean checkPassword() {

        boolean valid = false;

        String currentPw = oldpassword.getText().toString().trim();
        String newPw = newpassword.getText().toString().trim();
        String confirmPw = repeatedpassword.getText().toString().trim();


        if (TextUtils.isEmpty(currentPw)) {
            showDialogTip(getString(R.string.current_password_null));
        } else if (currentPw.length() >= 6 && currentPw.length() <= 20) {
            if (TextUtils.isEmpty(newPw)) {
                showDialogTip(getString(R.string.new_password_null));
            } else if (newPw.length() >= 6 && newPw.length() <= 20) {
                if (TextUtils.isEmpty(confirmPw)) {
                    showDialogTip(getString(R.string.confirm_password_null));
                } else if (!newPw.equals(confirmPw)) {
                    showDialogTip(getString(R.string.confirm_password_error));
                } else {
                    valid = true;
                }
            } else {
                //密码长度必须6-20位
                showDialogTip(getString(R.string.password_length_over));
            }
        } else {
            //密码长度必须6-20位
            showDialogTip(getString(R.string.password_length_over));
        }


        return valid;

    }

    /**
     * Re-reads the trimmed fields that checkPassword accepted and posts them under the login name.
     */
    private void doChangePassword() {
        if (!NetworkUtil.isNetworkConnected(this)) {
            showToast(getString(R.string.http_network_failed));
        } else {
            showBigLoadingProgress(getString(R.string.loading));

            String currentPw = oldpassword.getText().toString().trim();
            String newPw = newpassword.getText().toString().trim();

            ChangePassword changePassword = new ChangePassword(AccountConfig.getUserLoginName());
            changePassword.setOldPassword(currentPw);
            changePassword.setNewPassword(newPw);

            // The stored login password is cleared before the request is sent, whatever the
            // outcome.
            AccountConfig.setUserLoginPassword("");

            RequestManager.getInstance().changePassword(changePassword, new HttpResponseListener() {

                @Override
                public void onResponseSuccess(int statusCode, BaseObtainBean baseObtainBean) {
                    dismissLoadingDialog();
                    if (HttpCode.isSuccess(statusCode)) {
                        // On success, confirming the tip logs the user out, so they sign in again
                        // with the new password.
                        showDialogTip(getString(R.string.change_password_ok), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dimissDialog();
                                login_out();
                            }
                        });
                        return;
                    }
                    setAutoDel();
                    String msg = HttpCode.getInstance(AccountInfoActivity.this).getCodeString(statusCode);
                    showDialogTip(msg);
                }

                @Override
                public void onResponseError(int statusCode, BasePostBean postBean, Throwable e) {
                    setAutoDel();
                    dismissLoadingDialog();
                    String msg = HttpCode.getInstance(AccountInfoActivity.this).getCodeString(statusCode);
                    showDialogTip(msg);
                }

            });

        }
    }

    /**
     * Rules are checked in order and only the first failure is toasted. saveDataToServer clamps
     * before calling this, so height arrives at 91 or more and weight at 30 or more.
     */
    private boolean checkPostData(String userName, float height, float weight, String birthday) {
        boolean valid = false;
        if (TextUtils.isEmpty(userName)) {
            showToast(getString(R.string.reg_name_null));
        } else if (height <= 0) {
            showToast(getString(R.string.reg_height_null));
        } else if (weight <= 0) {
            showToast(getString(R.string.reg_weight_null));
        } else if (TextUtils.isEmpty(birthday)) {
            showToast(getString(R.string.reg_birthday_null));
        } else {
            valid = true;
        }

        return valid;
    }

    /**
     * Reads the texts back as metric values: from ft/in and lbs when localUnit is 0, otherwise
     * directly as cm and kg. It clamps, validates and builds an AccountEdit. The loading dialog
     * opens before the branch and is closed by every path that follows.
     */
    private void saveDataToServer() {
        String userName = etName.getText().toString().trim();

        //yyyy-MM-dd
        String birthday = tvBirthday.getText().toString().trim();

        float heightUP;
        float weightUP;
        if (localUnit == 0) {
            heightUP = UnitHelper.getSwitchHeightFtInToCm(tvHeight);
            weightUP = UnitHelper.getSwitchWeightLbsToKg(tvWeight);

        } else {
            heightUP = UnitHelper.getNowCmHeightValue(tvHeight);
            weightUP = UnitHelper.getNowKgWeightValue(tvWeight);
        }

        int sex = UnitHelper.getInstance().getGenderIndex(tvGender);

        // Height is clamped to 91–240 cm and weight to 30–400.9 kg. For example, a parsed weight
        // of 20 kg is sent as 30.
        if (heightUP < 91){
            heightUP = 91;
        }
        if (heightUP > 240){
            heightUP = 240;
        }
        if (weightUP < 30){
            weightUP = 30;
        }
        if (weightUP > 400.9){
            weightUP = 400.9f;
        }
        if (checkPostData(userName, heightUP, weightUP, birthday)) {

            final AccountEdit accountEdit = new AccountEdit(userInfoId);
            accountEdit.setUserName(userName);
            accountEdit.setBirthday(birthday);

            accountEdit.setHeight(heightUP);
            // Both unit fields are always 1 because the values were converted to metric above.
            accountEdit.setHeightUnit(1);
            accountEdit.setWeight(weightUP);
            accountEdit.setWeightUnit(1);

            accountEdit.setSex(sex);

            Log.d(TAG, "userName=" + userName + ",birthday=" + birthday + ",sex=" + sex +
                    ",unit=1,heightUP=" + heightUP + ",weightUP=" + weightUP);
            showBigLoadingProgress(getString(R.string.loading));
            // An exact float comparison with the values from the last refresh. When nothing
            // changed, the band is skipped and the edit goes straight to the server.
            if(beginHeight - heightUP ==0 && beginWeight - weightUP == 0){
                HTagUtils.e("当前身高跟体重不变，直接发到服务器");
                sendToServer(accountEdit);
            }else {
                // If the Bluetooth check fails, the whole save stops, including the server edit.
                if (!AppUtil.checkBluetooth(this)){
                    dismissLoadingDialog();
                    return;
                }

                // Drops any commands still queued for the band before this one is sent.
                AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).clearCommandBlockingDeque();
                //下发数据到手环
                int height = UnitTool.getHalfUpValue(heightUP, 0).intValue();
                // The band receives whole centimetres and weight in tenths of a kilogram, both
                // rounded half-up. For example, 70.46 kg becomes 704.6 and then 705.
                int weight = UnitTool.getHalfUpValue(weightUP * 10, 0).intValue();
                int age = accountEdit.getAge();
                Log.d(TAG, "send to device,sex=" + sex + ",age=" + age + ",height=" + heightUP + ",weight=" + weightUP);

                UserInfo userInfo = new UserInfo(new BaseCommand.CommandResultCallback() {
                    @Override
                    public void onSuccess(BaseCommand baseCommand) {
                        // The server edit is sent only after the band has accepted the new values.
                        sendToServer(accountEdit);
                    }

                    @Override
                    public void onFail(BaseCommand baseCommand) {
                        Log.e(TAG, "send to device error!");
                        dismissLoadingDialog();
                        showDialogTip(getString(R.string.setting_failed));
                    }
                }, 5, sex, age, height, weight);

                AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(userInfo);
            }

        }
    }

    /**
     * Both callbacks close the loading dialog. Non-success codes are shown through HttpCode's
     * message for that code.
     */
    private void sendToServer(final AccountEdit accountEdit) {
        RequestManager.getInstance().accountEdit(accountEdit, new HttpResponseListener() {
            @Override
            public void onResponseSuccess(int statusCode, BaseObtainBean baseObtainBean) {
                dismissLoadingDialog();
                if (HttpCode.isSuccess(statusCode)) {
                    editSuccess(accountEdit);
                    return;
                }

                String msg = HttpCode.getInstance(AccountInfoActivity.this).getCodeString(statusCode);
                showDialogTip(msg);

            }

            @Override
            public void onResponseError(int statusCode, BasePostBean postBean, Throwable e) {
                dismissLoadingDialog();
                String msg = HttpCode.getInstance(AccountInfoActivity.this).getCodeString(statusCode);
                showDialogTip(msg);
            }
        });
    }

    /**
     * Copies the accepted values into the stored user only if one exists. The refresh then resets
     * beginHeight and beginWeight, so the next save compares against these values.
     */
    private void editSuccess(AccountEdit accountEdit) {
        // 保存用户信息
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
        refreshLocalView(true);
        showToast(getString(R.string.successful));
    }

    /**
     * CLEAR_TASK together with NEW_TASK starts login in a fresh task and removes this screen from
     * the back stack.
     */
    private void login_out() {
        delInfo();

        Intent mIntent = new Intent(this, LoginActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mIntent);
        finish();
    }

    /**
     * Clears the access token, friend data and default band MAC. The band is disconnected before
     * the Bluetooth manager is destroyed.
     */
    private void delInfo() {
        NetConfig.setAccessToken("");
        GlobalVarManager.getInstance().onDestory();
        AccountConfig.setFriendsAccountInfo(null);
        BluetoothConfig.setDefaultMac(GlobalApp.getAppContext(),"");
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).disConnectDevice(false);
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).onDestroy();
    }

    /**
     * The picker opens at the date in the birthday text, parsed as yyyy-MM-dd. It falls back to
     * today when the text is empty or does not parse.
     */
    private void showBirthdayChooseDialog() {

        String birthday = tvBirthday.getText().toString().trim();

        Calendar calendar = Calendar.getInstance();

        if (!TextUtils.isEmpty(birthday)) {
            Date date = DateUtil.strToDate(birthday, "yyyy-MM-dd");
            if (date != null) {
                calendar.setTime(date);
            }
        }

        int nowYear = calendar.get(Calendar.YEAR);
        int nowMonth = calendar.get(Calendar.MONTH);
        int nowDay = calendar.get(Calendar.DAY_OF_MONTH);

        HTagUtils.d("日期变化中 :" + nowYear + "-" + nowMonth + "-" + nowDay);
        if (datePickerDialog != null) {
            datePickerDialog.dismiss();
            datePickerDialog = null;

        }
        datePickerDialog = new DatePickerDialog(this, R.style.MyDatePickerDialogTheme,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The date is applied only while the picker is on screen.
                        if (view.isShown()) {
                            HTagUtils.d("日期变化中 :" + year + "-" + monthOfYear + "-" + dayOfMonth);

                            Calendar mCalendar = Calendar.getInstance();
                            Date nowDate = new Date();
                            mCalendar.setTime(nowDate);

                            // Future dates are pulled back to today, comparing zero-based months.
                            // Say today is month 5, day 10. Picking next year, month 2 keeps month
                            // 2 of this year. Picking month 5, day 25 gives day 10. Picking month
                            // 7, day 3 gives month 5, day 3.
                            if (year >= mCalendar.get(Calendar.YEAR)) {
                                year = mCalendar.get(Calendar.YEAR);
                                if (monthOfYear >= mCalendar.get(Calendar.MONTH)) {
                                    monthOfYear = mCalendar.get(Calendar.MONTH);
                                    if (dayOfMonth >= mCalendar.get(Calendar
                                            .DAY_OF_MONTH)) {
                                        dayOfMonth = mCalendar.get(Calendar.DAY_OF_MONTH);
                                    }
                                }
                            }

                            mCalendar.set(year, monthOfYear, dayOfMonth);
                            tvBirthday.setText(DateUtil.dateToStr(mCalendar.getTime(), "yyyy-MM-dd"));

                            // The chosen parts are also saved locally under year, month and day,
                            // with the month zero-based.
                            BaseLocalConfig.getInstance().saveInt("year", year);
                            BaseLocalConfig.getInstance().saveInt("month", monthOfYear);
                            BaseLocalConfig.getInstance().saveInt("day", dayOfMonth);

                            AppLogger.d(TAG, "onDateSet year=" + year + ",monthOfYear=" + monthOfYear
                                    + ",dayOfMonth=" + dayOfMonth);
                        }
                    }
                }, nowYear, nowMonth, nowDay);
        // Blocks focus inside the picker, so the keyboard never opens and dates change only
        // through the picker controls.
        datePickerDialog.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        // The negative slot carries the confirm label. It closes the dialog, then reads the
        // picker's values and applies the same clamp as onDateSet.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.sure), new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (datePickerDialog != null) {
                    if (datePickerDialog != null) {
                        datePickerDialog.cancel();
                    }

                    DatePicker datePicker = datePickerDialog.getDatePicker();
                    int year = datePicker.getYear();
                    int monthOfYear = datePicker.getMonth();
                    int dayOfMonth = datePicker.getDayOfMonth();

                    AppLogger.d(TAG, "sure year=" + year + ",monthOfYear=" + monthOfYear
                            + ",dayOfMonth=" + dayOfMonth);

                    Calendar mCalendar = Calendar.getInstance();
                    Date nowDate = new Date();
                    mCalendar.setTime(nowDate);

                    if (year >= mCalendar.get(Calendar.YEAR)) {
                        year = mCalendar.get(Calendar.YEAR);
                        if (monthOfYear >= mCalendar.get(Calendar.MONTH)) {
                            monthOfYear = mCalendar.get(Calendar.MONTH);
                            if (dayOfMonth >= mCalendar.get(Calendar.DAY_OF_MONTH)) {
                                dayOfMonth = mCalendar.get(Calendar.DAY_OF_MONTH);
                            }
                        }
                    }

                    mCalendar.set(year, monthOfYear, dayOfMonth);
                    tvBirthday.setText(DateUtil.dateToStr(mCalendar.getTime(), "yyyy-MM-dd"));

                    BaseLocalConfig.getInstance().saveInt("year", year);
                    BaseLocalConfig.getInstance().saveInt("month", monthOfYear);
                    BaseLocalConfig.getInstance().saveInt("day", dayOfMonth);


                }
            }
        });

        // The positive slot carries the cancel label and only closes the dialog.
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.cancle), new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (datePickerDialog != null) {
                    if (datePickerDialog != null) {
                        datePickerDialog.cancel();
                    }

                }
            }
        });

        if (datePickerDialog != null) {
            if (!datePickerDialog.isShowing()) {
                datePickerDialog.show();        // 显示DatePickerDialog组件

            }

        }
    }

    /**
     * The current gender index is saved under "index" on every open. Cancel restores the text from
     * it, scrolling updates the text live, and Done keeps whatever the text shows.
     */
    private void showSexChooseDialog() {
        int index = UnitHelper.getInstance().getGenderIndex(tvGender);
        BaseLocalConfig.getInstance().saveInt("index", index);
        if (genderwheel == null) {
            genderwheel = new SelectWheelPopupWindow2(this, UnitHelper.getInstance().getArrgender(this),
                    8, index, new OnWheelScrollListener() {
                @Override
                public void onScrollingStarted(WheelView wheel) {
                }

                @Override
                public void onScrollingFinished(WheelView wheel) {
                    int nowIndex = wheel.getCurrentItem();
                    tvGender.setText("" + UnitHelper.getInstance().getArrgender(AccountInfoActivity.this)[nowIndex]);
                }
            }, null, new View.OnClickListener() {
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.WheelCancle:
                            int cancleIndex = BaseLocalConfig.getInstance().getInt("index", index);
                            tvGender.setText("" + UnitHelper.getInstance().getArrgender(AccountInfoActivity.this)[cancleIndex]);
                            genderwheel.dismiss();
                            break;
                        case R.id.WheelDone:
                            int doneIndex = UnitHelper.getInstance().getGenderIndex(tvGender);
                            tvGender.setText("" + UnitHelper.getInstance().getArrgender(AccountInfoActivity.this)[doneIndex]);
                            genderwheel.dismiss();
                            break;
                    }
                }
            });
        }
        // The reused popup is moved back to the current selection before each show.
        genderwheel.setWheelCurrentItem(index);
        genderwheel.showAtLocation(llMain, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * While the password form is visible, Back returns to the profile form instead of leaving.
     */
    @Override
    public void onBackPressed() {
        if (llModifyPassword.getVisibility() == View.VISIBLE) {
            tvEdit.setVisibility(View.VISIBLE);
            llAccountInfo.setVisibility(View.VISIBLE);
            llModifyPassword.setVisibility(View.GONE);
            tvMainBarTitle.setText(getString(R.string.title_account));
        } else {
            super.onBackPressed();
            finish();
        }
    }


    /**
     * Showing a dialog on a finishing or destroyed activity would fail because its window is gone,
     * so these helpers return early.
     */
    private void showDialogTip(final String tip, final View.OnClickListener onClickListener) {
        if (AccountInfoActivity.this.isFinishing()||AccountInfoActivity.this.isDestroyed()){
            return;
        }
        dimissDialog();
        dialog = DialogWhiteUtil.createDialogPositive(this, tip, onClickListener);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showDialogTip(final String tip) {
        if (AccountInfoActivity.this.isFinishing()||AccountInfoActivity.this.isDestroyed()){
            return;
        }
        dimissDialog();
        // An empty message falls back to the generic failed text.
        dialog=DialogWhiteUtil.createDialogPositive(this,TextUtils.isEmpty(tip)?getString(R.string.failed):tip);
        dialog.show();
    }

    //取消和确定的对话框
    private void showDialogTip(final String tip, final View.OnClickListener cancelListener, final View
            .OnClickListener onClickListener) {
        if (AccountInfoActivity.this.isFinishing()||AccountInfoActivity.this.isDestroyed()){
            return;
        }
        dimissDialog();
        dialog = DialogWhiteUtil.createDialogCancleAndPositive(this, tip, cancelListener,
                onClickListener);
        dialog.show();

    }

    private void dimissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
    /**
     * The toolbar's left button goes through onBackPressed, so it also leaves the password form
     * first.
     */
    @OnClick(R.id.ll_bar_left)
    public void onClick() {
        onBackPressed();
    }

    //在拍照的activity 结束之后，执行这个方法
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The photo popup closes for every result, including a cancelled one.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        Log.i(TAG, "requestCode=" + requestCode + " resultCode=" + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            Bitmap bm;
            Uri picUri = null;
            switch (requestCode) {
                case CAMERA_REQUEST_CODE:
                    // The camera photo is discarded when offline, since it could not be uploaded.
                    if (!NetworkUtil.isNetworkConnected(this)) {
                        ToastUtil.showToast(this, getString(R.string.http_network_failed));
                        return;
                    }
                    // The previous camera bitmap, which the avatar still shows, is recycled only once
                    // a new one has been decoded to replace it.
                    Bitmap oldBitmap = picBitmap;
                    picBitmap = null;
                    int degree = 0;
                    try {
                        // Decodes the captured file at a 70sp size in each dimension and reads its
                        // EXIF rotation. If either step throws, picBitmap stays null and the old
                        // bitmap is kept.
                        picBitmap = Base64Utils.getBitmapFromFile(file, DensityUtils.sp2px(
                                this, 70), DensityUtils.sp2px(this, 70));
                        degree = Base64Utils.getBitmapDegree(file.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (picBitmap != null) {
                        if (oldBitmap != null) {
                            oldBitmap.recycle();
                        }
                        if (degree != 0) {
                            //旋转照片角度，防止头像横着显示
                            picBitmap = Base64Utils.rotateBitmapByDegree(picBitmap, degree);
                        }
                        uploadIconImage(picBitmap);
                    }

                    break;
                case IMAGE_REQUEST_CODE:
                    if (!NetworkUtil.isNetworkConnected(this)) {
                        ToastUtil.showToast(this, getString(R.string.http_network_failed));
                        return;
                    }
                    // The album path uses the returned URI, loads it with the image loader, and
                    // rotates by the EXIF degree of the file behind the URI.
                    picUri = data.getData();
                    if (picUri == null || TextUtils.isEmpty(picUri.toString())) {
                        break;
                    }
                    bm = UniversalImageLoaderHelper.loadImageWithNoDefault(picUri.toString());
                    AppLogger.d(TAG, "picUri: " + picUri);
                    if (bm != null) {
                        try {
                            int degreeAlbum = Base64Utils.getBitmapDegree(Base64Utils.getRealFilePath(this, picUri));
                            if (degreeAlbum != 0) {
                                bm = Base64Utils.rotateBitmapByDegree(bm, degreeAlbum);

                            }
                            uploadIconImage(bm);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }

    }

    /**
     * Scales to 250×250 for upload while the avatar view shows the full bitmap. The scaled copy is
     * encoded synchronously, so the finally block can recycle it once the request has been queued.
     */
    private void uploadIconImage(Bitmap bitmap) {
        Bitmap upBitmap = null;
        upBitmap = ImageUtil.zoomBitmap(bitmap, 250, 250);
        if (upBitmap == null) {
            if (upBitmap != null && !upBitmap.isRecycled()) {
                upBitmap.recycle();
            }
            return;
        } else {
            try {
                coverUserPhoto.setImageBitmap(bitmap);
                showBigLoadingProgress(getString(R.string.loading));
                String strImageBase64 = bitmapToString(upBitmap);
                int userInfoId = AccountConfig.getUserInfoId();
                // A user info id of -1 means no upload is sent and the loading dialog is closed.
                if (userInfoId != -1) {
                    UpLoadIcon upLoadIcon = new UpLoadIcon(userInfoId);
                    upLoadIcon.setImage(strImageBase64);
                    // The "jpg" suffix matches the JPEG compression in bitmapToString.
                    upLoadIcon.setImageSuffix("jpg");
                    RequestManager.getInstance().upLoadIcon(upLoadIcon, new HttpResponseListener() {
                        @Override
                        public void onResponseSuccess(int statusCode, BaseObtainBean baseObtainBean) {
                            // On success, the stored icon URL is replaced with the one the server
                            // returns. Both callbacks close the loading dialog through
                            // showStatusDialog.
                            if (HttpCode.isSuccess(statusCode)) {
                                UpLoadIconObtain upLoadIconObtain = (UpLoadIconObtain) baseObtainBean;
                                AccountConfig.updateIconUrl(upLoadIconObtain.getIconUrl());
                            }
                            showStatusDialog(statusCode);
                        }

                        @Override
                        public void onResponseError(int statusCode, BasePostBean postBean, Throwable e) {
                            showStatusDialog(statusCode);
                            String urlIconOld = AccountConfig.getUserInfoBean().getIconUrl();
                        }
                    });

                } else {
                    dismissLoadingDialog();
                }
            } catch (Exception e) {
            } finally {
                if (upBitmap != null && !upBitmap.isRecycled()) {
                    upBitmap.recycle();
                }
            }

        }

    }

    /**
     * Compresses at JPEG quality 100. Base64.DEFAULT wraps the output with line breaks every 76
     * characters.
     */
    public String bitmapToString(Bitmap bitmap) {
        //将Bitmap转换成字符串
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bStream);
        byte[] bytes = bStream.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * Posts the uploaded icon URL for the login name and stores it locally when the server reports
     * success.
     */
    private void updateIconUrl(final UpLoadIconObtain upLoadIconObtain) {
        UpdateIconUrl updateIconUrl = new UpdateIconUrl();
        updateIconUrl.setAccountId(AccountConfig.getUserLoginName());
        updateIconUrl.setCustomerCode("examplevendor");
        updateIconUrl.setIconUrl(upLoadIconObtain.getIconUrl());

        RequestManager.getInstance().updateIconUrl(updateIconUrl, new HttpResponseListener() {
            @Override
            public void onResponseSuccess(int statusCode, BaseObtainBean baseObtainBean) {
                dismissLoadingDialog();
                if (HttpCode.isSuccess(statusCode)) {
                    showStatusDialog(statusCode);
                    AccountConfig.updateIconUrl(upLoadIconObtain.getIconUrl());
                } else {
                    showStatusDialog(statusCode);
                }
            }

            @Override
            public void onResponseError(int statusCode, BasePostBean postBean, Throwable e) {

                showStatusDialog(statusCode);
            }
        });
    }

    /**
     * Closes the loading dialog and toasts the message that HttpCode maps to the status code.
     */
    private void showStatusDialog(int statusCode) {
        dismissLoadingDialog();
        String msg = HttpCode.getInstance(this).getCodeString(statusCode);
        showToast(msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only logs whether every requested permission was granted. The camera or album action is not
     * retried.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            if (PermissionManager.checkPermissionResult(grantResults, null)) {
                AppLogger.d(TAG, "onRequestPermissionsResult OK");
            } else {
                AppLogger.d(TAG, "onRequestPermissionsResult failed");
            }
        }
    }
}
