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

import Y1.b_2;

import h.N_2;

/**
 * Card screen binding with a header, a search field, a list, three AppCompat buttons and a
 * separate plain confirm Button.
 */
public final class CardListBinding implements b_2 {
    @N_2
    public final RelativeLayout rootView;

    @N_2
    public final TextView titleText;

    @N_2
    public final SwitchCompat toggleSwitch;

    @N_2
    public final ImageView iconImage;

    /**
     * The first, second and third buttons share the type AppCompatButton. Their meaning comes only
     * from position.
     */
    @N_2
    public final AppCompatButton firstButton;

    @N_2
    public final AppCompatButton secondButton;

    @N_2
    public final AppCompatButton thirdButton;

    @N_2
    public final ImageView closeImage;

    @N_2
    public final RelativeLayout headerLayout;

    @N_2
    public final RecyclerView listView;

    @N_2
    public final SearchView searchView;

    @N_2
    public final CardView cardView;

    @N_2
    public final TextView subtitleText;

    /**
     * confirmButton is a plain Button, unlike the three AppCompatButtons above.
     */
    @N_2
    public final Button confirmButton;

    @N_2
    public final RelativeLayout footerLayout;

    @N_2
    public final View dividerView;

    /**
     * Sixteen views are passed in, several of them the same type. Order must match the fields, or
     * the wrong view ends up bound without any compile error.
     */
    public CardListBinding(@N_2 RelativeLayout rootView,
                           @N_2 TextView titleText,
                           @N_2 SwitchCompat toggleSwitch,
                           @N_2 ImageView iconImage,
                           @N_2 AppCompatButton firstButton,
                           @N_2 AppCompatButton secondButton,
                           @N_2 AppCompatButton thirdButton,
                           @N_2 ImageView closeImage,
                           @N_2 RelativeLayout headerLayout,
                           @N_2 RecyclerView listView,
                           @N_2 SearchView searchView,
                           @N_2 CardView cardView,
                           @N_2 TextView subtitleText,
                           @N_2 Button confirmButton,
                           @N_2 RelativeLayout footerLayout,
                           @N_2 View dividerView) {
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


    /**
     * Returns the outermost RelativeLayout, not cardView or headerLayout.
     */
    @N_2
    @Override
    public final View b() {
        return rootView;
    }
}
