package io.zaltalia.rdr2map.utils

import android.content.Context
import android.util.Log
import com.bumptech.glide.GlideBuilder
import moduleannotations.RegisteredModule
import modulebase.AppModuleBase

/**
 * Applied when Glide builds its instance; only errors are logged.
 */
@RegisteredModule
class GlideModule : AppModuleBase() {
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        builder.setLogLevel(Log.ERROR)
    }
}
