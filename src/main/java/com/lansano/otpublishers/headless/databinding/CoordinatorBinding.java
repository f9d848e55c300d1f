/*
 * Pairs a CoordinatorLayout root with the nested SearchListBinding that holds its content and a
 * second CoordinatorLayout field named bottomSheet. The result is one object that reaches both
 * levels of views.
 */
package com.lansano.otpublishers.headless.databinding;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.viewbinding.ViewBinding;

import androidx.annotation.NonNull;

public final class CoordinatorBinding implements ViewBinding {
    @NonNull
    public final CoordinatorLayout rootView;

    /**
     * This field is a nested binding rather than a view: its own getRoot gives the content layout,
     * and its fields give that layout's children.
     */
    @NonNull
    public final SearchListBinding contentLayout;

    @NonNull
    public final CoordinatorLayout bottomSheet;

    public CoordinatorBinding(@NonNull CoordinatorLayout rootView,
                              @NonNull SearchListBinding contentLayout,
                              @NonNull CoordinatorLayout bottomSheet) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.bottomSheet = bottomSheet;
    }


    @NonNull
    @Override
    public final View getRoot() {
        return rootView;
    }
}
