package com.lansano.otpublishers.headless.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import Y1.b_2;

import h.N_2;

/**
 * Row binding with two switches, toggleSwitch and secondToggle, along with an icon, a title, a
 * divider and a detail text.
 */
public final class ToggleRowBinding implements b_2 {
    @N_2
    public final RelativeLayout rootView;

    @N_2
    public final SwitchCompat toggleSwitch;

    @N_2
    public final ImageView iconImage;

    @N_2
    public final SwitchCompat secondToggle;

    @N_2
    public final TextView titleText;

    @N_2
    public final View divider;

    @N_2
    public final TextView detailText;

    @N_2
    public final RelativeLayout rowLayout;

    /**
     * Both switches share the type SwitchCompat, so their argument positions must not be swapped.
     */
    public ToggleRowBinding(@N_2 RelativeLayout rootView,
                            @N_2 SwitchCompat toggleSwitch,
                            @N_2 ImageView iconImage,
                            @N_2 SwitchCompat secondToggle,
                            @N_2 TextView titleText,
                            @N_2 View divider,
                            @N_2 TextView detailText,
                            @N_2 RelativeLayout rowLayout) {
        this.rootView = rootView;
        this.toggleSwitch = toggleSwitch;
        this.iconImage = iconImage;
        this.secondToggle = secondToggle;
        this.titleText = titleText;
        this.divider = divider;
        this.detailText = detailText;
        this.rowLayout = rowLayout;
    }


    /**
     * Returns rootView, not rowLayout.
     */
    @N_2
    @Override
    public final View b() {
        return rootView;
    }
}
