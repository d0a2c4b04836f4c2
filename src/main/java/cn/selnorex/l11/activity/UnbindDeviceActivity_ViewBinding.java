/*
 * Binds only a click listener: btn_unbind gets no target field, and its debounced clicks call
 * target.onClick() with no view argument. unbind removes that listener, clears target and throws
 * on a second call.
 */
package cn.selnorex.l11.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.selnorex.l11.R;

public class UnbindDeviceActivity_ViewBinding<T extends UnbindDeviceActivity> implements Unbinder {
	protected T target;
	private View btnUnbindView;

	@UiThread
	public UnbindDeviceActivity_ViewBinding(final T target, View source) {
		this.target = target;

		View view;
		view = Utils.findRequiredView(source, R.id.btn_unbind, "method 'onClick'");
		btnUnbindView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick();
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		// Reads the field directly; once target is null the bindings count as cleared.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		btnUnbindView.setOnClickListener(null);
		btnUnbindView = null;

		target = null;
	}
}
