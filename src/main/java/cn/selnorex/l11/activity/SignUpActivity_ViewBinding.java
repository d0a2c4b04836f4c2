/*
 * Connects a SignUpActivity to its layout with Butterknife. The constructor fills eleven target
 * fields from source and sends clicks on the email tab, the mobile tab, the verify-code link and
 * the sign-up button to target.onClick, which picks the action by view id. Those four views are
 * also held privately so unbind can remove their listeners after it nulls the target fields.
 * unbind drops target last and throws if called again.
 */
package cn.selnorex.l11.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.selnorex.l11.R;

public class SignUpActivity_ViewBinding<T extends SignUpActivity> implements Unbinder {
	/**
	 * Non-null from construction until unbind; the null check in unbind relies on it.
	 */
	protected T target;
	private View tvSelectEmailView;
	private View tvSelectMobileView;
	private View tvGetVerifyView;
	private View btnSignupView;

	@UiThread
	public SignUpActivity_ViewBinding(final T target, View source) {
		this.target = target;

		View view;
		// Untyped lookup first, because the same View is cast into the field, kept for unbind and
		// given a listener; a missing id fails here with the quoted description.
		view = Utils.findRequiredView(source, R.id.tv_select_email, "field 'tvSelectEmail' and method 'onClick'");
		target.tvSelectEmail = Utils.castView(view, R.id.tv_select_email, "field 'tvSelectEmail'", TextView.class);
		tvSelectEmailView = view;
		// Repeat clicks that arrive before the previous one is dispatched are dropped, so a fast
		// double tap on a tab or the sign-up button reaches onClick once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		view = Utils.findRequiredView(source, R.id.tv_select_mobile, "field 'tvSelectMobile' and method 'onClick'");
		target.tvSelectMobile = Utils.castView(view, R.id.tv_select_mobile, "field 'tvSelectMobile'", TextView.class);
		tvSelectMobileView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		// Input fields and panels get no listener, so they only need the typed lookup here and a
		// null in unbind.
		target.etRegEmail = Utils.findRequiredViewAsType(source, R.id.et_reg_email, "field 'etRegEmail'", EditText.class);
		target.etRegEmailPassword = Utils.findRequiredViewAsType(source, R.id.et_reg_email_password, "field 'etRegEmailPassword'", EditText.class);
		target.llEmail = Utils.findRequiredViewAsType(source, R.id.ll_email, "field 'llEmail'", LinearLayout.class);
		target.etRegPhone = Utils.findRequiredViewAsType(source, R.id.et_reg_phone, "field 'etRegPhone'", EditText.class);
		target.etRegPhonePassword = Utils.findRequiredViewAsType(source, R.id.et_reg_phone_password, "field 'etRegPhonePassword'", EditText.class);
		view = Utils.findRequiredView(source, R.id.tv_get_verify, "field 'tvGetVerify' and method 'onClick'");
		target.tvGetVerify = Utils.castView(view, R.id.tv_get_verify, "field 'tvGetVerify'", TextView.class);
		tvGetVerifyView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		target.etRegVerify = Utils.findRequiredViewAsType(source, R.id.et_reg_verify, "field 'etRegVerify'", EditText.class);
		target.llPhone = Utils.findRequiredViewAsType(source, R.id.ll_phone, "field 'llPhone'", LinearLayout.class);
		view = Utils.findRequiredView(source, R.id.btn_signup, "field 'btnSignup' and method 'onClick'");
		target.btnSignup = Utils.castView(view, R.id.btn_signup, "field 'btnSignup'", Button.class);
		btnSignupView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		// A local copy is read once so the guard and the clears agree.
		T target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.tvSelectEmail = null;
		target.tvSelectMobile = null;
		target.etRegEmail = null;
		target.etRegEmailPassword = null;
		target.llEmail = null;
		target.etRegPhone = null;
		target.etRegPhonePassword = null;
		target.tvGetVerify = null;
		target.etRegVerify = null;
		target.llPhone = null;
		target.btnSignup = null;

		// Removing the listeners drops the anonymous classes that captured target, so the views no
		// longer reference the activity.
		tvSelectEmailView.setOnClickListener(null);
		tvSelectEmailView = null;
		tvSelectMobileView.setOnClickListener(null);
		tvSelectMobileView = null;
		tvGetVerifyView.setOnClickListener(null);
		tvGetVerifyView = null;
		btnSignupView.setOnClickListener(null);
		btnSignupView = null;

		this.target = null;
	}
}
