package com.lansano.otpublishers.headless.UI.Helper

import android.app.Activity
import com.google.android.material.bottomsheet.BottomSheetDialog

/** FontUtils.setDialogLayout under the name the TV SDK list calls. */
object DialogHelper {
    @JvmStatic
    fun setupBottomSheet(activity: Activity?, bottomSheetDialog: BottomSheetDialog?) = FontUtils.setDialogLayout(activity, bottomSheetDialog)
}
