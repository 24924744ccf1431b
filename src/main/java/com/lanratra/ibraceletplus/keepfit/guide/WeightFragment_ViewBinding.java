/*
 * Binds the fragment's weight number display and ruler from an inflated view into its fields, and
 * clears them again on unbind.
 */
package com.lanratra.ibraceletplus.keepfit.guide;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanratra.ibraceletplus.keepfit.R;

import yanzhikai.ruler.BooheeRuler;
import yanzhikai.ruler.KgNumberLayout;

public class WeightFragment_ViewBinding implements Unbinder {
  private WeightFragment target;

  public WeightFragment_ViewBinding(WeightFragment target, View source) {
    this.target = target;

    // The view lookup fails at bind time if either id is missing from the layout or its view has
    // another type.
    target.knlWeight = Utils.findRequiredViewAsType(source, R.id.knlWeight, "field 'knlWeight'", KgNumberLayout.class);
    target.brWeight = Utils.findRequiredViewAsType(source, R.id.brWeight, "field 'brWeight'", BooheeRuler.class);
  }

  @Override
  public void unbind() {
    WeightFragment target = this.target;
    // Because the target is nulled below, a second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.knlWeight = null;
    target.brWeight = null;
  }
}
