/*
 * Binds HelpActivity's three labels from the inflated view when constructed, and clears them on
 * unbind; a second unbind throws because target is already null.
 */
package cn.selnorex.l11.activity.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.selnorex.l11.R;

public class HelpActivity_ViewBinding<T extends HelpActivity> implements Unbinder {
  protected T target;

  @UiThread
  public HelpActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup is required, so a missing view or a wrong view type fails here at bind time
    // rather than later on use.
    target.tv_appversion = Utils.findRequiredViewAsType(source, R.id.tv_appversion, "field 'tv_appversion'", TextView.class);
    target.tv_dn = Utils.findRequiredViewAsType(source, R.id.tv_dn, "field 'tv_dn'", TextView.class);
    target.tv_firwareversion = Utils.findRequiredViewAsType(source, R.id.tv_firwareversion, "field 'tv_firwareversion'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_appversion = null;
    target.tv_dn = null;
    target.tv_firwareversion = null;

    this.target = null;
  }
}
