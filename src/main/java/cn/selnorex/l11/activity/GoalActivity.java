/*
 * Shows and edits five daily goals (steps, active minutes, distance, calories, sleep) and keeps
 * them in step with a bound Bluetooth band and with the local copy in GoalConfig. On resume the
 * stored goals are drawn first, and then a GoalsSetting read command is sent when Bluetooth checks
 * pass and a device is bound; its callback copies the band's values into GoalConfig and redraws.
 * Tapping a row opens a wheel of preset values built once in initData. Choosing a value updates
 * the row text, and after the user confirms, procSetGoals sends a single-goal GoalsSetting. The
 * shared iResultCallback handles both reads and writes, telling them apart by the command action.
 */
package cn.selnorex.l11.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.l11.R;
import cn.selnorex.l11.activity.base.BaseActivity;
import cn.selnorex.l11.app.GlobalApp;
import cn.selnorex.l11.config.AppConfig;
import cn.selnorex.l11.config.GoalConfig;
import cn.selnorex.l11.config.bean.LocalUserGoal;
import cn.selnorex.l11.constant.AppUtil;
import cn.selnorex.l11.utils.SelectWheelPopupWindow2;
import cn.selnorex.l11.utils.viewUtil.DialogWhiteUtil;

import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.manage.GlobalVarManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.protocol.command.setting.GoalsSetting;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

