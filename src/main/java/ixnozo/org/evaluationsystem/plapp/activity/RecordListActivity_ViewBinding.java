/*
 * Connects RecordListActivity's annotated fields to views found under a source view, and sends
 * clicks on the time and class layouts to its onViewClicked. The constructor looks up each
 * required view by id and casts it to the field's type. It keeps the two clickable views so that
 * unbind can detach their listeners. unbind nulls every bound field on the target and then drops
 * its own reference, so a second call throws IllegalStateException.
 */
package ixnozo.org.evaluationsystem.plapp.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ixnozo.org.evaluationsystem.plapp.R;
import ixnozo.org.evaluationsystem.plapp.view.PullUpDownListView;
import ixnozo.org.evaluationsystem.plapp.view.StrokeTextView;
import ixnozo.org.evaluationsystem.plapp.view.TitleView;

public class RecordListActivity_ViewBinding<T extends RecordListActivity> implements Unbinder {
  /**
   * Set in the constructor and cleared last in unbind; null means the bindings were already
   * released.
   */
  protected T target;

  /**
   * Kept only so unbind can remove this view's click listener.
   */
  private View rlTimeLayoutView;

  private View rlClassLayoutView;

  @UiThread
  public RecordListActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'titleView'", TitleView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    // One lookup serves both the field and the click listener; if the id is missing, the
    // description names both in the error.
    view = Utils.findRequiredView(source, R.id.rl_timeLayout, "field 'rlTimeLayout' and method 'onViewClicked'");
    target.rlTimeLayout = Utils.castView(view, R.id.rl_timeLayout, "field 'rlTimeLayout'", RelativeLayout.class);
    rlTimeLayoutView = view;
    // DebouncingOnClickListener filters rapid repeat clicks, so a quick double tap does not open
    // two popups.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvClass = Utils.findRequiredViewAsType(source, R.id.tv_class, "field 'tvClass'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_classLayout, "field 'rlClassLayout' and method 'onViewClicked'");
    target.rlClassLayout = Utils.castView(view, R.id.rl_classLayout, "field 'rlClassLayout'", RelativeLayout.class);
    rlClassLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.llFilterLayout = Utils.findRequiredViewAsType(source, R.id.ll_filterLayout, "field 'llFilterLayout'", LinearLayout.class);
    target.lvRecordList = Utils.findRequiredViewAsType(source, R.id.lv_recordList, "field 'lvRecordList'", PullUpDownListView.class);
    target.mTvMyScore = Utils.findRequiredViewAsType(source, R.id.tv_myScore, "field 'mTvMyScore'", StrokeTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Reads the target into a local first, so the null check and the clearing below use the same
    // reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleView = null;
    target.tvTime = null;
    target.rlTimeLayout = null;
    target.tvClass = null;
    target.rlClassLayout = null;
    target.llFilterLayout = null;
    target.lvRecordList = null;
    target.mTvMyScore = null;

    // Removing the listeners stops the views from keeping references to the anonymous listeners,
    // which capture the target.
    rlTimeLayoutView.setOnClickListener(null);
    rlTimeLayoutView = null;

    rlClassLayoutView.setOnClickListener(null);
    rlClassLayoutView = null;

    // Cleared last, so any later unbind call fails the check above.
    this.target = null;
  }
}
