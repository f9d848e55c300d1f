/*
 * Re-exports the app's generated R ids under the nested class names that the consent screens look
 * them up by. Each field copies a single R constant, so a resource renamed or removed in the app
 * breaks the build here rather than at run time. Two naming schemes sit side by side. The
 * lowercase classes mirror R's own groups. LayoutIds, IdRes, StyleIds and DimenIds have field
 * names that may differ from the resource they point to. Nothing holds state: the class only
 * carries constants.
 */
package com.lansano.otpublishers.headless;

import io.zaltalia.rdr2map.R;

/**
 * The SDK's resources under the names its screens use. They are the app's resources (R): the SDK
 * is built into the app.
 */
public final class AppResources {
    /**
     * Private, so the class is never instantiated and only its static fields are read.
     */
    private AppResources() {
    }

    /**
     * Named like R.layout, R.id and so on, so a reference reads AppResources.layout.x just as
     * R.layout.x would.
     */
    public static final class layout {
        public static final int ot_uc_purposes = R.layout.ot_uc_purposes;
    }

    public static final class id {
        public static final int btn_save_consent_preferences = R.id.btn_save_consent_preferences;
        public static final int close_cp = R.id.close_cp;
        public static final int consent_preferences_description = R.id.consent_preferences_description;
        public static final int consent_preferences_list = R.id.consent_preferences_list;
        public static final int consent_preferences_title = R.id.consent_preferences_title;
        public static final int header_rv_divider = R.id.header_rv_divider;
        public static final int title = R.id.title;
        public static final int view_powered_by_logo = R.id.view_powered_by_logo;
    }

    public static final class style {
        public static final int OTSDKTheme = R.style.OTSDKTheme;
    }

    public static final class string {
        public static final int ot_powered_by = R.string.ot_powered_by;
    }

    public static final class color {
        public static final int ot_save_button_background = R.color.ot_save_button_background;
        public static final int ot_save_button_text = R.color.ot_save_button_text;
    }

    /**
     * From here on a field's name need not be its resource's name, so check the right-hand side
     * before renaming a layout or id.
     */
    public static final class LayoutIds {
        public static final int item_switch_row = R.layout.item_switch_row;
        public static final int illustrations_purpose_item = R.layout.illustrations_purpose_item;
        public static final int vendor_details_purpose_item = R.layout.vendor_details_purpose_item;
        public static final int subgroupitem_tv = R.layout.subgroupitem_tv;
        /**
         * Field and resource differ: this is the ot_tv_container layout.
         */
        public static final int tvContainerLayout = R.layout.ot_tv_container;
        public static final int vendor_qrcode_layout = R.layout.vendor_qrcode_layout;
    }

    public static final class IdRes {
        public static final int item_icon = R.id.item_icon;
        public static final int item_toggle = R.id.item_toggle;
        public static final int item_title = R.id.item_title;
        public static final int item_separator = R.id.item_separator;
        public static final int item_description = R.id.item_description;
        public static final int item_row = R.id.item_row;
        /**
         * Same R id as id.view_powered_by_logo, reachable under both classes.
         */
        public static final int view_powered_by_logo = R.id.view_powered_by_logo;
        public static final int general_vendor_description = R.id.general_vendor_description;
        public static final int general_vendor_sdk_list_title = R.id.general_vendor_sdk_list_title;
        public static final int vd_purpose_item = R.id.vd_purpose_item;
        /**
         * illustration_purpose_item, in the singular, is an id, distinct from the
         * illustrations_purpose_item layout in LayoutIds.
         */
        public static final int illustration_purpose_item = R.id.illustration_purpose_item;
        public static final int illustration_item_header = R.id.illustration_item_header;
        public static final int illustration_purpose_item_divider = R.id.illustration_purpose_item_divider;
        public static final int tv_grp_name = R.id.tv_grp_name;
        public static final int tv_grp_layout = R.id.tv_grp_layout;
        public static final int always_active_textview = R.id.always_active_textview;
        public static final int group_status_text = R.id.group_status_text;
        public static final int group_show_more = R.id.group_show_more;
        public static final int next_focus_left_target = R.id.next_focus_left_target;
        public static final int next_focus_right_target = R.id.next_focus_right_target;
        public static final int tvContainer = R.id.tvContainer;
        /** The material bottom sheet of a BottomSheetDialog. */
        public static final int bottomSheet = R.id.design_bottom_sheet;
        public static final int vendor_qrcode_tv_layout = R.id.vendor_qrcode_tv_layout;
        public static final int ot_tv_qrcode_layout = R.id.ot_tv_qrcode_layout;
        public static final int qrcode_title = R.id.qrcode_title;
        public static final int qrcode_image = R.id.qrcode_image;
        public static final int tv_qrcode_back = R.id.tv_qrcode_back;
    }

    public static final class StyleIds {
        /**
         * Style fields drop the OT prefix of their resource names: tvTheme is OTTvTheme.
         */
        public static final int tvTheme = R.style.OTTvTheme;
        public static final int qrcode_dialog_style = R.style.OTQrCodeDialogStyle;
        public static final int qrcode_dark_theme = R.style.OTQrCodeDarkTheme;
        public static final int qrcode_window_animation = R.style.OTQrCodeWindowAnimation;
    }

    public static final class DimenIds {
        /**
         * Resolves to ot_tv_qrcode_dialog_width, not to a dimen named qrcode_dialog_width.
         */
        public static final int qrcode_dialog_width = R.dimen.ot_tv_qrcode_dialog_width;
    }
}
