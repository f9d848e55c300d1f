package io.zaltalia.rdr2map.utils

import androidx.appcompat.app.AppCompatActivity

/**
 * What the map screen prompts for at launch when the rating dialog is not showing: the consent UI.
 */
object LaunchPrompts {
    fun show(activity: AppCompatActivity) {
        // The consent UI is the only prompt made here.
        ConsentManager.setupConsentUi(activity)
    }
}
