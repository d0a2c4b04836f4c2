/*
 * Wraps Android runtime permission checks around the app's global context so callers can test,
 * filter and request permissions and then read the outcome. checkPermissionWithRequest uses
 * checkPermissions to decide whether to ask, asks only for the permissions still missing, and
 * returns one of the three CHECK_PERMISSONS codes. The activity's later grant results go through
 * checkPermissionResult, which turns them into onGranted or onDenied. Below API 23 every check
 * passes, since permissions are then granted at install time. openSettingIntent gives a way
 * forward once a permission has been refused for good.
 */
package cn.selnorex.push.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import cn.selnorex.l11.app.GlobalApp;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {

    /**
     * 权限管理，权限请求结果回调
     */
    public interface PermissionManagerListener{
        /**
         * Called by checkPermissionResult: onGranted when every result is granted, onDenied
         * otherwise.
         */
        void onGranted();
        void onDenied();
    }

    /**
     * 权限管理，权限服务回调
     */
    public interface PermissionListener{
        /**
         * checkPermissionWithRequest calls onGranted when all permissions are already held, just
         * before returning CHECK_PERMISSONS_PASS.
         */
        void onGranted();
        void onShowTip();
    }

    /**
     * Return codes of checkPermissionWithRequest: PASS means all are held, REQUEST means the
     * system dialog was started, REFUSE means a missing permission was denied with its rationale
     * suppressed after an earlier request.
     */
    public final static int CHECK_PERMISSONS_PASS = 0;
    public final static int CHECK_PERMISSONS_REQUEST = 1;
    public final static int CHECK_PERMISSONS_REFUSE = 2;

    /**
     * 检查权限是否都已获取
     * @return 全部已获取（或无需检查）时返回true
     */
    public final static boolean checkPermissions(final String[] permissions){
         // 如果已经获取权限，则返回true，用户正常操作
        boolean result = true;

        // 如果SDK大于等于23，则表示Android6.0及以上版本
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions != null && permissions.length > 0){
            // 检查所有权限是否已获取
            for(int i = 0; i < permissions.length; i++){
                // Stops at the first permission not granted, since one missing permission already
                // makes the result false.
                int check = ContextCompat.checkSelfPermission(GlobalApp.getAppContext(), permissions[i]);
                if(check != PackageManager.PERMISSION_GRANTED){
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 过滤出未被用户允许的权限列表
     * 未权限，需要用户手动去允许权限
     * @return 未被允许的权限，没有则返回null
     */
    public final static String[] filterPermissions(final String[] permissions){
        // Stays null when nothing is missing or on API below 23, so callers must null-check rather
        // than test the length.
        String[] permissionTemp = null;
        // 如果SDK大于等于23，则表示Android6.0及以上版本
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions != null && permissions.length > 0){
            List<String> permissionArrys = new ArrayList<String>();

            for(int i = 0; i < permissions.length; i++){
                int checkTemp = ContextCompat.checkSelfPermission(GlobalApp.getAppContext(), permissions[i]);
                // 添加未被用户允许的权限
                if(checkTemp != PackageManager.PERMISSION_GRANTED){
                    permissionArrys.add(permissions[i]);
                }
            }

            // The list is never null here, so only its size matters; e.g. inputs A, B, C with only
            // B missing yield a one-element array holding B.
            if(permissionArrys != null && permissionArrys.size() > 0){
                permissionTemp = new String[permissionArrys.size()];
                for(int i = 0; i < permissionArrys.size(); i++){
                    permissionTemp[i] = permissionArrys.get(i);
                }
            }
        }
        return permissionTemp;
    }
    /**
     * 根据传递进来的权限请求参数检测权限是否已获取，如果权限未获取则调用系统
     * API requestPermissions
     * @param activity 为了使用权限回调
     * @param permissions 权限列表
     * @param permissionsCode 权限请询问框框请求码
     * @param listener 权限状态操作回调接口（比如：跳转页面）
     * @return CHECK_PERMISSONS_PASS、CHECK_PERMISSONS_REQUEST 或 CHECK_PERMISSONS_REFUSE
     */
    public final static int checkPermissionWithRequest(Activity activity,boolean isRequesed, final String[] permissions, final int permissionsCode,
                                                       PermissionListener listener){
        int result = CHECK_PERMISSONS_PASS;

        // 检查相关权限，如果全部已获取则直接通过
        if(checkPermissions(permissions)){
            result = CHECK_PERMISSONS_PASS;
            if(listener != null){
                listener.onGranted();
            }
        }else{
            // Here permissions is non-null and non-empty, or checkPermissions would have passed.
            // After an earlier request, one missing permission without a rationale counts as
            // refused: no dialog is shown and the listener is not called.
            if(isRequesed){
                for(int i=0;i<permissions.length;i++){
                    //已请求过且不再显示说明，表示有权限被拒绝
                    if(ContextCompat.checkSelfPermission(GlobalApp.getAppContext(), permissions[i]) != PackageManager.PERMISSION_GRANTED
                            && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])){
                        Log.w("H_TAG","有权限已经被拒绝: ");
                        return CHECK_PERMISSONS_REFUSE;
                    }
                }
            }
            // Permissions already granted are dropped, so the dialog lists only the missing ones;
            // its outcome arrives later in the activity's onRequestPermissionsResult under
            // permissionsCode.
            List<String> perLists=new ArrayList<String>();
            //只请求尚未获取的权限
            for(int i=0;i<permissions.length;i++){
                int state=ContextCompat.checkSelfPermission(GlobalApp.getAppContext(), permissions[i]);
                if(state!=PackageManager.PERMISSION_GRANTED){
                    perLists.add(permissions[i]);
                }
            }
            String[] permissionTemp=new String[perLists.size()];
            for(int i=0;i<perLists.size();i++){
                permissionTemp[i]=perLists.get(i);
            }
            // requestPermissions is asynchronous, so CHECK_PERMISSONS_REQUEST only means the
            // prompt was started, not that anything was granted.
            ActivityCompat.requestPermissions(activity, permissionTemp, permissionsCode);
            result = CHECK_PERMISSONS_REQUEST;
        }

        return result;
    }

    /**
     * 检测权限是否通过或者被拒绝
     */
    public final static boolean checkPermissionResult(int[] grantResults, PermissionManagerListener listener){
        // A null array returns true without calling the listener; an empty array (an interrupted
        // request) or one denial gives false and onDenied.
        boolean flag = grantResults == null || grantResults.length > 0;
        if(grantResults == null){
            return true;
        }

        // Any single non-granted entry, e.g. {GRANTED, DENIED}, makes the whole result false.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                flag = false;
                break;
            }
        }

        if(flag){
            // 获取到了权限
            if(listener != null){
                listener.onGranted();
            }
        }else{
            if(listener != null){
                listener.onDenied();
            }
        }

        return flag;
    }

    /**
     * 跳转到应用设置界面
     */
    public static void openSettingIntent(Context context) {
        try {
            // Opens this app's details page through a package: URI; if starting it throws, falls
            // back to the general application settings list, whose own failure is not caught.
            Uri packageURI = Uri.parse("package:" + context.getPackageName());
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
            context.startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
            context.startActivity(intent);
        }
    }
}
