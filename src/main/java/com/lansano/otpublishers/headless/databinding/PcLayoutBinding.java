/*
 * Collects the views of one larger screen under one RelativeLayout. These include header and
 * footer areas, title and body texts, logo, back and info images, and accept, reject, save and
 * settings buttons. There are also cookie title, description and duration texts, a vendor count
 * text and a scroll container. Unlike ItemSwitchBinding it has no inflate method: the constructor
 * copies twenty-five views into final fields and getRoot returns the outer layout.
 * NestedCoordinatorBinding holds an instance of it as its contentLayout.
 */
package com.lansano.otpublishers.headless.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import androidx.annotation.NonNull;

/**
 * Implements ViewBinding only through getRoot; the other members are plain public final fields
 * with no setters.
 */
public final class PcLayoutBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootView;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView headerText;
    @NonNull
    public final TextView footerText;
    @NonNull
    public final TextView policyText;
    @NonNull
    public final TextView closeText;
    @NonNull
    public final RelativeLayout headerLayout;
    @NonNull
    public final ImageView logoImage;
    @NonNull
    public final TextView linkText;
    @NonNull
    public final LinearLayout buttonContainer;
    @NonNull
    public final Button acceptButton;
    @NonNull
    public final Button rejectButton;
    @NonNull
    public final LinearLayout actionContainer;
    @NonNull
    public final ImageView backImage;
    @NonNull
    public final Button saveButton;
    @NonNull
    public final TextView cookieTitle;
    @NonNull
    public final TextView cookieDescription;
    @NonNull
    public final TextView cookieDuration;
    @NonNull
    public final Button settingsButton;
    @NonNull
    public final ScrollView contentScroll;

    @NonNull
    public final TextView vendorCountText;

    @NonNull
    public final ImageView infoImage;


    @NonNull
    public final TextView footerNote;
    @NonNull
    public final RelativeLayout footerLayout;


    /**
     * Callers must pass the views in exactly this order. Twelve parameters are TextViews, four are
     * Buttons, three are ImageViews and three are RelativeLayouts, so two swapped arguments of the
     * same type still compile but land in the wrong fields.
     */
    public PcLayoutBinding(@NonNull RelativeLayout rootView,
                           @NonNull TextView titleText,
                           @NonNull TextView subtitleText,

                           @NonNull TextView headerText,
                           @NonNull TextView footerText,
                           @NonNull TextView policyText,
                           @NonNull TextView closeText,
                           @NonNull RelativeLayout headerLayout,
                           @NonNull ImageView logoImage,
                           @NonNull TextView linkText,
                           @NonNull LinearLayout buttonContainer,
                           @NonNull Button acceptButton,
                           @NonNull Button rejectButton,
                           @NonNull LinearLayout actionContainer, @NonNull ImageView backImage, @NonNull Button saveButton, @NonNull TextView cookieTitle, @NonNull TextView cookieDescription, @NonNull TextView cookieDuration, @NonNull Button settingsButton, @NonNull ScrollView contentScroll,
                           @NonNull TextView vendorCountText,
                           @NonNull ImageView infoImage, @NonNull TextView footerNote, @NonNull RelativeLayout footerLayout
    ) {
        // Plain assignments with no checks; the NonNull annotations on the parameters are not
        // enforced here.
        this.rootView = rootView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;

        this.headerText = headerText;
        this.footerText = footerText;
        this.policyText = policyText;
        this.closeText = closeText;
        this.headerLayout = headerLayout;
        this.logoImage = logoImage;
        this.linkText = linkText;
        this.buttonContainer = buttonContainer;
        this.acceptButton = acceptButton;
        this.rejectButton = rejectButton;
        this.actionContainer = actionContainer;
        this.backImage = backImage;
        this.saveButton = saveButton;
        this.cookieTitle = cookieTitle;
        this.cookieDescription = cookieDescription;
        this.cookieDuration = cookieDuration;
        this.settingsButton = settingsButton;
        this.contentScroll = contentScroll;
        this.vendorCountText = vendorCountText;
        this.infoImage = infoImage;
        this.footerNote = footerNote;
        this.footerLayout = footerLayout;
    }


    @NonNull
    @Override
    public final View getRoot() {
        return rootView;
    }
}
