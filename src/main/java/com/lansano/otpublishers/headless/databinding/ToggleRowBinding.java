/*
 * Holds the views of a row with two switches, an icon, a title and a detail text, a divider and an
 * inner row layout, all under an outer RelativeLayout. The constructor stores them, and getRoot
 * returns the outer layout.
 */
package com.lansano.otpublishers.headless.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import androidx.viewbinding.ViewBinding;

import androidx.annotation.NonNull;

public final class ToggleRowBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final SwitchCompat toggleSwitch;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final SwitchCompat secondToggle;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final View divider;

    @NonNull
    public final TextView detailText;

    @NonNull
    public final RelativeLayout rowLayout;

    /**
     * toggleSwitch and secondToggle are both SwitchCompat, so passing each in the other's position
     * compiles but swaps the two fields. The constructor checks neither of them.
     */
    public ToggleRowBinding(@NonNull RelativeLayout rootView,
                            @NonNull SwitchCompat toggleSwitch,
                            @NonNull ImageView iconImage,
                            @NonNull SwitchCompat secondToggle,
                            @NonNull TextView titleText,
                            @NonNull View divider,
                            @NonNull TextView detailText,
                            @NonNull RelativeLayout rowLayout) {
        this.rootView = rootView;
        this.toggleSwitch = toggleSwitch;
        this.iconImage = iconImage;
        this.secondToggle = secondToggle;
        this.titleText = titleText;
        this.divider = divider;
        this.detailText = detailText;
        this.rowLayout = rowLayout;
    }


    @NonNull
    @Override
    public final View getRoot() {
        // Returns rootView rather than rowLayout; the two are separate fields.
        return rootView;
    }
}
