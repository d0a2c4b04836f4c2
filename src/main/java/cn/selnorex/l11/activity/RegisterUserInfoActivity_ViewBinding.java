/*
 * Wires a RegisterUserInfoActivity to its layout through Butterknife's Unbinder contract. The
 * constructor looks up every required view in source, stores each in the matching target field,
 * and routes clicks on six of them (the height and weight icons and rows, the birthday row and the
 * register button) to target.onClick. The views that get a listener are also kept in private
 * fields, so unbind can detach those listeners later. unbind reverses the work by nulling every
 * target field, clearing the listeners and finally dropping target, so it may run only once per
 * binding; a second call throws.
 */
package cn.selnorex.l11.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.selnorex.l11.R;
import cn.selnorex.l11.UI.checkbox.MutlRadioGroup;

public class RegisterUserInfoActivity_ViewBinding<T extends RegisterUserInfoActivity> implements Unbinder {
	/**
	 * Set once by the constructor and nulled by unbind; a null value is how unbind detects that
	 * the bindings were already cleared.
	 */
	protected T target;
	/**
	 * Kept apart from the target's fields so unbind can still reach each clickable view to remove
	 * its listener.
	 */
	private View ivInfoHeightView;
	private View rlHeightView;
	private View icInfoWeightView;
	private View rlWeightView;
	private View llBirthdayView;
	private View btnRegView;

	@UiThread
	public RegisterUserInfoActivity_ViewBinding(final T target, View source) {
		this.target = target;

		View view;
		// findRequiredViewAsType fails at bind time if the id is absent or the view is not of the
		// given class; the quoted text only names the field in that error.
		target.etRegUsername = Utils.findRequiredViewAsType(source, R.id.et_reg_username, "field 'etRegUsername'", EditText.class);
		target.mrpSex = Utils.findRequiredViewAsType(source, R.id.mrp_sex, "field 'mrpSex'", MutlRadioGroup.class);
		target.mrpUnit = Utils.findRequiredViewAsType(source, R.id.mrp_unit, "field 'mrpUnit'", MutlRadioGroup.class);
		target.tvHeight = Utils.findRequiredViewAsType(source, R.id.tv_height, "field 'tvHeight'", TextView.class);
		// Clickable views are fetched untyped first so the same View can be cast into the field,
		// remembered for unbind, and given a listener.
		view = Utils.findRequiredView(source, R.id.iv_info_height, "field 'ivInfoHeight' and method 'onClick'");
		target.ivInfoHeight = Utils.castView(view, R.id.iv_info_height, "field 'ivInfoHeight'", ImageView.class);
		ivInfoHeightView = view;
		// DebouncingOnClickListener drops clicks that arrive before the previous one has been
		// dispatched; every handler here passes the clicked view on, so target.onClick must tell
		// the six apart by id.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		view = Utils.findRequiredView(source, R.id.rl_height, "field 'rlHeight' and method 'onClick'");
		target.rlHeight = Utils.castView(view, R.id.rl_height, "field 'rlHeight'", RelativeLayout.class);
		rlHeightView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		target.tvWeight = Utils.findRequiredViewAsType(source, R.id.tv_weight, "field 'tvWeight'", TextView.class);
		view = Utils.findRequiredView(source, R.id.ic_info_weight, "field 'icInfoWeight' and method 'onClick'");
		target.icInfoWeight = Utils.castView(view, R.id.ic_info_weight, "field 'icInfoWeight'", ImageView.class);
		icInfoWeightView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		view = Utils.findRequiredView(source, R.id.rl_weight, "field 'rlWeight' and method 'onClick'");
		target.rlWeight = Utils.castView(view, R.id.rl_weight, "field 'rlWeight'", RelativeLayout.class);
		rlWeightView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		target.tvRegBirthday = Utils.findRequiredViewAsType(source, R.id.tv_reg_birthday, "field 'tvRegBirthday'", TextView.class);
		view = Utils.findRequiredView(source, R.id.ll_birthday, "field 'llBirthday' and method 'onClick'");
		target.llBirthday = Utils.castView(view, R.id.ll_birthday, "field 'llBirthday'", LinearLayout.class);
		llBirthdayView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_reg, "field 'btnReg' and method 'onClick'");
		target.btnReg = Utils.castView(view, R.id.btn_reg, "field 'btnReg'", Button.class);
		btnRegView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		// The radio buttons and rlMain are plain field bindings with no listener, so unbind only
		// nulls them.
		target.rbtnMale = Utils.findRequiredViewAsType(source, R.id.rbtn_male, "field 'rbtnMale'", RadioButton.class);
		target.rbtnFemale = Utils.findRequiredViewAsType(source, R.id.rbtn_female, "field 'rbtnFemale'", RadioButton.class);
		target.rbtnUnitUs = Utils.findRequiredViewAsType(source, R.id.rbtn_unit_us, "field 'rbtnUnitUs'", RadioButton.class);
		target.rbtnUnitMetric = Utils.findRequiredViewAsType(source, R.id.rbtn_unit_metric, "field 'rbtnUnitMetric'", RadioButton.class);
		target.rlMain = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'rlMain'", RelativeLayout.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		// Copied to a local so the guard and the field clears below all work on the same
		// reference.
		T target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.etRegUsername = null;
		target.mrpSex = null;
		target.mrpUnit = null;
		target.tvHeight = null;
		target.ivInfoHeight = null;
		target.rlHeight = null;
		target.tvWeight = null;
		target.icInfoWeight = null;
		target.rlWeight = null;
		target.tvRegBirthday = null;
		target.llBirthday = null;
		target.btnReg = null;
		target.rbtnMale = null;
		target.rbtnFemale = null;
		target.rbtnUnitUs = null;
		target.rbtnUnitMetric = null;
		target.rlMain = null;

		// Each anonymous listener captures target, so leaving it on the view would keep the
		// activity reachable from the view after unbinding.
		ivInfoHeightView.setOnClickListener(null);
		ivInfoHeightView = null;
		rlHeightView.setOnClickListener(null);
		rlHeightView = null;
		icInfoWeightView.setOnClickListener(null);
		icInfoWeightView = null;
		rlWeightView.setOnClickListener(null);
		rlWeightView = null;
		llBirthdayView.setOnClickListener(null);
		llBirthdayView = null;
		btnRegView.setOnClickListener(null);
		btnRegView = null;

		// Cleared last; any later unbind call now hits the guard and throws.
		this.target = null;
	}
}
