/*
 * Wraps a CoordinatorLayout root together with the CardListBinding of its content. Callers reach
 * the card views through contentLayout and the outer layout through getRoot.
 */
package com.lansano.otpublishers.headless.databinding;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.viewbinding.ViewBinding;

import androidx.annotation.NonNull;

public final class CoordinatorListBinding implements ViewBinding {

    @NonNull
    public final CoordinatorLayout rootView;
    /**
     * Nested binding whose getRoot returns the card's RelativeLayout, not this class's root.
     */
    @NonNull
    public final CardListBinding contentLayout;

    public CoordinatorListBinding(@NonNull CoordinatorLayout rootView,
                                  @NonNull CardListBinding contentLayout) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
    }

    @NonNull
    @Override
    public final View getRoot() {
        return rootView;
    }
}
