/*
 * Binds views of the MyInfoActivity layout into fields of the target activity and sends clicks on
 * four of them to the target's single onViewClicked method. The constructor looks up each view
 * under the source view and assigns it to the target. For clickable views it also keeps a
 * reference here so unbind can detach the listener later. unbind clears everything and may run
 * only once, since a second call finds target already null and throws.
 */
package ixnozo.org.evaluationsystem.plapp.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ixnozo.org.evaluationsystem.plapp.R;

public class MyInfoActivity_ViewBinding<T extends MyInfoActivity> implements Unbinder {
  /**
   * Non-null only while the bindings are live; unbind sets it to null last.
   */
  protected T target;

  /**
   * Held only so unbind can remove the click listener from this view.
   */
  private View llLeftLayoutView;

  private View tvRecordView;

  private View tvChangePwdView;

  private View tvLogoutView;

  @UiThread
  public MyInfoActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails, naming the field in the description string, if the id is absent
    // under source, so every id here must exist in the layout.
    view = Utils.findRequiredView(source, R.id.ll_leftLayout, "field 'llLeftLayout' and method 'onViewClicked'");
    target.llLeftLayout = Utils.castView(view, R.id.ll_leftLayout, "field 'llLeftLayout'", LinearLayout.class);
    llLeftLayoutView = view;
    // The same onViewClicked handler receives clicks from all four views, so it must tell them
    // apart by the view passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views with no click handling are cast straight into the target and not kept here, since
    // unbind has no listener to remove from them.
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_record, "field 'tvRecord' and method 'onViewClicked'");
    target.tvRecord = Utils.castView(view, R.id.tv_record, "field 'tvRecord'", TextView.class);
    tvRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_changePwd, "field 'tvChangePwd' and method 'onViewClicked'");
    target.tvChangePwd = Utils.castView(view, R.id.tv_changePwd, "field 'tvChangePwd'", TextView.class);
    tvChangePwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_logout, "field 'tvLogout' and method 'onViewClicked'");
    target.tvLogout = Utils.castView(view, R.id.tv_logout, "field 'tvLogout'", TextView.class);
    tvLogoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call to unbind ends here, because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.llLeftLayout = null;
    target.ivAvatar = null;
    target.tvName = null;
    target.tvRecord = null;
    target.tvChangePwd = null;
    target.tvLogout = null;

    // Removing the listeners drops the anonymous objects that capture target, so the views no
    // longer reach the activity through them.
    llLeftLayoutView.setOnClickListener(null);
    llLeftLayoutView = null;
    tvRecordView.setOnClickListener(null);
    tvRecordView = null;
    tvChangePwdView.setOnClickListener(null);
    tvChangePwdView = null;
    tvLogoutView.setOnClickListener(null);
    tvLogoutView = null;

    this.target = null;
  }
}
