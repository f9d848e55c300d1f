/*
 * Binds the six child views of a switch row to typed fields, either by inflating the layout or
 * from views the caller already has. inflate is the only path that checks the layout: it looks the
 * children up one at a time and stops at the first one that is missing, naming its resource in the
 * exception. getRoot hands back the inflated RelativeLayout.
 */
package com.lansano.otpublishers.headless.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansano.otpublishers.headless.AppResources;

public final class ItemSwitchBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final SwitchCompat toggleSwitch;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final View separator;

    @NonNull
    public final TextView descriptionText;

    @NonNull
    public final RelativeLayout rowLayout;

    public ItemSwitchBinding(@NonNull RelativeLayout rootView,
                             @NonNull ImageView iconImage,
                             @NonNull SwitchCompat toggleSwitch,
                             @NonNull TextView titleText,
                             @NonNull View separator,
                             @NonNull TextView descriptionText,
                             @NonNull RelativeLayout rowLayout) {
        this.rootView = rootView;
        this.iconImage = iconImage;
        this.toggleSwitch = toggleSwitch;
        this.titleText = titleText;
        this.separator = separator;
        this.descriptionText = descriptionText;
        this.rowLayout = rowLayout;
    }

    @NonNull
    public static ItemSwitchBinding inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup parent) {
        // attachToParent is false, so the row comes back unattached. The parent, when given, only
        // supplies layout parameters, and the caller must add the view itself.
        View view = inflater.inflate(AppResources.LayoutIds.item_switch_row, parent, false);
        // id is reassigned before each lookup, so after a failed lookup it still holds the id that
        // was not found.
        int id = AppResources.IdRes.item_icon;
        // findChildViewById returns null when no descendant has the id, which sends control
        // straight to the exception below.
        ImageView iconImage = (ImageView) ViewBindings.findChildViewById(view, id);
        if (iconImage != null) {
            id = AppResources.IdRes.item_toggle;
            SwitchCompat toggleSwitch = (SwitchCompat) ViewBindings.findChildViewById(view, id);
            if (toggleSwitch != null) {
                id = AppResources.IdRes.item_title;
                TextView titleText = (TextView) ViewBindings.findChildViewById(view, id);
                if (titleText != null) {
                    id = AppResources.IdRes.item_separator;
                    View separator = ViewBindings.findChildViewById(view, id);
                    if (separator != null) {
                        id = AppResources.IdRes.item_description;
                        TextView descriptionText = (TextView) ViewBindings.findChildViewById(view, id);
                        if (descriptionText != null) {
                            id = AppResources.IdRes.item_row;
                            RelativeLayout rowLayout = (RelativeLayout) ViewBindings.findChildViewById(view, id);
                            if (rowLayout != null) {
                                // The inflated root is cast to RelativeLayout. A layout whose top
                                // element is something else would throw ClassCastException here
                                // rather than the missing-view error.
                                return new ItemSwitchBinding((RelativeLayout) view, iconImage, toggleSwitch, titleText, separator, descriptionText, rowLayout);
                            }
                        }
                    }
                }
            }
        }
        // Example: if item_icon and item_toggle are found but item_title is not, id still equals
        // item_title, so the message names that resource.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }


    @NonNull
    @Override
    public final View getRoot() {
        return rootView;
    }
}
