package com.lansano.otpublishers.headless.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import Y1.b_2;

import h.N_2;

/**
 * Coordinator root that nests a full PcLayoutBinding and adds a separate footer row of its own.
 */
public final class NestedCoordinatorBinding implements b_2 {
    @N_2
    public final CoordinatorLayout rootView;

    @N_2
    public final PcLayoutBinding contentLayout;

    /**
     * This footer is a LinearLayout and is distinct from contentLayout.footerLayout, which is a
     * RelativeLayout.
     */
    @N_2
    public final LinearLayout footerLayout;

    public NestedCoordinatorBinding(@N_2 CoordinatorLayout rootView,
                                    @N_2 PcLayoutBinding contentLayout,
                                    @N_2 LinearLayout footerLayout) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.footerLayout = footerLayout;
    }


    @N_2
    @Override
    public final View b() {
        return rootView;
    }
}
