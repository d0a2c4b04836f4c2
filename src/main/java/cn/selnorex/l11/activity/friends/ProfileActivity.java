/*
 * Shows a leaderboard friend's profile (name, icon and sport history) and lets the user unfriend
 * that person or, on their own profile, replace their icon. onCreate reads the friend from the
 * intent extras and fixes ddId. Each onResume fetches the history, which refreshData shows as
 * averages or bests depending on isSelectedAvg. Unfriending and the icon change each chain network
 * calls whose failures go through showStatusDialog. That method closes the loading dialog and puts
 * up a tip, and only one tip dialog (the dialog field) is open at a time.
 */
package cn.selnorex.l11.activity.friends;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.l11.R;
import cn.selnorex.l11.UI.show.CircularImage;
import cn.selnorex.l11.activity.base.BaseActivity;
import cn.selnorex.l11.app.GlobalApp;
import cn.selnorex.l11.config.AccountConfig;
import cn.selnorex.l11.loader.LeaderBoardLoader;
import cn.selnorex.l11.model.bean.LeaderBoardFriend;
import cn.selnorex.l11.utils.ImageLoaderUtil;
import cn.selnorex.l11.utils.ImageUtil;
import cn.selnorex.l11.utils.UriHelper;
import cn.selnorex.l11.utils.viewUtil.DialogWhiteUtil;
import cn.selnorex.netlib.bean.account.UpLoadIcon;
import cn.selnorex.netlib.bean.account.UpLoadIconObtain;
import cn.selnorex.netlib.bean.base.BaseObtainBean;
import cn.selnorex.netlib.bean.base.BasePostBean;
import cn.selnorex.netlib.bean.friends.HandlerFriend;
import cn.selnorex.netlib.bean.friends.LeaderBoardHis;
import cn.selnorex.netlib.bean.friends.LeaderBoardHisObtain;
import cn.selnorex.netlib.bean.friends.UpdateIconUrl;
import cn.selnorex.netlib.constant.HttpCode;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.netlib.retrofit_okhttp.interfaces.HttpResponseListener;
import cn.selnorex.netlib.util.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Locale;

public class ProfileActivity extends BaseActivity
{

