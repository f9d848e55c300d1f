package com.lansano.otpublishers.headless.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.lansano.otpublishers.headless.AppResources;

import Y1.b_2;
import Y1.c_2;

import h.N_2;
import h.P_2;

/**
 * Binding for one row with an icon, a switch, a title, a separator and a description.
 */
public final class ItemSwitchBinding implements b_2 {
    @N_2
    public final RelativeLayout rootView;

    @N_2
    public final ImageView iconImage;

    @N_2
    public final SwitchCompat toggleSwitch;

    @N_2
    public final TextView titleText;

    @N_2
    public final View separator;

    @N_2
    public final TextView descriptionText;

    @N_2
    public final RelativeLayout rowLayout;

    public ItemSwitchBinding(@N_2 RelativeLayout rootView,
                             @N_2 ImageView iconImage,
                             @N_2 SwitchCompat toggleSwitch,
                             @N_2 TextView titleText,
                             @N_2 View separator,
                             @N_2 TextView descriptionText,
                             @N_2 RelativeLayout rowLayout) {
        this.rootView = rootView;
        this.iconImage = iconImage;
        this.toggleSwitch = toggleSwitch;
        this.titleText = titleText;
        this.separator = separator;
        this.descriptionText = descriptionText;
        this.rowLayout = rowLayout;
    }

    /**
     * Inflates without attaching to parent. The parent supplies layout params only, and the caller
     * adds the view itself.
     */
    @N_2
    public static ItemSwitchBinding inflate(@N_2 LayoutInflater inflater,
                                            @P_2 ViewGroup parent) {
        View view = inflater.inflate(AppResources.LayoutIds.item_switch_row, parent, false);
        // Each lookup sets id first, so on failure id still names the view that was missing.
        int id = AppResources.IdRes.item_icon;
        // Views are resolved in a fixed order, and the first null stops the search.
        ImageView iconImage = (ImageView) c_2.a(view, id);
        if (iconImage != null) {
            id = AppResources.IdRes.item_toggle;
            SwitchCompat toggleSwitch = (SwitchCompat) c_2.a(view, id);
            if (toggleSwitch != null) {
                id = AppResources.IdRes.item_title;
                TextView titleText = (TextView) c_2.a(view, id);
                if (titleText != null) {
                    id = AppResources.IdRes.item_separator;
                    View separator = c_2.a(view, id);
                    if (separator != null) {
                        id = AppResources.IdRes.item_description;
                        TextView descriptionText = (TextView) c_2.a(view, id);
                        if (descriptionText != null) {
                            id = AppResources.IdRes.item_row;
                            RelativeLayout rowLayout = (RelativeLayout) c_2.a(view, id);
                            if (rowLayout != null) {
                                // The inflated root is cast to RelativeLayout, so the layout's
                                // root element must be one.
                                return new ItemSwitchBinding((RelativeLayout) view, iconImage, toggleSwitch, titleText, separator, descriptionText, rowLayout);
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null. The resource name of that id goes into the
        // message.
        String missingId = view.getResources().getResourceName(id);
        // Any absent view fails fast here instead of leaving a null field in the binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }


    @N_2
    @Override
    public final View b() {
        return rootView;
    }
}
