/*
 * Wires RunDetailActivity's annotated views and click methods by resource id, and undoes that
 * wiring in unbind. Each lookup requires the view to exist with the expected type. The back and
 * share buttons get debounced listeners that forward to the activity's handler methods. After
 * unbind, a second call throws.
 */
package com.lanratra.ibraceletplus.keepfit.sport;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanratra.ibraceletplus.keepfit.R;

public class RunDetailActivity_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run; a null value is what marks the bindings as cleared.
   */
  private RunDetailActivity target;

  /**
   * Holds the back button so unbind can remove its listener.
   */
  private View view2131296627;

  /**
   * Holds the share button for the same reason.
   */
  private View view2131296672;

  public RunDetailActivity_ViewBinding(RunDetailActivity target) {
    // Uses the window's decor view as the root, so any id in the activity's layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  public RunDetailActivity_ViewBinding(final RunDetailActivity target, View source) {
    this.target = target;

    View view;
    // Fields are assigned in declaration order. A missing view or wrong type throws, naming the
    // field in the message.
    target.tvCalor = Utils.findRequiredViewAsType(source, R.id.tvCalor, "field 'tvCalor'", TextView.class);
    target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tvDistance, "field 'tvDistance'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    target.tvPace = Utils.findRequiredViewAsType(source, R.id.tvPace, "field 'tvPace'", TextView.class);
    target.tvUnit = Utils.findRequiredViewAsType(source, R.id.tvUnit, "field 'tvUnit'", TextView.class);
    target.llCalorie = Utils.findRequiredViewAsType(source, R.id.llCalorie, "field 'llCalorie'", LinearLayout.class);
    target.llHeartrate = Utils.findRequiredViewAsType(source, R.id.llHeartrate, "field 'llHeartrate'", LinearLayout.class);
    target.tvHeartrate = Utils.findRequiredViewAsType(source, R.id.tvHeartrate, "field 'tvHeartrate'", TextView.class);
    target.tvHeartrateDesc = Utils.findRequiredViewAsType(source, R.id.tvHeartrateDesc, "field 'tvHeartrateDesc'", TextView.class);
    target.llStep = Utils.findRequiredViewAsType(source, R.id.llStep, "field 'llStep'", LinearLayout.class);
    target.tvStep = Utils.findRequiredViewAsType(source, R.id.tvStep, "field 'tvStep'", TextView.class);
    target.tvSportName = Utils.findRequiredViewAsType(source, R.id.tvSportName, "field 'tvSportName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'OnClickivBack'");
    view2131296627 = view;
    // The listener captures target, so it keeps the activity reachable until unbind clears it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickivBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivShare, "method 'OnClickivShare'");
    view2131296672 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickivShare();
      }
    });
  }

  @Override
  public void unbind() {
    RunDetailActivity target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so the guard already holds even while the rest
    // of unbind runs.
    this.target = null;

    target.tvCalor = null;
    target.tvDistance = null;
    target.tvTime = null;
    target.tvPace = null;
    target.tvUnit = null;
    target.llCalorie = null;
    target.llHeartrate = null;
    target.tvHeartrate = null;
    target.tvHeartrateDesc = null;
    target.llStep = null;
    target.tvStep = null;
    target.tvSportName = null;

    // Removes the listeners that capture the activity, then drops the views.
    view2131296627.setOnClickListener(null);
    view2131296627 = null;
    view2131296672.setOnClickListener(null);
    view2131296672 = null;
  }
}
