/*
 * Holds the views of a searchable list screen under one RelativeLayout: back and close images, a
 * header layout, title and description texts, a switch, a search field, a RecyclerView and an
 * emptyText view. CoordinatorBinding carries it as its contentLayout. The class only stores the
 * references passed in and returns the outer layout from getRoot.
 */
package com.lansano.otpublishers.headless.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;

import androidx.annotation.NonNull;

public final class SearchListBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final ImageView backImage;

    @NonNull
    public final ImageView closeImage;

    @NonNull
    public final RecyclerView listView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final SwitchCompat toggleSwitch;

    @NonNull
    public final TextView descriptionText;

    @NonNull
    public final RelativeLayout headerLayout;

    @NonNull
    public final TextView emptyText;

    @NonNull
    public final SearchView searchView;

    /**
     * Stores ten views without checks. Two are ImageViews, three are TextViews and two are
     * RelativeLayouts, so a caller that swaps same-typed arguments still compiles but binds the
     * wrong views.
     */
    public SearchListBinding(@NonNull RelativeLayout rootView,
                             @NonNull ImageView backImage,
                             @NonNull ImageView closeImage,
                             @NonNull RecyclerView listView,
                             @NonNull TextView titleText,
                             @NonNull SwitchCompat toggleSwitch,
                             @NonNull TextView descriptionText,
                             @NonNull RelativeLayout headerLayout,
                             @NonNull TextView emptyText,
                             @NonNull SearchView searchView) {
        this.rootView = rootView;
        this.backImage = backImage;
        this.closeImage = closeImage;
        this.listView = listView;
        this.titleText = titleText;
        this.toggleSwitch = toggleSwitch;
        this.descriptionText = descriptionText;
        this.headerLayout = headerLayout;
        this.emptyText = emptyText;
        this.searchView = searchView;
    }


    @NonNull
    @Override
    public final View getRoot() {
        return rootView;
    }
}
