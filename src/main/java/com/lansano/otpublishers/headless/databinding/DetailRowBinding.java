package com.lansano.otpublishers.headless.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import Y1.b_2;

import h.N_2;

/**
 * Row binding with a title, label, subtitle and value text, plus a switch and a divider.
 */
public final class DetailRowBinding implements b_2 {
    @N_2
    public final RelativeLayout rootView;

    @N_2
    public final TextView titleText;

    @N_2
    public final RelativeLayout containerLayout;

    @N_2
    public final TextView labelText;

    @N_2
    public final TextView subtitleText;

    @N_2
    public final SwitchCompat toggleSwitch;

    @N_2
    public final View divider;

    @N_2
    public final TextView valueText;

    /**
     * Two RelativeLayouts and four TextViews sit in this parameter list, so the order decides
     * which view each field gets.
     */
    public DetailRowBinding(@N_2 RelativeLayout rootView,
                            @N_2 TextView titleText,
                            @N_2 RelativeLayout containerLayout,
                            @N_2 TextView labelText,
                            @N_2 TextView subtitleText,
                            @N_2 SwitchCompat toggleSwitch,
                            @N_2 View divider,
                            @N_2 TextView valueText) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.containerLayout = containerLayout;
        this.labelText = labelText;
        this.subtitleText = subtitleText;
        this.toggleSwitch = toggleSwitch;
        this.divider = divider;
        this.valueText = valueText;
    }


    /**
     * Returns the outer RelativeLayout, not containerLayout.
     */
    @N_2
    @Override
    public final View b() {
        return rootView;
    }
}
