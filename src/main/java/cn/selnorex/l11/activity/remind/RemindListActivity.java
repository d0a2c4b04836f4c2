/*
 * Lists the reminders stored in the local database and keeps them in step with a Bluetooth band.
 * On create, when Bluetooth passes its check, setDateTime sends the phone's time; its success
 * posts getRemindDatas 300 ms later, and that query's success replaces the database with the
 * deduplicated device list and redraws through showLocalDBdata. The switch toggle and the delete
 * button each clear the command queue, then send a RemindSetting with operation 0x01 or 0x02 and
 * keep a copy in sendRemindData, which onSuccess writes to or removes from the database. The
 * shared callback iResultCallback, the tbTemp toggle and the single dialog field tie these paths
 * together, and later resumes repeat the query.
 */
package cn.selnorex.l11.activity.remind;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.l11.R;
import cn.selnorex.l11.activity.base.BaseActivity;
import cn.selnorex.l11.adapter.RemindNotesAdapter;
import cn.selnorex.l11.app.GlobalApp;
import cn.selnorex.l11.constant.AppUtil;
import cn.selnorex.l11.model.database.RemindDataModel;
import cn.selnorex.l11.utils.AppLogger;
import cn.selnorex.l11.utils.HTagUtils;
import cn.selnorex.l11.utils.RemindHelper;
import cn.selnorex.l11.utils.SystemTools;
import cn.selnorex.l11.utils.viewUtil.DialogWhiteUtil;
import cn.selnorex.netlib.util.DateUtil;

import com.selnorex.bluetooth.bean.RemindData;
import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.manage.GlobalDataManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.protocol.command.data.RemindSetting;
import com.selnorex.bluetooth.protocol.command.device.DateTime;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 功能：提醒列表
 */
public class RemindListActivity extends BaseActivity {

    @BindView(R.id.btn_addReminder)
    Button btnaddReminder;
    @BindView(R.id.lv_remind_notes)
    ListView lvRemindNotes;
    @BindView(R.id.ll_no_remind_notes)
    LinearLayout llNoRemindNotes;
    /**
     * Its text doubles as the mode flag: the edit label means normal mode and the save label means
     * delete buttons are shown and rows open the editor.
     */
    @BindView(R.id.tv_edit)
    TextView tvEdit;
    @BindView(R.id.tv_main_bar_title)
    TextView tvMainBarTitle;
    @BindView(R.id.tv_remind_tips4)
    TextView tvRemindTips4;
    @BindView(R.id.ll_reminds)
    LinearLayout llReminds;

    /**
     * Stays null until showLocalDBdata finds at least one stored reminder; tvEdit is only made
     * visible on that same path.
     */
    private RemindNotesAdapter mRemindNotesAdapter;
    /**
     * Shared with the adapter and refilled in place by showLocalDBdata, so the adapter and
     * delItemClick's indexOf see the same objects.
     */
    private List<RemindData> mRemindNotesDataList;