public class GoalActivity extends BaseActivity {
  @BindView(R.id.main) LinearLayout main;
  @BindView(R.id.tv_step) TextView tvStep;
  @BindView(R.id.tv_active_minutes) TextView tvActiveMinutes;
  @BindView(R.id.tv_distance) TextView tvDistance;
  @BindView(R.id.tv_calories) TextView tvCalories;
  @BindView(R.id.tv_sleep) TextView tvSleep;
  /**
   * Gaps between adjacent wheel entries; getCurrentItemIndex divides by the same values to map a
   * shown goal back to its wheel index.
   */
  private static final int ACTIVE_TIME_UNIT = 30;// 30分钟，时间单位
  private static final int STEP_UNIT = 1000;// 步数单位
  private static final int CALORIES_UNIT = 50;// 卡路里，卡路里单位
  /**
   * Goal type codes passed from the row click through showWheelDialog, saveGoal and procSetGoals;
   * they only choose a branch and are not themselves sent to the band.
   */
  private static final int TYPE_STEP = 0x01;// 步数
  private static final int TYPE_ACTIVE_TIME = 0x02;// 活动时长
  private static final int TYPE_DISTANCE = 0x03;// 运动距离
  private static final int TYPE_CALORIES = 0x04;// 卡路里
  private static final int TYPE_SLEEP = 0x05;// 睡眠时长
  /**
   * Wheel entries as decimal strings, filled by initData and parsed back to ints by saveGoal.
   */
  private String[] arrStep;// 步数
  private String[] arrMinutes;// 分钟数组
  private String[] arrDistance;// 公里数组
  private String[] arrCalories;// 卡路里
  private String[] arrSleep;// 睡眠
  private SelectWheelPopupWindow2 wheelWindow;
  /**
   * Wheel position shared between the scroll listener, which updates it when scrolling stops, and
   * the Done button, which passes it to saveGoal.
   */
  private int mCurrentItemIndex;// 记录中间值的下标
  private Dialog dialog;
  /**
   * The chosen value is kept in a field so the confirm listener created in saveGoal can read it
   * later, when the user accepts the sync prompt.
   */
  private int goalValue = 0;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_goal);
    setTitle(getString(R.string.title_goal));
    initData();
  }

  /**
   * Each array is an arithmetic series whose first value equals its gap, so value = (index + 1) ×
   * gap for steps, minutes and calories and index + 1 for distance and sleep: steps 1000..100000,
   * distance 1..500, minutes 30..1020, calories 50..5000, sleep 1..24.
   */
  private void initData() {
    // 步数
    arrStep = new String[100];
    int step = 1000;
    for (int i = 0; i < arrStep.length; i++) {
      arrStep[i] = (i * STEP_UNIT + step) + "";
    }
    // 运动距离
    arrDistance = new String[500];
    int distance = 1;
    for (int i = 0; i < arrDistance.length; i++) {
      arrDistance[i] = (distance + i) + "";
    }
    // 活动时长
    arrMinutes = new String[34];
    int minutes = 30;
    for (int i = 0; i < arrMinutes.length; i++) {
      arrMinutes[i] = (i * ACTIVE_TIME_UNIT + minutes) + "";
    }

    // 卡路里
    arrCalories = new String[100];
    int calories = 50;
    for (int i = 0; i < arrCalories.length; i++) {
      arrCalories[i] = (i * CALORIES_UNIT + calories) + "";
    }
    // 睡眠
    arrSleep = new String[24];
    int sleep = 1;
    for (int i = 0; i < arrSleep.length; i++) {
      arrSleep[i] = (sleep + i) + "";
    }
  }

  /**
   * Shows the stored goals. A stored 0 for steps, distance, calories or sleep is replaced on
   * screen by 7000, 5, 350 or 8, while active minutes is shown as stored.
   */
  private void readLocalGoal() {
    LocalUserGoal userGoal = GoalConfig.getLocalUserGoal();
    tvStep.setText(userGoal.getGoals_step() + "");// 步
    tvActiveMinutes.setText(userGoal.getGoals_activeMinutes() + "");// 分钟
    tvDistance.setText(userGoal.getGoals_distance() + "");// km
    tvCalories.setText(userGoal.getGoals_calories() + "");// 卡路里
    tvSleep.setText(userGoal.getGoals_sleep() + "");// 小时

    if (userGoal.getGoals_step() == 0) {
      tvStep.setText("7000");
    }
    if (userGoal.getGoals_distance() == 0) {
      tvDistance.setText("5");
    }
    if (userGoal.getGoals_calories() == 0) {
      tvCalories.setText("350");
    }
    if (userGoal.getGoals_sleep() == 0) {
      tvSleep.setText("8");
    }
  }

  @Override public void onResume() {
    super.onResume();
    // Local values are drawn before any device sync, so the rows already hold numbers when
    // getCurrentItemIndex or saveNowDataToLocal parse them.
    readLocalGoal();
    if (AppUtil.checkBluetooth(this)) {// 检查蓝牙支持情况
      if (AppUtil.haveBindDevice()) {// 检查手环是否已绑定设备
        procGetGoals();
      }
    }
  }

  /**
   * 获取手环的目标.
   */
  private void procGetGoals() {
    BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);

    // Stops with a toast when the device has no Bluetooth adapter or the adapter is off; otherwise
    // it shows a sync progress that the callback dismisses on both success and failure.
    if (bluetoothManager.getAdapter() == null) {
      this.showToast(getString(R.string.error_bluetooth_not_supported));
      return;
    }

    if (!bluetoothManager.getAdapter().isEnabled()) {
      this.showToast(getString(R.string.turn_on_bluetooth_tips));
      return;
    }

    this.showBigLoadingProgress(getString(R.string.syncting));
    // The manager's pending command deque is cleared before the read command is sent; procSetGoals
    // follows the same order.
    AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).clearCommandBlockingDeque();
    AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(new GoalsSetting(iResultCallback));
  }

  /**
   * 结果回调.
   */
  BaseCommand.CommandResultCallback iResultCallback = new BaseCommand.CommandResultCallback() {
    // On a read, the band's goals are taken from GlobalVarManager, written to GoalConfig and
    // redrawn. On a write, the values already shown in the rows, which saveGoal set, are saved
    // locally and redrawn. Both paths then pass message 1004 to sendMessage.
    @Override public void onSuccess(final BaseCommand baseCommand) {
      GoalActivity.this.dismissLoadingDialog();
      if (baseCommand.getAction() == CommandConstant.ACTION_CHECK) {// 检查
        LocalUserGoal userGoal = new LocalUserGoal();
        userGoal.setGoals_step(GlobalVarManager.getInstance().getStepGoalsValue());
        userGoal.setGoals_activeMinutes(GlobalVarManager.getInstance().getActiveTimeGoalsValue());
        userGoal.setGoals_distance(GlobalVarManager.getInstance().getDistanceGoalsValue());
        userGoal.setGoals_calories(GlobalVarManager.getInstance().getCalorieGoalsValue());
        userGoal.setGoals_sleep(GlobalVarManager.getInstance().getSleepGoalsValue());
        GoalConfig.setLocalUserGoal(userGoal);
        readLocalGoal();
      } else if (baseCommand.getAction() == CommandConstant.ACTION_SET) {// 设置
        saveNowDataToLocal();
        GoalActivity.this.showToast(GoalActivity.this.getString(R.string.setting_success));
        readLocalGoal();
      }
      GoalActivity.this.sendMessage(1004);
    }

    // Nothing is saved on failure; after a failed write the edited row keeps its new text until
    // the next readLocalGoal, for example on resume, redraws the stored value.
    @Override public void onFail(final BaseCommand baseCommand) {
      GoalActivity.this.dismissLoadingDialog();

      if (baseCommand.getAction() == CommandConstant.ACTION_CHECK) {// 检查
        GoalActivity.this.showToast(GoalActivity.this.getString(R.string.failed));
      } else if (baseCommand.getAction() == CommandConstant.ACTION_SET) {// 设置
        GoalActivity.this.showToast(GoalActivity.this.getString(R.string.setting_failed));
      }
    }
  };

  /**
   * Parses all five row texts with Integer.parseInt and saves them together as one LocalUserGoal,
   * so a change to one row also stores the current text of the other four.
   */
  private void saveNowDataToLocal() {
    int step = Integer.parseInt(tvStep.getText().toString().trim());
    int activeTime = Integer.parseInt(tvActiveMinutes.getText().toString().trim());
    int distance = Integer.parseInt(tvDistance.getText().toString().trim());
    int calories = Integer.parseInt(tvCalories.getText().toString().trim());
    int sleep = Integer.parseInt(tvSleep.getText().toString().trim());
    LocalUserGoal userGoal = new LocalUserGoal();
    userGoal.setGoals_step(step);
    userGoal.setGoals_activeMinutes(activeTime);
    userGoal.setGoals_distance(distance);
    userGoal.setGoals_calories(calories);
    userGoal.setGoals_sleep(sleep);
    GoalConfig.setLocalUserGoal(userGoal);
  }

  @OnClick({ R.id.rl_step, R.id.rl_active_minutes, R.id.rl_distance, R.id.rl_calories, R.id.rl_sleep })
  public void onClick(View view) {

    switch (view.getId()) {
      case R.id.rl_step:
        showWheelDialog(TYPE_STEP);
        break;
      case R.id.rl_active_minutes:
        showWheelDialog(TYPE_ACTIVE_TIME);
        break;
      case R.id.rl_distance:
        showWheelDialog(TYPE_DISTANCE);
        break;
      case R.id.rl_calories:
        showWheelDialog(TYPE_CALORIES);
        break;
      case R.id.rl_sleep:
        showWheelDialog(TYPE_SLEEP);
        break;
    }
  }

  /**
   * Any open wheel is dismissed and dropped first, so each tap builds a fresh window with the
   * chosen type's array and its start index; the Done listener captures type for saveGoal.
   */
  private void showWheelDialog(final int type) {
    String[] showItems = getShowItems(type);
    mCurrentItemIndex = getCurrentItemIndex(type);
    if (null != wheelWindow) {
      wheelWindow.dismiss();
      wheelWindow = null;
    }
    if (wheelWindow == null) {
      wheelWindow = new SelectWheelPopupWindow2(GoalActivity.this, showItems, 8, mCurrentItemIndex,
          new OnWheelScrollListener() {
            @Override public void onScrollingStarted(WheelView wheel) {

            }

            @Override public void onScrollingFinished(WheelView wheel) {
              mCurrentItemIndex = wheel.getCurrentItem();
            }
          }, null, new View.OnClickListener() {
        @Override public void onClick(View arg0) {
          switch (arg0.getId()) {
            case R.id.WheelCancle:// 取消
              // Cancel only moves the wheel and closes it; no row or stored goal changes.
              wheelWindow.setWheelCurrentItem(mCurrentItemIndex);
              wheelWindow.dismiss();
              break;
            case R.id.WheelDone:// 完成
              // Done passes the index last reported by the scroll listener, or the start index
              // from getCurrentItemIndex if the wheel was not scrolled.
              saveGoal(type, mCurrentItemIndex);
              wheelWindow.dismiss();
              break;
          }
        }
      });
    }
    wheelWindow.showAtLocation(main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
  }

  /**
   * Does nothing unless AppUtil.checkBluetooth passes. Otherwise the row text is updated at once
   * from the chosen index (for example, steps index 6 gives 7000), and a confirm dialog asks
   * whether to sync. The band is written only if the user confirms and an enabled adapter is
   * present.
   */
  private void saveGoal(final int type, int currentItemIndex) {
    if (AppUtil.checkBluetooth(this)) {// 检查蓝牙支持情况
      goalValue = 0;
      switch (type) {
        case TYPE_STEP:
          goalValue = Integer.parseInt(arrStep[currentItemIndex]);
          tvStep.setText(goalValue + "");
          break;
        case TYPE_ACTIVE_TIME:
          goalValue = Integer.parseInt(arrMinutes[currentItemIndex]);
          tvActiveMinutes.setText(goalValue + "");
          break;
        case TYPE_DISTANCE:
          goalValue = Integer.parseInt(arrDistance[currentItemIndex]);
          tvDistance.setText(goalValue + "");
          break;
        case TYPE_CALORIES:
          goalValue = Integer.parseInt(arrCalories[currentItemIndex]);
          tvCalories.setText(goalValue + "");
          if (goalValue == 0) {
            tvCalories.setText("350");
          }
          break;
        case TYPE_SLEEP:
          goalValue = Integer.parseInt(arrSleep[currentItemIndex]);
          tvSleep.setText(goalValue + "");
          break;
      }
      showDialogTip(getString(R.string.sync_to_device), new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dimissDialog();
          // The adapter is checked again at confirm time, because its state can change while the
          // dialog is open.
          BluetoothManager bluetoothManager = (BluetoothManager) GoalActivity.this.getSystemService(Context.BLUETOOTH_SERVICE);
          BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
          if (mBluetoothAdapter == null) {
            GoalActivity.this.showToast(GoalActivity.this.getString(R.string.error_bluetooth_not_supported));
          } else if (!mBluetoothAdapter.isEnabled()) {
            GoalActivity.this.showToast(GoalActivity.this.getString(R.string.turn_on_bluetooth_tips));
          } else {
            procSetGoals(type, goalValue);
          }
        }
      });
    }
  }

  /**
   * Sends one GoalsSetting whose byte code depends on the goal type. Steps are sent divided by
   * 100, so 7000 goes out as 70.
   */
  private void procSetGoals(int type, int value) {
    this.showBigLoadingProgress(getString(R.string.syncting));
    AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).clearCommandBlockingDeque();

    GoalsSetting goalsSetting = null;
    switch (type) {
      case TYPE_STEP:
        goalsSetting = new GoalsSetting(iResultCallback, (byte) 0x00, value / 100, (byte) 0x00);
        break;
      case TYPE_ACTIVE_TIME:
        goalsSetting = new GoalsSetting(iResultCallback, (byte) 0x04, value, (byte) 0x00);
        break;
      case TYPE_DISTANCE:
        // When the local unit setting is 0, the distance is multiplied by 1.609344 and truncated
        // before sending, so 5 becomes 8 (from 8.04672). The row and the local copy keep the
        // unscaled number.
        int unit = AppConfig.getLocalUnit();
        if (unit == 0) {
          value = (int) (value * 1.609344);
        }
        goalsSetting = new GoalsSetting(iResultCallback, (byte) 0x02, value, (byte) 0x00);
        break;
      case TYPE_CALORIES:
        goalsSetting = new GoalsSetting(iResultCallback, (byte) 0x01, value, (byte) 0x00);
        break;
      case TYPE_SLEEP:
        goalsSetting = new GoalsSetting(iResultCallback, (byte) 0x03, value, (byte) 0x00);
        break;
    }

    AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(goalsSetting);
  }

  /**
   * Inverse of the initData series: index = value / gap - 1, clamped to 0..length-1. For example,
   * 350 calories gives 350/50 - 1 = 6, whose entry is "350". Values between entries round down, so
   * 7500 steps gives index 6 ("7000"), and a shown 0 clamps to index 0.
   */
  private int getCurrentItemIndex(int type) {
    int current_item_index = 0;
    switch (type) {
      case TYPE_STEP:// 步
        int goalStep = Integer.parseInt(tvStep.getText().toString().trim());
        current_item_index = goalStep / STEP_UNIT - 1;
        if (current_item_index <= 0) {
          current_item_index = 0;
        }
        if (current_item_index >= arrStep.length) {
          current_item_index = arrStep.length - 1;
        }
        break;
      case TYPE_ACTIVE_TIME:// 分钟
        int goalActive = Integer.parseInt(tvActiveMinutes.getText().toString().trim());
        current_item_index = goalActive / ACTIVE_TIME_UNIT - 1;
        if (current_item_index <= 0) {
          current_item_index = 0;
        }
        if (current_item_index >= arrMinutes.length) {
          current_item_index = arrMinutes.length - 1;
        }
        break;
      case TYPE_DISTANCE:// km
        int goalDis = Integer.parseInt(tvDistance.getText().toString().trim());
        current_item_index = goalDis - 1;
        if (current_item_index <= 0) {
          current_item_index = 0;
        }
        if (current_item_index >= arrDistance.length) {
          current_item_index = arrDistance.length - 1;
        }
        break;
      case TYPE_CALORIES:// 卡路里
        int goalCal = Integer.parseInt(tvCalories.getText().toString().trim());
        current_item_index = goalCal / CALORIES_UNIT - 1;
        if (current_item_index <= 0) {
          current_item_index = 0;
        }
        if (current_item_index >= arrCalories.length) {
          current_item_index = arrCalories.length - 1;
        }
        break;
      case TYPE_SLEEP:// 睡眠
        int goalSleep = Integer.parseInt(tvSleep.getText().toString().trim());
        current_item_index = goalSleep - 1;
        if (current_item_index <= 0) {
          current_item_index = 0;
        }
        if (current_item_index >= arrSleep.length) {
          current_item_index = arrSleep.length - 1;
        }
        break;
    }
    return current_item_index;
  }

  /**
   * Returns the array object itself, so the wheel shows the same strings that saveGoal later reads
   * by index; an unknown type gives null.
   */
  public String[] getShowItems(int type) {
    String[] showItems = null;
    switch (type) {
      case TYPE_STEP:// 显示步
        showItems = arrStep;
        break;
      case TYPE_ACTIVE_TIME:// 显示分钟
        showItems = arrMinutes;
        break;

      case TYPE_DISTANCE:// 米/公里
        showItems = arrDistance;

        break;

      case TYPE_CALORIES:// 卡路里
        showItems = arrCalories;
        break;

      case TYPE_SLEEP:// 睡眠
        showItems = arrSleep;
        break;
    }
    return showItems;
  }

  /**
   * Opens a cancel-and-confirm dialog kept in the shared field, replacing any open one; the
   * listener that saveGoal passes calls dimissDialog itself before syncing.
   */
  private void showDialogTip(String tip, View.OnClickListener onClickListener) {
    dimissDialog();
    dialog = DialogWhiteUtil.createDialogCancleAndPositive(this, tip, onClickListener);
    dialog.show();
  }

  /**
   * Null-safe, and repeated calls are harmless because the field is cleared after dismissing.
   */
  private void dimissDialog() {
    if (null != dialog) {
      dialog.dismiss();
      dialog = null;
    }
  }
}
