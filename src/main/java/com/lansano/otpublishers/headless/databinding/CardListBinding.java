/*
 * Groups the views of one card-style list screen so code can reach each child through a typed
 * field instead of looking it up by id. The screen has a header, a search field, a list, a switch,
 * three buttons, a confirm button, a footer and a divider. The caller builds the binding by
 * passing every view to the constructor, and the class only stores them and hands back the outer
 * RelativeLayout as the root. No lookup or inflation happens here, so whatever produces the views
 * decides which ones belong together.
 */
package com.lansano.otpublishers.headless.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;

import androidx.annotation.NonNull;

/**
 * Implements ViewBinding, so generic code can treat it like any other binding and reach the screen
 * through getRoot.
 */
public final class CardListBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final SwitchCompat toggleSwitch;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final AppCompatButton firstButton;

    @NonNull
    public final AppCompatButton secondButton;

    @NonNull
    public final AppCompatButton thirdButton;

    @NonNull
    public final ImageView closeImage;

    @NonNull
    public final RelativeLayout headerLayout;

    @NonNull
    public final RecyclerView listView;

    @NonNull
    public final SearchView searchView;

    @NonNull
    public final CardView cardView;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final Button confirmButton;

    @NonNull
    public final RelativeLayout footerLayout;

    @NonNull
    public final View dividerView;

    /**
     * Stores each argument in the field of the same name without checking it. The NonNull
     * annotations only document the contract, so a null argument would be kept and would fail
     * later, on first use of that field.
     */
    public CardListBinding(@NonNull RelativeLayout rootView,
                           @NonNull TextView titleText,
                           @NonNull SwitchCompat toggleSwitch,
                           @NonNull ImageView iconImage,
                           @NonNull AppCompatButton firstButton,
                           @NonNull AppCompatButton secondButton,
                           @NonNull AppCompatButton thirdButton,
                           @NonNull ImageView closeImage,
                           @NonNull RelativeLayout headerLayout,
                           @NonNull RecyclerView listView,
                           @NonNull SearchView searchView,
                           @NonNull CardView cardView,
                           @NonNull TextView subtitleText,
                           @NonNull Button confirmButton,
                           @NonNull RelativeLayout footerLayout,
                           @NonNull View dividerView) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.toggleSwitch = toggleSwitch;
        this.iconImage = iconImage;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
        this.closeImage = closeImage;
        this.headerLayout = headerLayout;
        this.listView = listView;
        this.searchView = searchView;
        this.cardView = cardView;
        this.subtitleText = subtitleText;
        this.confirmButton = confirmButton;
        this.footerLayout = footerLayout;
        this.dividerView = dividerView;
    }


    @NonNull
    @Override
    public final View getRoot() {
        // Returns the same rootView given to the constructor, so a caller attaching the screen,
        // for instance with setContentView, attaches the whole RelativeLayout tree.
        return rootView;
    }
}
