/*
 * Plays a ring-stream alert with vibration for a set time, plays a one-off ringtone, and sends
 * media-player commands chosen by device family. It is used as a lazily created singleton.
 * foundPhone builds and prepares the shared player only when none exists, falling back from the
 * ringtone to the alarm tone on IOException. It then posts the shared runnable to
 * BackgroundThread, and that runnable stops and releases the player after playTime ms and clears
 * the field so the next call builds a fresh one. controlMusic maps an operation code to an action
 * string through PhoneModelUtils checks, and startMusicIntent delivers it.
 */
package com.selnorex.bluetooth.utils;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.text.TextUtils;

import com.selnorex.bluetooth.R;

import java.io.IOException;
import java.util.Date;

/**
 * 播放多媒体声音工具类
 * app正在使用的播放器的判断
 * 有些手机是透过播放控制广播控制音乐的
 */
@SuppressWarnings("deprecation")
public class AppMediaUtil {
    public static final String SERVICECMD = "com.android.music.musicservicecommand";
    public static final String CMDNAME = "command";
    public static final String CMDTOGGLEPAUSE = "togglepause";
    public static final String CMDSTOP = "stop";
    public static final String CMDPAUSE = "pause";
    public static final String CMDPREVIOUS = "previous";
    public static final String CMDNEXT = "next";

    // google 播控
    public static final String PAUSE_ACTION = "com.android.music.musicservicecommand.pause";
    public static final String NEXT_ACTION = "com.android.music.musicservicecommand.next";
    public static final String PREVIOUS_ACTION = "com.android.music.musicservicecommand.previous";
    public static final String TOGGLEPAUSE_ACTION = "com.android.music.musicservicecommand.togglepause";

    //华为
    public static final String PAUSE_ACTION_EMUI = "com.android.mediacenter.musicservicecommand.pause";
    public static final String NEXT_ACTION_EMUI = "com.android.mediacenter.musicservicecommand.next";
    public static final String PREVIOUS_ACTION_EMUI = "com.android.mediacenter.musicservicecommand.previous";
    public static final String TOGGLEPAUSE_ACTION_EMUI = "com.android.mediacenter.musicservicecommand.togglepause";

    // 已发现的额外支持播控的手机
    // 小米
    public static final String PAUSE_ACTION_MIUI = "com.miui.player.musicservicecommand.pause";
    public static final String NEXT_ACTION_MIUI = "com.miui.player.musicservicecommand.next";
    public static final String PREVIOUS_ACTION_MIUI = "com.miui.player.musicservicecommand.previous";
    public static final String TOGGLEPAUSE_ACTION_MIUI = "com.miui.player.musicservicecommand.togglepause";

    //三星
    public static final String NEXT_ACTION_SAMSUNG = "com.samsung.android.app.music.core.action.NEXT";
    public static final String PREVIOUS_ACTION_SAMSUNG = "com.samsung.android.app.music.core.action.PREV";
    public static final String PAUSE_ACTION_SAMSUNG = "com.samsung.android.app.music.core.action.PAUSE";
    public static final String TOGGLEPAUSE_ACTION_SAMSUNG = "com.samsung.android.app.music.core.action.TOGGLE_PAUSE";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile AppMediaUtil appMediaUtil;

    /**
     * Null means no player is prepared. foundPhone creates it, and only the runnable below or a
     * failed fallback releases it and sets it back to null.
     */
    private MediaPlayer mMediaPlayer;//用来播放提示音
    /**
     * The same Runnable object is posted on each start. Nulling the field after release is what
     * makes the next foundPhone create and prepare a new player rather than touch a released one.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
    };

    /**
     * The outer check skips locking once the instance exists. The inner check stops two threads
     * that both saw null from each constructing one.
     */
    public static AppMediaUtil getInstance() {

        if (appMediaUtil == null) {
            synchronized (AppMediaUtil.class) {
                if (appMediaUtil == null) {
                    appMediaUtil = new AppMediaUtil();
                }
            }
        }

        return appMediaUtil;
    }


