/*
 * Fills the view fields of a RecordAdapter.ViewHolder from a row view by resource id, and clears
 * them again on unbind. The constructor does all the lookups at once, and unbind may run only once
 * per binding.
 */
package ixnozo.org.evaluationsystem.plapp.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ixnozo.org.evaluationsystem.plapp.R;

public class RecordAdapter$ViewHolder_ViewBinding<T extends RecordAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public RecordAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    target.ivImage = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'ivImage'", ImageView.class);
    target.tvIndicatorName = Utils.findRequiredViewAsType(source, R.id.tv_indicatorName, "field 'tvIndicatorName'", TextView.class);
    target.tvIndicator = Utils.findRequiredViewAsType(source, R.id.tv_indicator, "field 'tvIndicator'", TextView.class);
    target.tvStudentName = Utils.findRequiredViewAsType(source, R.id.tv_studentName, "field 'tvStudentName'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.llTeacherLayout = Utils.findRequiredViewAsType(source, R.id.ll_teacherLayout, "field 'llTeacherLayout'", LinearLayout.class);
    target.llLayout = Utils.findRequiredViewAsType(source, R.id.ll_layout, "field 'llLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvDate = null;
    target.ivImage = null;
    target.tvIndicatorName = null;
    target.tvIndicator = null;
    target.tvStudentName = null;
    target.tvTime = null;
    target.llTeacherLayout = null;
    target.llLayout = null;

    this.target = null;
  }
}
