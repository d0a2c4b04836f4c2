/*
 * Checks up to 100 running tasks for one whose top activity has this app's package name, moving
 * the first match to the front and otherwise starting MainActivity.
 */
package cn.selnorex.l11.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.selnorex.l11.activity.MainActivity;

import java.util.List;

/**
 * On its own action, brings the task of package cn.selnorex.l11 to the front, or starts
 * MainActivity if there is none.
 */
public class MoveTaskToForntReceiver extends BroadcastReceiver {

    private static final String action = "cn.selnorex.l11.receiver.MoveTaskToForntReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(action)){
            try {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
                for (ActivityManager.RunningTaskInfo info : list) {
                    if (info.topActivity.getPackageName().equals("cn.selnorex.l11")) {
                        am.moveTaskToFront(info.id, 0);
                        return;
                    }
                }
                openMainActivity(context);
            }catch (Exception e){
                openMainActivity(context);
            }

        }
    }

    private void openMainActivity(Context context){
        Intent mainIntent = new Intent();
        mainIntent.setClass(context,MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // NEW_TASK is needed because a receiver's context is not an activity, and starting an
        // activity from such a context without this flag fails.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mainIntent);
    }

}
