/*
 * Joins a CoordinatorLayout root, the nested PcLayoutBinding for its main content and a
 * LinearLayout footer. One object then reaches both the outer layout and every view of the inner
 * one.
 */
package com.lansano.otpublishers.headless.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.viewbinding.ViewBinding;

import androidx.annotation.NonNull;

public final class NestedCoordinatorBinding implements ViewBinding {
    @NonNull
    public final CoordinatorLayout rootView;

    /**
     * Nested binding with a footerLayout of its own. That field is a RelativeLayout, separate from
     * this class's LinearLayout footerLayout.
     */
    @NonNull
    public final PcLayoutBinding contentLayout;

    @NonNull
    public final LinearLayout footerLayout;

    public NestedCoordinatorBinding(@NonNull CoordinatorLayout rootView,
                                    @NonNull PcLayoutBinding contentLayout,
                                    @NonNull LinearLayout footerLayout) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.footerLayout = footerLayout;
    }


    @NonNull
    @Override
    public final View getRoot() {
        return rootView;
    }
}
