/*
 * Common base for the app's screens. onCreate registers the screen with AppManager and EventBus,
 * and onDestroy undoes both and closes the loading dialog, so subclasses must call through to
 * both. setContentView places each layout under a shared title bar before ButterKnife binds, so
 * subclass @BindView fields are usable only after that call. The dialog and toast helpers hop to
 * the UI thread, so network callbacks can call them directly.
 */
package cn.selnorex.l11.activity.base;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import butterknife.ButterKnife;
import cn.selnorex.l11.R;
import cn.selnorex.l11.app.AppManager;
import cn.selnorex.l11.constant.AppUtil;
import cn.selnorex.l11.eventbus.GlobalEvent;
import cn.selnorex.l11.eventbus.base.EventBusMessage;
import cn.selnorex.l11.utils.viewUtil.ToastUtil;

/**
 * 所有界面的基类: 公共标题栏、加载框、提示、EventBus 消息
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Holds the simple name of the runtime subclass, for example "UnbindDeviceActivity", not
     * "BaseActivity".
     */
    protected String TAG = getClass().getSimpleName();

    /**
     * 公共标题栏，自带标题栏的界面把它隐藏
     */
    protected View rlBar;
    /**
     * Null until setContentView runs, which is why setTitle checks it.
     */
    private TextView tvBaseTitle;
    /**
     * Created on the first show and reused after that; onDestroy dismisses it so it does not
     * outlive the screen.
     */
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        // EventBus rejects a subscriber with no @Subscribe method; onEventBusMessage gives every
        // subclass one.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        dismissLoadingDialog();
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    /**
     * 把界面布局放到公共标题栏下面，再绑定 ButterKnife
     */
    @Override
    public void setContentView(int layoutResID) {
        // The real content view is always base_activity; the subclass layout is inflated into
        // fl_base_content with attachToRoot true.
        super.setContentView(R.layout.base_activity);
        rlBar = findViewById(R.id.rlBar);
        tvBaseTitle = (TextView) findViewById(R.id.tv_base_title);
        findViewById(R.id.iv_base_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        FrameLayout content = (FrameLayout) findViewById(R.id.fl_base_content);
        getLayoutInflater().inflate(layoutResID, content, true);
        // Picks up any title set before this call, since tvBaseTitle did not exist then.
        tvBaseTitle.setText(getTitle());
        // Binding last means the views from both layouts already exist when ButterKnife looks them
        // up.
        ButterKnife.bind(this);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (tvBaseTitle != null) {
            tvBaseTitle.setText(title);
        }
    }

    /**
     * 显示加载框，任意线程可调用
     */
    public void showBigLoadingProgress(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted work may run after the screen has started finishing; showing a dialog
                // then would fail, so it is skipped.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (loadingDialog == null) {
                    loadingDialog = new Dialog(BaseActivity.this, R.style.CoreLoadingDialog);
                    loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    loadingDialog.setContentView(R.layout.base_loading_dialog);
                    loadingDialog.setCancelable(false);
                }
                TextView tvMsg = (TextView) loadingDialog.findViewById(R.id.tv_base_loading);
                tvMsg.setText(TextUtils.isEmpty(msg) ? "" : msg);
                // A null or empty message hides the text view, leaving the rest of the dialog
                // layout visible.
                tvMsg.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
                // A second call while the dialog is showing only updates the text. Overlapping
                // requests therefore share one dialog, and the first dismiss closes it for all of
                // them.
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        });
    }

    /**
     * 关闭加载框，没有显示时不做处理，任意线程可调用
     */
    public void dismissLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * 任意线程可调用
     */
    public void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(BaseActivity.this, msg);
            }
        });
    }

    public void startActivity(Class<?> cls) {
        startActivity(cls, null);
    }

    /**
     * bundle 作为 extras 传入
     */
    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * 是否绑定了设备，showTip 为 true 时未绑定提示
     */
    protected boolean checkBindDevice(boolean showTip) {
        boolean haveBind = AppUtil.haveBindDevice();
        if (!haveBind && showTip) {
            showToast(getString(R.string.no_bind_device));
        }
        return haveBind;
    }

    /**
     * 发送全局消息
     */
    public void sendMessage(int code) {
        // Posts a GlobalEvent with 1 and the code as its first two arguments and null for the
        // other two.
        EventBus.getDefault().post(new GlobalEvent(1, code, null, null));
    }

    /**
     * ASYNC mode delivers each event on an EventBus background thread. Overrides of
     * doEventBusMessageAsync must touch views only through the helpers above or runOnUiThread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventBusMessage(EventBusMessage msg) {
        doEventBusMessageAsync(msg);
    }

    /**
     * 在后台线程收到的 EventBus 消息，子类覆盖处理
     */
    public void doEventBusMessageAsync(EventBusMessage msg) {
    }
}
