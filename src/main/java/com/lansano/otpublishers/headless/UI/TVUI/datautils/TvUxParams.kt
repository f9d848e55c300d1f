package com.lansano.otpublishers.headless.UI.TVUI.datautils

/** The TV screens' shared state under the name the SDK list passes it by: TvDataUtils. */
object TvUxParams {
    @JvmStatic
    fun getUxParams(): TvDataUtils = TvDataUtils.getInstance()
}