    /**
     * Marks the gallery pick so onActivityResult can tell its result apart from any other request.
     */
    private static final int IMAGE_REQUEST_CODE = 999;
    private AlertDialog deleteDialog;
    private Dialog dialog;
    /**
     * Friend passed in as the "leaderBoard" extra; requestHandlerFriend reads its member id for
     * the unfriend request.
     */
    private LeaderBoardFriend leaderBoard;
    /**
     * Last picked icon bitmap, kept so it can be recycled before a newer pick replaces it.
     */
    private Bitmap picBitmap;
    /**
     * Latest history response; refreshData replaces a null with an empty object before reading it.
     */
    private LeaderBoardHisObtain leaderBoardHisObtain;
    /**
     * Id whose history is queried and whose leaderboard is reloaded after an icon change; compared
     * with the account's id to detect the user's own profile.
     */
    private int ddId;
    /**
     * True shows averages, false shows bests; the tv_average and tv_best taps flip it.
     */
    private boolean isSelectedAvg = true;
    @BindView(R.id.iv_delPic)
    ImageView ivDelPic;
    @BindView(R.id.ci_pic)
    CircularImage ciPic;
    @BindView(R.id.tv_userName)
    TextView tvUserName;
    @BindView(R.id.tv_step)
    TextView tvStep;
    @BindView(R.id.tv_cal)
    TextView tvCal;
    @BindView(R.id.tv_dis)
    TextView tvDis;
    @BindView(R.id.tv_min)
    TextView tvMin;
    @BindView(R.id.tv_average)
    TextView tvAverage;
    @BindView(R.id.tv_best)
    TextView tvBest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setTitle(getString(R.string.title_profile));
        // The unfriend icon is visible by default and is hidden only when the profile belongs to
        // the logged-in account.
        ivDelPic.setVisibility(View.VISIBLE);
        if(getIntent().getExtras() != null){
            leaderBoard = (LeaderBoardFriend) getIntent().getExtras().getSerializable("leaderBoard");
            if(leaderBoard != null){
                ddId = leaderBoard.getDdId();
                // The user's own profile gets a different title, no unfriend icon and a clickable
                // avatar that opens the image picker.
                if(ddId == AccountConfig.getAccountDDID()){
                    setTitle(getString(R.string.title_my_profile));
                    ivDelPic.setVisibility(View.INVISIBLE);
                    ciPic.setClickable(true);
                }else{
                    ciPic.setClickable(false);
                }
                // String concatenation turns a null user name into the text "null" rather than
                // failing.
                tvUserName.setText(""+leaderBoard.getUserName());
                // The context, the avatar view and a new Handler are wrapped in SoftReferences and
                // passed along with the friend's icon URL to load the avatar.
                ImageLoaderUtil.handleIconUrl(new SoftReference<>(GlobalApp.getAppContext()),
                        new SoftReference<>(ciPic),
                        new SoftReference<>(new Handler()),
                        leaderBoard.getIconUrl());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the history is fetched again each time the screen returns,
        // including after the image picker closes.
        queryLeaderBoradHis();
    }

    private void queryLeaderBoradHis(){
        // When offline, nothing is requested and no loading dialog appears; the stat views keep
        // their previous text.
        if(ddId != -1 && NetworkUtil.isNetworkConnected(this)){
            showBigLoadingProgress(getString(R.string.loading));
            LeaderBoardHis leaderBoardHis = new LeaderBoardHis(ddId);
            RequestManager.getInstance().leaderBoardHis(leaderBoardHis, new HttpResponseListener() {
                @Override
                public void onResponseSuccess(int httpStatusCode, BaseObtainBean backValue) {
                    // The loading dialog is closed before branching; the failure branch closes it
                    // again through showStatusDialog.
                    dismissLoadingDialog();
                    if(HttpCode.isSuccess(httpStatusCode)){
                        leaderBoardHisObtain = (LeaderBoardHisObtain) backValue;
                        refreshData();
                    }else{
                        showStatusDialog(httpStatusCode);
                    }
                }

                @Override
                public void onResponseError(int httpStatusCode, BasePostBean basePostBean, Throwable error) {
                    // Transport errors end the same way as non-success codes: the loading dialog
                    // closes and a tip for the code is shown.
                    showStatusDialog(httpStatusCode);
                }
            });
        }
    }

    private void refreshData(){
        // Guarantees refreshData can run before any response arrives, as when tv_best or
        // tv_average is tapped first; the views then show whatever a fresh object returns.
        if(leaderBoardHisObtain == null){
            leaderBoardHisObtain = new LeaderBoardHisObtain();
        }
        if(isSelectedAvg){
            tvStep.setText(""+leaderBoardHisObtain.getSportsStepAvg());
            tvCal.setText(""+(int)leaderBoardHisObtain.getSportsCalorieAvg());
            // Distance is divided by 1000 and printed with two decimals in the device locale, so
            // 2500 becomes "2.50" or "2,50".
            tvDis.setText(String.format(Locale.getDefault(),"%.2f",leaderBoardHisObtain.getSportsDistanceAvg()/1000));
            // Active time is divided by 60 and truncated toward zero, so 150 becomes 2.5 and then
            // "2".
            tvMin.setText(""+(int)(leaderBoardHisObtain.getActiveTimeAvg()/60.0f));
        }else{
            tvStep.setText(""+leaderBoardHisObtain.getSportsStepMax());
            tvCal.setText(""+(int) leaderBoardHisObtain.getSportsCalorieMax());
            tvDis.setText("" + String.format(Locale.getDefault(),"%.2f",leaderBoardHisObtain.getSportsDistanceMax() / 1000));
            tvMin.setText(""+(int)(leaderBoardHisObtain.getActiveTimeMax()/60.0f));
        }
    }

    /**
     * Butter Knife binds this to all four views; each case either opens a flow or switches the
     * stats mode.
     */
    @OnClick({R.id.iv_delPic, R.id.tv_best, R.id.tv_average, R.id.ci_pic})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_delPic:
                showUnfriendDialog();
                break;
            case R.id.ci_pic:
                // Opens a gallery picker restricted to images; the chosen image arrives in
                // onActivityResult under IMAGE_REQUEST_CODE.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, IMAGE_REQUEST_CODE);
                break;
            case R.id.tv_best:
                // The mode is set before refreshData so the new numbers match it; the two tabs
                // then swap colours, and the selected one gets header-colour background with white
                // text.
                isSelectedAvg = false;
                refreshData();
                tvBest.setBackgroundColor(getResources().getColor(R.color.header_bg_color));
                tvBest.setTextColor(getResources().getColor(R.color.white));
                tvAverage.setBackgroundColor(getResources().getColor(R.color.white));
                tvAverage.setTextColor(getResources().getColor(R.color.header_bg_color));
                break;
            case R.id.tv_average:
                // Mirror of the best case, restoring the averages and the default tab colours.
                isSelectedAvg = true;
                refreshData();
                tvBest.setBackgroundColor(getResources().getColor(R.color.white));
                tvBest.setTextColor(getResources().getColor(R.color.header_bg_color));
                tvAverage.setBackgroundColor(getResources().getColor(R.color.header_bg_color));
                tvAverage.setTextColor(getResources().getColor(R.color.white));
                break;
            default:
                break;
        }
    }

    private void showUnfriendDialog(){
        // The confirmation dialog is built on the first tap and reused afterwards, so its
        // listeners are attached only once.
        if (deleteDialog == null) {
            View view_delete_dialog = getLayoutInflater().inflate(R.layout.layout_dialog_delete_friend, null);
            deleteDialog = new AlertDialog.Builder(this).create();
            deleteDialog.setView(view_delete_dialog, 0, 0, 0, 0);
            view_delete_dialog.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteDialog != null && deleteDialog.isShowing()) {
                        deleteDialog.dismiss();
                    }
                }
            });
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request is sent only while the dialog is showing, so a repeat tap after
                    // dismissal cannot send a second one.
                    if (deleteDialog != null && deleteDialog.isShowing()) {
                        deleteDialog.dismiss();
                        // status 2: remove the friend
                        requestHandlerFriend(2);
                    }
                }
            };
            view_delete_dialog.findViewById(R.id.btn_yes).setOnClickListener(onClickListener);
        }
        deleteDialog.show();
    }

    /**
     * Sends a friend-status change for the shown friend; on success it reloads the account's
     * leaderboard and closes this screen. Offline, it does nothing.
     */
    private void requestHandlerFriend(int status){
        if(NetworkUtil.isNetworkConnected(this)){
            HandlerFriend handlerFriend = new HandlerFriend();
            handlerFriend.setMemberId(leaderBoard.getMemberId());
            handlerFriend.setStatus(status);
            RequestManager.getInstance().handlerFriend(handlerFriend, new HttpResponseListener() {
                @Override
                public void onResponseSuccess(int httpStatusCode, BaseObtainBean backValue) {
                    if(HttpCode.isSuccess(httpStatusCode)){
                        // The leaderboard is reloaded before finish so the list shown next no
                        // longer holds the removed friend.
                        LeaderBoardLoader.getInstance().queryLeaderBoard(AccountConfig.getAccountDDID(),null);
                        finish();
                    }else{
                        showStatusDialog(httpStatusCode);
                    }
                }

                @Override
                public void onResponseError(int httpStatusCode, BasePostBean basePostBean, Throwable error) {
                    showStatusDialog(httpStatusCode);
                }
            });
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "requestCode=" + requestCode+" resultCode="+resultCode);
        // Cancelled or failed picks are ignored, so the avatar keeps its current image.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    Uri picUri = data.getData();
                    if (picUri != null) {
                        // The old bitmap is recycled before a replacement is decoded; the avatar
                        // is given the new one just below.
                        if (picBitmap != null) {
                            picBitmap.recycle();
                        }
                        String picPath = null;
                        Bitmap bitmap = null;
                        try {
                            // The full-size image is decoded through the content resolver first;
                            // only if that throws IOException is a file path looked up instead.
                            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), picUri);
                        } catch (IOException e) {
                            picPath = UriHelper.getPhotoPathFromContentUri(GlobalApp.getAppContext(), picUri);
                        }
                        // A null bitmap here means the resolver decode failed, so the image is
                        // decoded from the file path, scaled to fit 250 by 250.
                        if (bitmap == null) {
                            Log.i(TAG, "picPath: " + picPath);
                            picBitmap = ImageUtil.getSmallBitmapFromFile(picPath, 250, 250);
                            ciPic.setImageBitmap(picBitmap);
                            uploadIconImage(picBitmap);
                        } else {
                            picBitmap = bitmap;
                            ciPic.setImageBitmap(picBitmap);
                            uploadIconImage(picBitmap);
                        }

                    }
                    break;
            }
        }
    }

    /**
     * Two-step icon change: upload the image, then bind the returned URL to the account in
     * updateIconUrl. The loading dialog stays up until one of those responses arrives, or until
     * the upload turns out not to be sent.
     */
    private void uploadIconImage(Bitmap bitmap) {

        try {
            // The image is scaled to 250 by 250 before encoding; a null result returns before any
            // loading dialog is shown.
            Bitmap upBitmap = ImageUtil.zoomBitmap(bitmap, 250, 250);
            if(upBitmap == null) return;
            showBigLoadingProgress(getString(R.string.loading));
            // Encoded as a base64 JPEG, which matches the "jpg" suffix sent with it.
            String strImageBase64 = bitmapToString(upBitmap);

            int userInfoId = AccountConfig.getUserInfoId();
            // Without a user info id no upload is sent and the loading dialog is closed.
            if(userInfoId == -1) {
                dismissLoadingDialog();
                return;
            }
            UpLoadIcon upLoadIcon = new UpLoadIcon(userInfoId);
            upLoadIcon.setImage(strImageBase64);
            upLoadIcon.setImageSuffix("jpg");
            RequestManager.getInstance().upLoadIcon(upLoadIcon, new HttpResponseListener() {
                @Override
                public void onResponseSuccess(int httpStatusCode, BaseObtainBean backValue) {
                    if (HttpCode.isSuccess(httpStatusCode)) {
                        UpLoadIconObtain upLoadIconObtain = (UpLoadIconObtain) backValue;
                        // A successful upload goes straight to the second step, and the loading
                        // dialog stays open until updateIconUrl gets its response.
                        updateIconUrl(upLoadIconObtain);
                    } else {
                        showStatusDialog(httpStatusCode);
                    }
                }

                @Override
                public void onResponseError(int httpStatusCode, BasePostBean basePostBean, Throwable error) {
                    showStatusDialog(httpStatusCode);
                }
            });
        }catch (Exception e){
            // Any exception while scaling, encoding or sending closes the loading dialog and shows
            // a generic failure tip.
            dismissLoadingDialog();
            showDialogTip(getString(R.string.failed));
        }
    }

    /**
     * Binds the uploaded icon URL to the logged-in account under a fixed customer code. On success
     * it also stores the URL locally and reloads the leaderboard for ddId, so the new icon appears
     * there.
     */
    private void updateIconUrl(final UpLoadIconObtain upLoadIconObtain) {
        UpdateIconUrl updateIconUrl = new UpdateIconUrl();
        updateIconUrl.setAccountId(AccountConfig.getUserLoginName());
        updateIconUrl.setCustomerCode("selnorex");
        updateIconUrl.setIconUrl(upLoadIconObtain.getIconUrl());
        RequestManager.getInstance().updateIconUrl(updateIconUrl, new HttpResponseListener() {
            @Override
            public void onResponseSuccess(int httpStatusCode, BaseObtainBean backValue) {
                dismissLoadingDialog();
                if(HttpCode.isSuccess(httpStatusCode)){
                    // A success code is shown through the same status dialog, so the user sees the
                    // code's message text as confirmation.
                    showStatusDialog(httpStatusCode);
                    AccountConfig.updateIconUrl(upLoadIconObtain.getIconUrl());
                    LeaderBoardLoader.getInstance().queryLeaderBoard(ddId,null);
                }else{
                    showStatusDialog(httpStatusCode);
                }
            }

            @Override
            public void onResponseError(int httpStatusCode, BasePostBean basePostBean, Throwable error) {
                showStatusDialog(httpStatusCode);
            }
        });
    }



    /**
     * Compresses at JPEG quality 100 and returns base64 with Base64.DEFAULT flags, which wrap the
     * output with line breaks.
     */
    public String bitmapToString(Bitmap bitmap) {

        ByteArrayOutputStream bStream = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bStream);

        byte[] bytes = bStream.toByteArray();

        return Base64.encodeToString(bytes, Base64.DEFAULT);

    }


    /**
     * Turns an HTTP status code into its message text through HttpCode and shows it as a tip,
     * closing the loading dialog first.
     */
    private void showStatusDialog(int httpStatusCode) {
        dismissLoadingDialog();
        String tip = HttpCode.getInstance(this).getCodeString(httpStatusCode);
        showDialogTip(tip);
    }

    /**
     * Variant with cancel and positive buttons; back presses and outside taps cannot dismiss it,
     * so only its buttons close it.
     */
    private void showDialogTip(final String strTip, final View.OnClickListener onClickListener) {
        dimissDialog();
        dialog = DialogWhiteUtil.createDialogCancleAndPositive(this,strTip,onClickListener);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    /**
     * Single-button tip; any tip already open is closed first.
     */
    private void showDialogTip(final String strTip) {
        dimissDialog();
        dialog = DialogWhiteUtil.createDialogPositive(this,strTip);
        dialog.show();
    }

    /**
     * Dismisses and clears the current tip dialog so that a new tip replaces it rather than
     * stacking on top.
     */
    private void dimissDialog(){
        if(dialog != null){
            dialog.dismiss();
            dialog = null;
        }
    }


}
