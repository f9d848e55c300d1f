package com.lansano.otpublishers.headless.databinding;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import Y1.b_2;

import h.N_2;

/**
 * Wraps a coordinator root around a nested SearchListBinding. The nested binding is held as a
 * whole binding, not as a single view.
 */
public final class CoordinatorBinding implements b_2 {
    @N_2
    public final CoordinatorLayout rootView;

    @N_2
    public final SearchListBinding contentLayout;

    @N_2
    public final CoordinatorLayout bottomSheet;

    public CoordinatorBinding(@N_2 CoordinatorLayout rootView,
                              @N_2 SearchListBinding contentLayout,
                              @N_2 CoordinatorLayout bottomSheet) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.bottomSheet = bottomSheet;
    }


    /**
     * Returns the outer coordinator, not the bottom sheet or the nested content.
     */
    @N_2
    @Override
    public final View b() {
        return rootView;
    }
}