    /**
     * The stream type is set here, before any data source or prepare, because MediaPlayer only
     * honours it when set before prepare.
     */
    private void initMediaPlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        mMediaPlayer.setLooping(false);
    }

    /**
     * 播放声音
     *
     * @param playTime 播放时间ms
     */
    public boolean foundPhone(Context context, int playTime) {
        // Nothing reassigns this. The only false return is the one taken when both the ringtone
        // and the alarm tone fail to load.
        boolean result = true;
        // A player that still exists from an earlier call within its playTime is reused as is, and
        // no new source is loaded.
        if (mMediaPlayer == null) {
            initMediaPlayer();
            try {
                Uri alert = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
                mMediaPlayer.setDataSource(context, alert);
                mMediaPlayer.prepare();
            } catch (IOException e) {
                // Only an IOException triggers the alarm-tone fallback; other exceptions reach the
                // caller. The player is reset first, since the failed ringtone left it unusable.
                try {
                    mMediaPlayer.reset();
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                    Uri alert = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
                    mMediaPlayer.setDataSource(context, alert);
                    mMediaPlayer.prepare();
                } catch (IOException e1) {
                    // 丢弃未准备好的播放器，下次重新创建
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                    return false;
                }
            }
        }

        // While the tone is already playing, a repeat call neither vibrates nor schedules another
        // stop. For example, with playTime 5000 and a second call at 2000 ms, the tone still stops
        // at 5000 ms.
        if (!mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            vibrate(context);
            // After playTime ms, BackgroundThread runs the runnable, which stops, releases and
            // clears the player.
            BackgroundThread.postDelayed(runnable, playTime);
        }

        return result;
    }

    //震动（需要处理vibrator状态）
    public static void vibrate(Context context, long seconds) {
        Vibrator vib = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
        // Seconds are converted to the milliseconds Vibrator expects, so 3 becomes 3000 ms.
        vib.vibrate(seconds * 1000);
    }

    /*
    * 震动（需要处理vibrator状态）
    * 第一个参数是置等待多久执行震动
    *  第二个参数是震动/暂停的时间
    *  1000,1000,1000,1000, 表示先等待1秒震动1秒，再等待1秒震动1秒
    */
    public static void vibrate(Context context) {
        Vibrator vib = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
        // The timeline is a 100 ms wait, then three one-second pulses separated by one-second
        // pauses, about 5.1 s in total.
        long[] patter = {100, 1000, 1000, 1000, 1000, 1000};
        // A repeat index of -1 plays the pattern once without looping.
        vib.vibrate(patter, -1);
    }

    /**
     * 点亮手机屏幕
     */
    public static void lightPhoneScreen(Context context) {
        // A separate local player, not mMediaPlayer, so it neither interrupts nor is stopped
        // by the foundPhone alert. It is released once played or on failure.
        MediaPlayer mMediaPlayer = new MediaPlayer();
        try {
            // Releasing in the completion callback frees this player after the tone ends
            // naturally. No timer limits it.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            // getDefaultUri gives the settings alias that resolves to the current default ringtone
            // at play time. foundPhone instead asks for the actual stored URI.
            Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            mMediaPlayer.setDataSource(context, alert);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            mMediaPlayer.setLooping(false);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            mMediaPlayer.release();
        }
    }

    /**
     * 音乐控制
     *
     * @param context   上下文
     * @param operation 操作
     */
    public void controlMusic(Context context, int operation) {

        // An operation outside 0 to 3 leaves this empty, so startMusicIntent sends nothing. For
        // example, operation 4 gives "" and no intent.
        String action = "";

        // Codes map as 0 to toggle play/pause, 1 to pause, 2 to previous and 3 to next.
        switch (operation) {
            case 0:
                action = getMusicTogglePauseAction(context);
                break;
            case 1:
                action = getMusicPauseAction(context);
                break;
            case 2:
                action = getMusicPreAction(context);
                break;
            case 3:
                action = getMusicNextAction(context);
                break;
        }

        startMusicIntent(context, action);
    }

    private void startMusicIntent(Context context, String action) {
        if (!TextUtils.isEmpty(action)) {
            Intent localIntent = new Intent();
            // The device checks run in the same order as in the getMusic*Action methods, EMUI then
            // MIUI then Samsung. This keeps the action family matched to the way it is delivered.
            // Only EMUI targets an explicit media-center service and starts it, while all other
            // branches send an implicit broadcast carrying just the action.
            if (PhoneModelUtils.isEMUI(context)) {
                localIntent.setComponent(new ComponentName(
                        "com.android.mediacenter",
                        "com.android.mediacenter.localmusic.MediaPlaybackService"));
                // 播放暂停下一首上一首
                localIntent.setAction(action);
                context.startService(localIntent);

            } else if (PhoneModelUtils.isMiui(context)) {
                // 播放暂停下一首上一首
                localIntent.setAction(action);
                context.sendBroadcast(localIntent);
            } else if (PhoneModelUtils.isSAMSUNG()) {
                // 播放暂停下一首上一首
                localIntent.setAction(action);
                context.sendBroadcast(localIntent);
            } else {
                // 播放暂停下一首上一首
                localIntent.setAction(action);
                context.sendBroadcast(localIntent);
            }
        }
    }

    /**
     * 获取控制音乐播放暂停的
     */
    private String getMusicTogglePauseAction(Context context) {
        // The generic action is the default. The first matching device check overrides it, so a
        // device passing both the EMUI and MIUI checks gets the EMUI action.
        String action = TOGGLEPAUSE_ACTION;
        if (PhoneModelUtils.isEMUI(context)) {
            action = TOGGLEPAUSE_ACTION_EMUI;
        } else if (PhoneModelUtils.isMiui(context)) {
            action = TOGGLEPAUSE_ACTION_MIUI;
        } else if (PhoneModelUtils.isSAMSUNG()) {
            action = TOGGLEPAUSE_ACTION_SAMSUNG;
        }
        return action;
    }

    /**
     * 获取控制音乐暂停的
     */
    private String getMusicPauseAction(Context context) {
        // The override order is the same as for toggle, so the first matching family wins.
        String action = PAUSE_ACTION;
        if (PhoneModelUtils.isEMUI(context)) {
            action = PAUSE_ACTION_EMUI;
        } else if (PhoneModelUtils.isMiui(context)) {
            action = PAUSE_ACTION_MIUI;
        } else if (PhoneModelUtils.isSAMSUNG()) {
            action = PAUSE_ACTION_SAMSUNG;
        }

        return action;
    }

    /**
     * 获取控制音乐上一首
     */
    private String getMusicPreAction(Context context) {
        // The override order is the same as for toggle, so the first matching family wins.
        String action = PREVIOUS_ACTION;
        if (PhoneModelUtils.isEMUI(context)) {
            action = PREVIOUS_ACTION_EMUI;

        } else if (PhoneModelUtils.isMiui(context)) {
            action = PREVIOUS_ACTION_MIUI;
        } else if (PhoneModelUtils.isSAMSUNG()) {
            action = PREVIOUS_ACTION_SAMSUNG;
        }

        return action;
    }

    /**
     * 获取控制音乐下一首
     */
    private String getMusicNextAction(Context context) {
        // The override order is the same as for toggle, so the first matching family wins.
        String action = NEXT_ACTION;
        if (PhoneModelUtils.isEMUI(context)) {
            action = NEXT_ACTION_EMUI;

        } else if (PhoneModelUtils.isMiui(context)) {
            action = NEXT_ACTION_MIUI;
        } else if (PhoneModelUtils.isSAMSUNG()) {
            action = NEXT_ACTION_SAMSUNG;
        }
        return action;
    }

    /**
     * 图片名称
     */
    private String getImageName() {
        // The name is the current time to the second in the given pattern, so two images named
        // within the same second get the same name.
        return "IMG_" + DateUtil.dateToStr(new Date(), "yyyy-MM-dd-HH-mm-ss") + ".jpg";
    }

    /**
     * 获取图片保存路径
     *
     * @return 根路径
     */
    private String getRootPhotoPath(Context context) {
        // The trailing slash lets a name from getImageName be appended directly to give a file
        // under DCIM in a folder named after the app.
        return Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + context.getString(R.string.app_name) + "/";
    }
}
