package com.lansano.otpublishers.headless.databinding;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import Y1.b_2;

import h.N_2;

/**
 * Coordinator root holding a nested CardListBinding as its content.
 */
public final class CoordinatorListBinding implements b_2 {

    @N_2
    public final CoordinatorLayout rootView;
    @N_2
    public final CardListBinding contentLayout;

    public CoordinatorListBinding(@N_2 CoordinatorLayout rootView,
                                  @N_2 CardListBinding contentLayout) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
    }

    /**
     * Returns the coordinator root. The nested card list is reached through contentLayout.
     */
    @N_2
    @Override
    public final View b() {
        return rootView;
    }
}
