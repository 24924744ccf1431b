/*
 * Binds an EcgHistoryActivity's refresh layout and header fields to views inside a source view and
 * routes ivSync clicks to onClickivSync; unbind releases them all, once.
 */
package com.lanratra.ibraceletplus.keepfit.ecg;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanratra.ibraceletplus.keepfit.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

public class EcgHistoryActivity_ViewBinding<T extends EcgHistoryActivity> implements Unbinder {
    protected T target;
    /**
     * Kept so unbind can detach the ivSync click listener.
     */
    private View view2131296459;

    @UiThread
    public EcgHistoryActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.srlSync = Utils.findRequiredViewAsType(source, R.id.srlSync, "field 'srlSync'", SmartRefreshLayout.class);
        target.chProgress = Utils.findRequiredViewAsType(source, R.id.chProgress, "field 'chProgress'", ClassicsHeader.class);
        view2131296459 = Utils.findRequiredView(source, R.id.ivSync, "method 'onClickivSync'");
        // The debouncing listener suppresses rapid repeat clicks, so a double tap runs
        // onClickivSync once.
        view2131296459.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickivSync();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A null target means unbind already ran, so a second call fails.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        target.srlSync = null;
        target.chProgress = null;

        view2131296459.setOnClickListener(null);
        view2131296459 = null;

        // Cleared last so the check above catches any later call.
        this.target = null;
    }
}
