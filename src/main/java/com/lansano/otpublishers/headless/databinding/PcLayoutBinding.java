package com.lansano.otpublishers.headless.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import Y1.b_2;

import h.N_2;

/**
 * Holds the views of one layout, each fixed at construction. Every field is non-null by
 * annotation, so callers can use them without checks.
 */
public final class PcLayoutBinding implements b_2 {
    @N_2
    public final RelativeLayout rootView;
    @N_2
    public final TextView titleText;
    @N_2
    public final TextView subtitleText;

    @N_2
    public final TextView headerText;
    @N_2
    public final TextView footerText;
    @N_2
    public final TextView policyText;
    @N_2
    public final TextView closeText;
    @N_2
    public final RelativeLayout headerLayout;
    @N_2
    public final ImageView logoImage;
    @N_2
    public final TextView linkText;
    @N_2
    public final LinearLayout buttonContainer;
    @N_2
    public final Button acceptButton;
    @N_2
    public final Button rejectButton;
    @N_2
    public final LinearLayout actionContainer;
    @N_2
    public final ImageView backImage;
    @N_2
    public final Button saveButton;
    @N_2
    public final TextView cookieTitle;
    @N_2
    public final TextView cookieDescription;
    @N_2
    public final TextView cookieDuration;
    @N_2
    public final Button settingsButton;
    @N_2
    public final ScrollView contentScroll;

    @N_2
    public final TextView vendorCountText;

    @N_2
    public final ImageView infoImage;


    @N_2
    public final TextView footerNote;
    @N_2
    public final RelativeLayout footerLayout;


    /**
     * Parameter order must match the field order the caller passes in. Adjacent parameters share
     * types, such as many TextViews in a row, so a swapped argument still compiles and binds the
     * wrong view.
     */
    public PcLayoutBinding(@N_2 RelativeLayout rootView,
                           @N_2 TextView titleText,
                           @N_2 TextView subtitleText,

                           @N_2 TextView headerText,
                           @N_2 TextView footerText,
                           @N_2 TextView policyText,
                           @N_2 TextView closeText,
                           @N_2 RelativeLayout headerLayout,
                           @N_2 ImageView logoImage,
                           @N_2 TextView linkText,
                           @N_2 LinearLayout buttonContainer,
                           @N_2 Button acceptButton,
                           @N_2 Button rejectButton,
                           @N_2 LinearLayout actionContainer, @N_2 ImageView backImage, @N_2 Button saveButton, @N_2 TextView cookieTitle, @N_2 TextView cookieDescription, @N_2 TextView cookieDuration, @N_2 Button settingsButton, @N_2 ScrollView contentScroll,
                           @N_2 TextView vendorCountText,
                           @N_2 ImageView infoImage, @N_2 TextView footerNote, @N_2 RelativeLayout footerLayout
    ) {
        // Assignments only. No view is looked up or checked here, so a missing view must be caught
        // by whoever builds the binding.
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


    /**
     * Returns the top-level RelativeLayout, which is the view to attach or return as the content.
     */
    @N_2
    @Override
    public final View b() {
        return rootView;
    }
}
