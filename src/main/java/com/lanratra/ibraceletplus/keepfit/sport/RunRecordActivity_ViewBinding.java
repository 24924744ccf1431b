/*
 * Connects RunRecordActivity's view fields to the views in its layout and routes five views'
 * clicks to the activity's handler methods. Construction does all the binding in one pass. unbind
 * reverses it: it nulls the activity's fields and detaches every listener it set, and it can be
 * called only once.
 */
package com.lanratra.ibraceletplus.keepfit.sport;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanratra.ibraceletplus.keepfit.R;
import com.lanratra.ibraceletplus.keepfit.widget.SlideUnlockView;

/**
 * Binds RunRecordActivity's view fields and its five click handlers. unbind() undoes both.
 */
public class RunRecordActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, which is how a second unbind is detected.
   */
  private RunRecordActivity target;

  /**
   * Each viewNNN field keeps a view that got a click listener, so unbind can detach it later.
   */
  private View view2131296694;

  private View view2131296693;

  private View view2131296695;

  private View view2131296688;

  private View view2131296689;

  public RunRecordActivity_ViewBinding(RunRecordActivity target) {
    // Searches the window's decor view, so this must be called after the activity has set its
    // content view.
    this(target, target.getWindow().getDecorView());
  }

  public RunRecordActivity_ViewBinding(final RunRecordActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has the wrong type; the
    // quoted text names the field in the error message.
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tvDistance, "field 'tvDistance'", TextView.class);
    target.tvUnit = Utils.findRequiredViewAsType(source, R.id.tvUnit, "field 'tvUnit'", TextView.class);
    target.tvPace = Utils.findRequiredViewAsType(source, R.id.tvPace, "field 'tvPace'", TextView.class);
    target.tvCalor = Utils.findRequiredViewAsType(source, R.id.tvCalor, "field 'tvCalor'", TextView.class);
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tvLocation, "field 'tvLocation'", TextView.class);
    target.tvCountDown = Utils.findRequiredViewAsType(source, R.id.tvCountDown, "field 'tvCountDown'", TextView.class);
    // Views that also take a click handler are found first and cast afterwards, so the same
    // instance is stored in the field and given the listener.
    view = Utils.findRequiredView(source, R.id.bResume, "field 'bResume' and method 'OnClickbResume'");
    target.bResume = Utils.castView(view, R.id.bResume, "field 'bResume'", Button.class);
    view2131296694 = view;
    // The listener keeps a reference to target; this is why unbind has to detach it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickbResume();
      }
    });
    target.suvPause = Utils.findRequiredViewAsType(source, R.id.suvPause, "field 'suvPause'", SlideUnlockView.class);
    target.llCountDown = Utils.findRequiredViewAsType(source, R.id.llCountDown, "field 'llCountDown'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.bPause, "field 'bPause' and method 'OnClickbPause'");
    target.bPause = Utils.castView(view, R.id.bPause, "field 'bPause'", Button.class);
    view2131296693 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickbPause();
      }
    });
    view = Utils.findRequiredView(source, R.id.bStop, "field 'bStop' and method 'OnClickbStop'");
    target.bStop = Utils.castView(view, R.id.bStop, "field 'bStop'", Button.class);
    view2131296695 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickbStop();
      }
    });
    target.tvHeartrate = Utils.findRequiredViewAsType(source, R.id.tvHeartrate, "field 'tvHeartrate'", TextView.class);
    target.tvStep = Utils.findRequiredViewAsType(source, R.id.tvStep, "field 'tvStep'", TextView.class);
    target.llHeartrate = Utils.findRequiredViewAsType(source, R.id.llHeartrate, "field 'llHeartrate'", LinearLayout.class);
    target.llStep = Utils.findRequiredViewAsType(source, R.id.llStep, "field 'llStep'", LinearLayout.class);
    target.llCalorie = Utils.findRequiredViewAsType(source, R.id.llCalorie, "field 'llCalorie'", LinearLayout.class);
    target.tvLocationInit = Utils.findRequiredViewAsType(source, R.id.tvLocationInit, "field 'tvLocationInit'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivGps, "field 'ivGps' and method 'onIvGpsClick'");
    target.ivGps = Utils.castView(view, R.id.ivGps, "field 'ivGps'", ImageView.class);
    view2131296688 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // onIvGpsClick and OnClickivLocate receive the clicked view; the three button handlers
        // take no arguments.
        target.onIvGpsClick(p0);
      }
    });
    // ivLocate has no field in the activity, so only its listener is bound, and unbind clears only
    // the listener.
    view = Utils.findRequiredView(source, R.id.ivLocate, "method 'OnClickivLocate'");
    view2131296689 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickivLocate(p0);
      }
    });
  }

  @Override
  public void unbind() {
    RunRecordActivity target = this.target;
    // Calling unbind a second time throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so the binding stops referring to the activity whatever happens below.
    this.target = null;

    target.tvTime = null;
    target.tvDistance = null;
    target.tvUnit = null;
    target.tvPace = null;
    target.tvCalor = null;
    target.tvLocation = null;
    target.tvCountDown = null;
    target.bResume = null;
    target.suvPause = null;
    target.llCountDown = null;
    target.bPause = null;
    target.bStop = null;
    target.tvHeartrate = null;
    target.tvStep = null;
    target.llHeartrate = null;
    target.llStep = null;
    target.llCalorie = null;
    target.tvLocationInit = null;
    target.ivGps = null;

    // Detaching the listeners removes the last references from the views back to the activity.
    view2131296694.setOnClickListener(null);
    view2131296694 = null;
    view2131296693.setOnClickListener(null);
    view2131296693 = null;
    view2131296695.setOnClickListener(null);
    view2131296695 = null;
    view2131296688.setOnClickListener(null);
    view2131296688 = null;
    view2131296689.setOnClickListener(null);
    view2131296689 = null;
  }
}
