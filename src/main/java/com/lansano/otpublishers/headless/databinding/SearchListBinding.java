package com.lansano.otpublishers.headless.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import Y1.b_2;

import h.N_2;

/**
 * List screen binding with a header, a search field, a list, an empty-state text and back and
 * close icons.
 */
public final class SearchListBinding implements b_2 {
    @N_2
    public final RelativeLayout rootView;

    @N_2
    public final ImageView backImage;

    @N_2
    public final ImageView closeImage;

    @N_2
    public final RecyclerView listView;

    @N_2
    public final TextView titleText;

    @N_2
    public final SwitchCompat toggleSwitch;

    @N_2
    public final TextView descriptionText;

    @N_2
    public final RelativeLayout headerLayout;

    @N_2
    public final TextView emptyText;

    @N_2
    public final SearchView searchView;

    /**
     * Parameters are taken in the same order as the fields. Both ImageViews come first, so
     * swapping backImage and closeImage still compiles and quietly wires the wrong actions.
     */
    public SearchListBinding(@N_2 RelativeLayout rootView,
                             @N_2 ImageView backImage,
                             @N_2 ImageView closeImage,
                             @N_2 RecyclerView listView,
                             @N_2 TextView titleText,
                             @N_2 SwitchCompat toggleSwitch,
                             @N_2 TextView descriptionText,
                             @N_2 RelativeLayout headerLayout,
                             @N_2 TextView emptyText,
                             @N_2 SearchView searchView) {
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


    /**
     * Returns the root RelativeLayout, which is distinct from headerLayout.
     */
    @N_2
    @Override
    public final View b() {
        return rootView;
    }
}
