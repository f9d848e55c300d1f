/*
 * Holds typed references to the views of one row: a title, label, subtitle and value text, a
 * switch, a divider and an inner container, all under an outer RelativeLayout. The constructor
 * only stores what it is given, and getRoot returns that outer layout.
 */
package com.lansano.otpublishers.headless.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import androidx.viewbinding.ViewBinding;

import androidx.annotation.NonNull;

public final class DetailRowBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final RelativeLayout containerLayout;

    @NonNull
    public final TextView labelText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final SwitchCompat toggleSwitch;

    @NonNull
    public final View divider;

    @NonNull
    public final TextView valueText;

    /**
     * The fields are final, so the set of views is fixed for the life of the binding. No argument
     * is null-checked here.
     */
    public DetailRowBinding(@NonNull RelativeLayout rootView,
                            @NonNull TextView titleText,
                            @NonNull RelativeLayout containerLayout,
                            @NonNull TextView labelText,
                            @NonNull TextView subtitleText,
                            @NonNull SwitchCompat toggleSwitch,
                            @NonNull View divider,
                            @NonNull TextView valueText) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.containerLayout = containerLayout;
        this.labelText = labelText;
        this.subtitleText = subtitleText;
        this.toggleSwitch = toggleSwitch;
        this.divider = divider;
        this.valueText = valueText;
    }


    @NonNull
    @Override
    public final View getRoot() {
        // Returns rootView, not containerLayout; the two are separate fields.
        return rootView;
    }
}
