/*
 * Holds one shared set of sixteen labels read from the string resources min15 through h4min0, in
 * that fixed order, and maps between a label and its position. getInstance creates the single
 * instance, getIntervalIndex turns the text shown in a TextView back into a position, and
 * getIntervalNames hands out the array. After onDestory clears the array, getIntervalNames reads
 * it again. Every label is read through GlobalApp.getAppContext(), so that context must be ready
 * before the first getInstance call.
 */
package cn.selnorex.l11.utils;

import android.text.TextUtils;
import android.widget.TextView;

import cn.selnorex.l11.R;
import cn.selnorex.l11.app.GlobalApp;

public class InactivityHelper {

    private static InactivityHelper inactivityHelper;
    /**
     * Positions in this array are what getIntervalIndex returns, so the order of the resources
     * here, in init and in getIntervalNames must stay the same in all three places.
     */
    private String[] intervalNames = {GlobalApp.getAppContext().getString(R.string.min15),
            GlobalApp.getAppContext().getString(R.string.min30),
            GlobalApp.getAppContext().getString(R.string.min45),
            GlobalApp.getAppContext().getString(R.string.h1min0),
            GlobalApp.getAppContext().getString(R.string.h1min15),
            GlobalApp.getAppContext().getString(R.string.h1min30),
            GlobalApp.getAppContext().getString(R.string.h1min45),
            GlobalApp.getAppContext().getString(R.string.h2min0),
            GlobalApp.getAppContext().getString(R.string.h2min15),
            GlobalApp.getAppContext().getString(R.string.h2min30),
            GlobalApp.getAppContext().getString(R.string.h2min45),
            GlobalApp.getAppContext().getString(R.string.h3min0),
            GlobalApp.getAppContext().getString(R.string.h3min15),
            GlobalApp.getAppContext().getString(R.string.h3min30),
            GlobalApp.getAppContext().getString(R.string.h3min45),
            GlobalApp.getAppContext().getString(R.string.h4min0),
    };

    private InactivityHelper() {
        // Runs after the field initializer, so the array the instance ends up holding is the one
        // built by init.
        init();
    }

    /**
     * Creates the instance on first call. Labels keep the language in effect at that moment until
     * onDestory and getIntervalNames rebuild them.
     */
    public static InactivityHelper getInstance() {
        if (inactivityHelper == null) {
            // The outer check skips locking once the instance exists; the inner check stops two
            // threads that both saw null from each creating an instance.
            synchronized (InactivityHelper.class) {
                if (inactivityHelper == null) {
                    inactivityHelper = new InactivityHelper();
                }
            }
        }
        return inactivityHelper;
    }

    private void init() {
        intervalNames = new String[]{GlobalApp.getAppContext().getString(R.string.min15),
                GlobalApp.getAppContext().getString(R.string.min30),
                GlobalApp.getAppContext().getString(R.string.min45),
                GlobalApp.getAppContext().getString(R.string.h1min0),
                GlobalApp.getAppContext().getString(R.string.h1min15),
                GlobalApp.getAppContext().getString(R.string.h1min30),
                GlobalApp.getAppContext().getString(R.string.h1min45),
                GlobalApp.getAppContext().getString(R.string.h2min0),
                GlobalApp.getAppContext().getString(R.string.h2min15),
                GlobalApp.getAppContext().getString(R.string.h2min30),
                GlobalApp.getAppContext().getString(R.string.h2min45),
                GlobalApp.getAppContext().getString(R.string.h3min0),
                GlobalApp.getAppContext().getString(R.string.h3min15),
                GlobalApp.getAppContext().getString(R.string.h3min30),
                GlobalApp.getAppContext().getString(R.string.h3min45),
                GlobalApp.getAppContext().getString(R.string.h4min0),
        };
    }

    /**
     * Trims the view's text and compares it exactly, case included, with each label; the first
     * match wins. Empty text or text matching no label returns 0, the same as the first label, so
     * callers cannot tell a miss from a real first choice. Example: text " X " where X equals
     * intervalNames[3] returns 3.
     */
    public int getIntervalIndex(TextView tvTimeInterval) {
        String interval = tvTimeInterval.getText().toString().trim();
        int index = 0;
        if (!TextUtils.isEmpty(interval)) {
            for (int i = 0; i < intervalNames.length; i++) {
                if (intervalNames[i].equals(interval)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    public String[] getIntervalNames() {
        // Null only after onDestory. The array itself is returned, not a copy, so writing into it
        // changes what getIntervalIndex matches.
        if (intervalNames == null) {
            intervalNames = new String[]{GlobalApp.getAppContext().getString(R.string.min15),
                    GlobalApp.getAppContext().getString(R.string.min30),
                    GlobalApp.getAppContext().getString(R.string.min45),
                    GlobalApp.getAppContext().getString(R.string.h1min0),
                    GlobalApp.getAppContext().getString(R.string.h1min15),
                    GlobalApp.getAppContext().getString(R.string.h1min30),
                    GlobalApp.getAppContext().getString(R.string.h1min45),
                    GlobalApp.getAppContext().getString(R.string.h2min0),
                    GlobalApp.getAppContext().getString(R.string.h2min15),
                    GlobalApp.getAppContext().getString(R.string.h2min30),
                    GlobalApp.getAppContext().getString(R.string.h2min45),
                    GlobalApp.getAppContext().getString(R.string.h3min0),
                    GlobalApp.getAppContext().getString(R.string.h3min15),
                    GlobalApp.getAppContext().getString(R.string.h3min30),
                    GlobalApp.getAppContext().getString(R.string.h3min45),
                    GlobalApp.getAppContext().getString(R.string.h4min0),
            };
        }
        return intervalNames;
    }


    /**
     * Releases the labels. The next getIntervalNames call reloads them from the current resources.
     */
    public void onDestory() {
        intervalNames = null;
    }

}