    /**
     * At most one confirmation dialog is referenced; showDialogTip replaces it and dimissDialog
     * dismisses it and sets it to null.
     */
    private Dialog dialog;
    /**
     * Holds a copy of the reminder being sent, already carrying the new switch state for a toggle;
     * onSuccess reads it and then sets it back to null.
     */
    private RemindData sendRemindData;  // 需要发送设置的提醒，之所以为全局变量，是为了在 onSuccess中操作

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before init because init can start the sync chain whose callbacks
        // write to these views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_list);
        initView();
        init();
    }

    private void initView() {
        rlBar.setVisibility(View.GONE);
        tvEdit.setVisibility(View.GONE);
        tvMainBarTitle.setText(getString(R.string.title_reminds));
        // Clicks only open the editor in edit mode, when tvEdit is visible and shows the save
        // label; otherwise they are ignored.
        lvRemindNotes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String txt = tvEdit.getText().toString();
                if (tvEdit.getVisibility() == View.VISIBLE) {
                    if (txt.equals(getString(R.string.save))) {
                        Intent mIntent = new Intent(RemindListActivity.this, NewEditRemindActivity.class);
                        mIntent.putExtra("editRemindData", (RemindData) mRemindNotesAdapter.getItem(position));
                        startActivity(mIntent);
                    }
                }
            }
        });

        //根据设备是否有屏幕设置提示文字
        if (AppUtil.isDeviceHaveScreen()) {
            tvRemindTips4.setText(getString(R.string.reminder_tips4_screen));
        } else {
            tvRemindTips4.setText(getString(R.string.reminder_tips4_screen));
        }
    }

    private void init() {
        // The model string is compared exactly, so only a device reporting "sm-c5000" gets the
        // smaller 16 sp button text.
        String model = SystemTools.getSysMODEL();
        Log.w(TAG, "init: " + model);

        //三星C5
        if (model.equals("sm-c5000")) {
            //调小按钮字体
            btnaddReminder.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        // Created before any command is sent, so callbacks that reach showLocalDBdata always find
        // a list to fill.
        mRemindNotesDataList = new ArrayList<>();
        // When the Bluetooth check fails nothing is sent, so no callback runs and the list is not
        // loaded here.
        if (AppUtil.checkBluetooth(this)) {
            setDateTime();
        }
    }

    /**
     * copy出新的remindData对象
     * @param remindData
     * @return
     */
    private RemindData copyRemindData(RemindData remindData) {
        // A field-by-field copy, so setting remind_set_ok on it in procCloseOpenRemind leaves the
        // adapter's own object unchanged.
        RemindData copy = new RemindData();
        copy.remind_id = remindData.remind_id;
        copy.remind_type = remindData.remind_type;
        copy.remind_time_hours = remindData.remind_time_hours;
        copy.remind_time_minutes = remindData.remind_time_minutes;
        copy.remind_text = remindData.remind_text;
        copy.remind_week = remindData.remind_week;
        copy.remind_set_ok = remindData.remind_set_ok;
        return copy;
    }

    /**
     * Sends operation 0x01: the reminder's current hour, minute, cycle and switch, followed by the
     * same values with nowSwitch as the new switch. Clearing the queue first stops an earlier
     * queued command from going out as well.
     */
    private void procCloseOpenRemind(RemindData remindData, byte nowSwitch) {
        //注意清理命令队列防止重复发送
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).clearCommandBlockingDeque();
        if (remindData != null) {
            showBigLoadingProgress(getString(R.string.setting));
            Log.e("TAG", "111111111111111111");
            // Only one byte of each int is sent, taken from index 3 of the array
            // RemindHelper.intToByteArray returns.
            byte remindHour = RemindHelper.intToByteArray(remindData.remind_time_hours)[3];
            byte remindMin = RemindHelper.intToByteArray(remindData.remind_time_minutes)[3];
            // remind_week is a binary digit string; only the first byte of its conversion is used
            // as the repeat cycle.
            byte remindCycle = RemindHelper.binaryStr2Bytes(remindData.remind_week)[0];
            // The casts keep only the low 8 bits of the int fields.
            byte remindSwitchStatus = (byte) remindData.remind_set_ok;
            byte remindType = (byte) remindData.remind_type;

            //new 出命令Obj对象
            RemindSetting remindSetting = new RemindSetting(iResultCallback, 11, (byte) 0x01,
                    remindType, remindHour, remindMin, remindCycle,
                    remindSwitchStatus, null, remindType, remindHour, remindMin, remindCycle,
                    nowSwitch);  //eg: remind的状态是从1变为0，那就是close
            //发送命令
            AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(remindSetting);

            //保存RemindData对象的副本，此处的副本对象为 sendRemindData，是为了在 onSuccess方法中做操作
            sendRemindData = copyRemindData(remindData);
            // The copy, not the listed object, gets the new state, so the database changes only
            // after onSuccess confirms the command.
            sendRemindData.remind_set_ok = nowSwitch;   //设置的提醒开关状态

        }
    }

    /**
     * 向手环发送删除提醒的命令
     * @param remindData 需要删除的提醒对象
     */
    private void deleteRemind(RemindData remindData) {
        //清理命令队列防止重复发送
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).clearCommandBlockingDeque();
        // Builds an operation 0x02 command carrying the reminder's values and, when present, its
        // UTF-8 text bytes.
        if (remindData != null) {
            showBigLoadingProgress(getString(R.string.setting));
            byte remindHour = RemindHelper.intToByteArray(remindData.remind_time_hours)[3];
            byte remindMin = RemindHelper.intToByteArray(remindData.remind_time_minutes)[3];
            byte remindCycle = RemindHelper.binaryStr2Bytes(remindData.remind_week)[0];
            byte remindSwitchStatus = (byte) remindData.remind_set_ok;
            byte remindType = (byte) remindData.remind_type;
            byte[] byteArray = null;

            // The length starts at 6 and grows by the text's UTF-8 byte count; for text "abc" it
            // becomes 9, and with empty text or an encoding failure it stays 6 with a null array.
            int len = 6;
            if (!TextUtils.isEmpty(remindData.remind_text)) {
                try {
                    byteArray = remindData.remind_text.getBytes("utf-8");
                    len += byteArray.length;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }


            //new 出命令Obj对象
            RemindSetting remindSetting = new RemindSetting(iResultCallback, len, (byte) 0x02,
                    remindType, remindHour, remindMin, remindCycle,
                    remindSwitchStatus, byteArray, remindType, remindHour, remindMin, remindCycle, remindSwitchStatus);
            //发送命令
            AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(remindSetting);

            //保存RemindData对象的副本，此处的副本对象为 sendRemindData，是为了在 onSuccess方法中做操作
            sendRemindData = copyRemindData(remindData);
        }
    }

    /**
     * The shared device list is cleared before the query is sent, so the success handler reads
     * only what this query brings back.
     */
    private void getRemindDatas() {
        if (AppUtil.checkBluetooth(this)) {
            showBigLoadingProgress(getString(R.string.remind_syncting));
            RemindSetting remindSetting = new RemindSetting(iResultCallback, 0, 0L, 0);
            if (GlobalDataManager.getInstance().getRemindDatas() != null) {
                GlobalDataManager.getInstance().getRemindDatas().clear();
            }
            AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(remindSetting);
        }
    }

    /**
     * Sends the phone's current local time; this is the first command of the sync chain and its
     * success triggers the reminder query.
     */
    private void setDateTime() {
        showBigLoadingProgress(getString(R.string.remind_syncting));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        AppLogger.d(TAG, "设置设备的时间=" + DateUtil.dateToSec(calendar.getTime()) + "");
        // Calendar months are zero-based, so 1 is added: March yields 2 and is sent as 3.
        // HOUR_OF_DAY gives the 24-hour value.
        DateTime dateTime = new DateTime(iResultCallback, 7, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));

        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(dateTime);
    }

    /**
     * Redraws from the database alone. With one or more rows it reloads the list, builds the
     * adapter once and later passes the list in through its setter, hides the delete buttons and
     * resets tvEdit to the edit label, so any reload leaves edit mode.
     */
    private void showLocalDBdata() {
        int count = RemindDataModel.getAllCount();
        if (count > 0) {
            mRemindNotesDataList.clear();
            mRemindNotesDataList.addAll(RemindDataModel.findAllRemindDatas());
            if (mRemindNotesAdapter == null) {
                mRemindNotesAdapter = new RemindNotesAdapter(this, mRemindNotesDataList, delItemClick,
                        itemToggleButtonClick, false);
                mRemindNotesAdapter.setRemindNotesAdapterDelButton(false);
                lvRemindNotes.setAdapter(mRemindNotesAdapter);
            } else {
                mRemindNotesAdapter.setRemindNotesAdapterDelButton(false);
                mRemindNotesAdapter.setRemindNotesDataList(mRemindNotesDataList);
            }
            llNoRemindNotes.setVisibility(View.GONE);
            lvRemindNotes.setVisibility(View.VISIBLE);

            llReminds.setVisibility(View.VISIBLE);
            tvEdit.setVisibility(View.VISIBLE);
            tvEdit.setText(getString(R.string.edit));
        } else {
            // With zero rows the empty view is shown and the list section and edit button are
            // hidden; the list and adapter keep their old contents.
            llNoRemindNotes.setVisibility(View.VISIBLE);
            llReminds.setVisibility(View.GONE);
            tvEdit.setVisibility(View.GONE);
        }
    }

    /**
     * Removes repeats while keeping the first occurrence of each, using contains, so what counts
     * as equal is RemindData's equals. For [A, B, A] it returns [A, B]; a null or empty input is
     * returned as it is.
     */
    private LinkedList<RemindData> adjustRemindDatas(LinkedList<RemindData> linkedList) {
        LinkedList<RemindData> temps = null;
        if (linkedList != null && linkedList.size() != 0) {
            temps = new LinkedList<>();
            for (int i = 0; i < linkedList.size(); i++) {
                if (!temps.contains(linkedList.get(i))) {
                    temps.add(linkedList.get(i));
                    HTagUtils.d("第" + (i + 1) + "个提醒的周期是--> " + linkedList.get(i).remind_week);
                }
            }
        } else {
            temps = linkedList;
        }
        return temps;
    }

    /**
     * 命令结果回调
     */
    BaseCommand.CommandResultCallback iResultCallback = new BaseCommand.CommandResultCallback() {

        @Override
        public void onSuccess(BaseCommand baseCommand) {
            //第一件事就是同步时间
            if (baseCommand instanceof DateTime) {
                HTagUtils.d("设置时间完毕，准备获取提醒数据列表");
                //同步
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getRemindDatas();
                    }
                }, 300);

            } else if (baseCommand instanceof RemindSetting) {
                dismissLoadingDialog();
                // For a toggle, sendRemindData already holds the new switch, so saving it records
                // the state the band accepted.
                if (((RemindSetting) baseCommand).getOpeartion() == 0x01) {
                    //保存进数据库中，开关状态已经在参数里面设置过了
                    RemindDataModel.saveOrUpdate(sendRemindData);
                    sendRemindData = null;
                    showToast(getString(R.string.setting_success));
                } else if (((RemindSetting) baseCommand).getOpeartion() == 0x02) {
                    //删除数据库中的与手环的提醒数据相对应的提醒
                    List<RemindDataModel> remindDataModels = RemindDataModel.findRemindDataModel(sendRemindData);
                    for (RemindDataModel remindDataModel : remindDataModels) {
                        remindDataModel.delete();
                    }
                    sendRemindData = null;
                    showToast(getString(R.string.setting_success));
                }
                //如果是查询提醒的回调，要清空原来的数据库，保存命令过来的数据
                if (baseCommand.getAction() == CommandConstant.ACTION_CHECK) {
                    RemindDataModel.deleteAll();
                    RemindDataModel.saveAllRemindDataList(adjustRemindDatas(GlobalDataManager.getInstance().getRemindDatas()));
                }


                // Runs after every successful RemindSetting, so the screen always reflects the
                // database after a change or sync.
                showLocalDBdata();
            }
        }

        @Override
        public void onFail(BaseCommand baseCommand) {
            // A failed DateTime only closes the loading dialog, so the reminder query does not
            // follow.
            dismissLoadingDialog();
            if (baseCommand instanceof RemindSetting) {
                if (baseCommand.getAction() == CommandConstant.ACTION_CHECK) {
                    showToast(getString(R.string.remind_sync_failed));
                } else {
                    if (((RemindSetting) baseCommand).getOpeartion() == 0x01) {
                        // The toggle was already flipped by the user's tap, so a failed switch
                        // command flips tbTemp back on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (tbTemp != null){
                                    tbTemp.setChecked(!tbTemp.isChecked());
                                }
                            }
                        });
                        showToast(getString(R.string.setting_failed));
                    } else if (((RemindSetting) baseCommand).getOpeartion() == 0x02) {
                        showToast(getString(R.string.setting_failed));
                    }
                }
            }
        }
    };

    /**
     * The row's tag holds its RemindData; its list index minus the first visible position gives
     * the child view, since getChildAt counts only visible rows: index 7 with row 5 first visible
     * gives child 2.
     */
    private View.OnClickListener delItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final RemindData remindData = (RemindData) v.getTag();
            int index = mRemindNotesDataList.indexOf(remindData);
            View mCurListItem = lvRemindNotes.getChildAt(index - lvRemindNotes.getFirstVisiblePosition());
            final Button btn_del = (Button) mCurListItem.findViewById(R.id.btn_del);
            ImageView arrow = (ImageView) mCurListItem.findViewById(R.id.imageview_next);
            // Tapping switches the row between showing its delete button and showing its arrow,
            // changing the icon to match.
            if (btn_del.isShown()) {
                ((ImageButton) v).setImageResource(R.mipmap.btn_del_on);
                btn_del.setVisibility(View.GONE);
                arrow.setVisibility(View.VISIBLE);
            } else {
                ((ImageButton) v).setImageResource(R.mipmap.btn_del_on_pressed);
                btn_del.setVisibility(View.VISIBLE);
                arrow.setVisibility(View.GONE);
                // Set again each time the button appears, capturing this row's reminder;
                // confirming the dialog sends the delete command.
                btn_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtil.checkBluetooth(RemindListActivity.this)) {
                            showDialogTip(getString(R.string.sync_to_device), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dimissDialog();
                                    deleteRemind(remindData);
                                }
                            });
                        }
                    }
                });
            }
        }
    };

    /**
     * The last switch the user tapped, kept so the failure and cancel paths can undo its visual
     * flip.
     */
    private ToggleButton tbTemp = null; //用于操作提醒开关的临时值
    private View.OnClickListener itemToggleButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tbTemp = (ToggleButton) v;
            showCloseOpenRemindDialog((ToggleButton) v);

        }
    };

    /**
     * Created with the activity, so it posts to the main thread's looper.
     */
    private Handler mHandler = new Handler();

    /**
     * Counts onResume calls; the first is skipped because the sync chain started in onCreate
     * already queries the band.
     */
    private int resumeTime = 0; //进入页面的时候不是第一次才向手环发送

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime++;
        // Later resumes, such as returning from the editor, query the band again, but only when a
        // device is bound.
        if (AppUtil.checkBluetooth(this) && AppUtil.haveBindDevice() && resumeTime > 1) {
            HTagUtils.w("准备查询设备端的提醒数据");
            //查询
            getRemindDatas();
        }
    }

    @Override
    protected void onPause() {
        // Stops the manager's command runnable before the activity pauses.
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).killCommandRunnable();
        super.onPause();
    }


    /**
     * The tv_edit branch flips the label between edit and save and shows or hides the adapter's
     * delete buttons to match.
     */
    @OnClick({R.id.tv_edit, R.id.btn_addReminder})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_edit:
                String txt = tvEdit.getText().toString();
                if (txt.equals(getString(R.string.edit))) {
                    tvEdit.setText(getString(R.string.save));
                    mRemindNotesAdapter.setRemindNotesAdapterDelButton(true);
                    mRemindNotesAdapter.notifyDataSetChanged();
                } else if (txt.equals(getString(R.string.save))) {
                    tvEdit.setText(getString(R.string.edit));
                    mRemindNotesAdapter.setRemindNotesAdapterDelButton(false);
                    mRemindNotesAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.btn_addReminder:
                //添加提醒
                if (AppUtil.checkBluetooth(this)) {
                    //提醒数量小于10个的话，可以添加
                    if (RemindDataModel.getAllCount() < 10) {
                        startActivity(NewEditRemindActivity.class);
                    } else {
                        showToast(getString(R.string.remind_num_over));
                    }
                }
                break;
        }
    }

    @OnClick(R.id.rl_main_bar_back)
    public void onClick() {
        onBackPressed();
    }

    /**
     * The toggle has already changed when this runs. Without Bluetooth it is flipped back at once;
     * confirming sends its current checked state as the new switch, and cancelling flips it back
     * through tbTemp, which the click handler set to this same button.
     */
    private void showCloseOpenRemindDialog(final ToggleButton toggleButton) {
        if (!AppUtil.checkBluetooth(this)) {
            tbTemp.setChecked(!tbTemp.isChecked());
            return;
        }
        showDialogTip(getString(R.string.sync_to_device), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dimissDialog();
                RemindData remindData = (RemindData) toggleButton.getTag();
                byte nowSwitch = 0x00;
                if (toggleButton.isChecked()) {
                    nowSwitch = 0x01;
                }
                procCloseOpenRemind(remindData, nowSwitch);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dimissDialog();
                if (tbTemp != null) {
                    tbTemp.setChecked(!tbTemp.isChecked());
                }

            }
        });
    }

    /**
     * Runs on the UI thread, where runOnUiThread executes at once, so the old dialog is dismissed
     * and nulled before the new one is stored.
     */
    private void showDialogTip(final String tip, final View.OnClickListener pOnClickListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dimissDialog();
                dialog = DialogWhiteUtil.createDialogCancleAndPositive(RemindListActivity.this, tip, pOnClickListener);
                dialog.show();
            }
        });
    }

    /**
     * Posts to the UI thread so it can be called from command callbacks; calling it with no dialog
     * shown does nothing.
     */
    private void dimissDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
    }

    /**
     * Same as the two-argument form but also passes a listener for the cancel button, used to
     * revert the switch.
     */
    private void showDialogTip(final String tip, final View.OnClickListener pOnClickListener, final View.OnClickListener nlistener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dimissDialog();
                dialog = DialogWhiteUtil.createDialogCancleAndPositive(RemindListActivity.this, tip, pOnClickListener, nlistener);
                dialog.show();
            }
        });
    }
}
