/*
 * Each nested class holds public int fields that copy resource ids from the library's R, grouped
 * by resource kind: strings, layouts, drawables, view ids, dimensions and colors. A field takes
 * its value when its nested class is first loaded. Because the groups are separate classes, one
 * name can appear in more than one group and stand for a different resource in each. For example,
 * nox_az_toast is both a layout and a drawable, and nox_guide_banner is both a drawable and a view
 * id.
 */
package com.miralor;

import com.sylatec.library.R;

/**
 * Maps the library's R ids to public fields so com.miralor code can refer to them by stable names.
 */
public final class NoxResources {
    /**
     * String ids for install, guide-switch, manual-check and download toast texts.
     */
    public static final class StringRes {
        public static int app_update_normal_install_title = R.string.app_update_normal_install_title;
        public static int app_update_normal_install_content = R.string.app_update_normal_install_content;
        public static int app_update_guide_switch_title = R.string.app_update_guide_switch_title;
        public static int app_update_guide_switch_summary = R.string.app_update_guide_switch_summary;
        public static int app_update_manual_check_no_update_toast = R.string.app_update_manual_check_no_update_toast;
        public static int app_update_manual_check_fail_toast = R.string.app_update_manual_check_fail_toast;

        public static int nox_guide_text_content = R.string.nox_guide_text_content;
        public static int no_write_external_storage_permission = R.string.no_write_external_storage_permission;
        public static int nox_manual_check_sj_toast = R.string.nox_manual_check_sj_toast;
        public static int nox_start_download_toast = R.string.nox_start_download_toast;
    }

    /**
     * Layout ids for the notification views, the unknown-source guide, the dialog and the toast
     * view.
     */
    public static final class LayoutRes {
        public static int nox_notification = R.layout.nox_notification;
        public static int nox_notification_big_picture = R.layout.nox_notification_big_picture;
        public static int nox_unknown_source_guide = R.layout.nox_unknown_source_guide;
        public static int nox_dialog = R.layout.nox_dialog;
        public static int nox_az_toast = R.layout.nox_az_toast;
    }

    /**
     * Drawable ids used by the guide banner, the dialog background and the toast.
     */
    public static final class DrawableRes {
        public static int nox_guide_banner = R.drawable.nox_guide_banner;
        public static int nox_dialog_bg = R.drawable.nox_dialog_bg;
        public static int nox_az_toast = R.drawable.nox_az_toast;
    }

    /**
     * View ids inside the layouts above: guide, notification, dialog and toast parts.
     */
    public static final class IdRes {
        public static int app_update_guide_ok = R.id.app_update_guide_ok;
        public static int nox_guide_banner = R.id.nox_guide_banner;
        public static int nox_guide_dialog_content = R.id.nox_guide_dialog_content;
        public static int app_update_notification_icon = R.id.app_update_notification_icon;
        public static int app_update_notification_title = R.id.app_update_notification_title;
        public static int app_update_notification_content = R.id.app_update_notification_content;
        public static int app_update_notification_large_image = R.id.app_update_notification_large_image;

        public static int nox_dialog_img = R.id.nox_dialog_img;
        public static int nox_dialog_title = R.id.nox_dialog_title;
        public static int nox_dialog_content = R.id.nox_dialog_content;
        public static int nox_dialog_neg_button = R.id.nox_dialog_neg_button;
        public static int nox_dialog_pos_button = R.id.nox_dialog_pos_button;

        public static int nox_az_toast_title = R.id.nox_az_toast_title;
        public static int nox_az_toast_content = R.id.nox_az_toast_content;

    }

    /**
     * Text size dimensions for the guide title and summary.
     */
    public static final class DimenRes {
        public static int nox_guide_summary_size = R.dimen.nox_guide_summary_size;
        public static int nox_guide_title_size = R.dimen.nox_guide_title_size;
    }

    /**
     * Accent color id.
     */
    public static final class ColorRes {
        public static int app_update_accent_color = R.color.app_update_accent_color;
    }
}
