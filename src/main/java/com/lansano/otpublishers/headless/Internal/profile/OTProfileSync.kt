package com.lansano.otpublishers.headless.Internal.profile

import android.content.Context

/** The profile store (ActiveProfileStore) under the name the TV vendor list uses. */
class OTProfileSync(context: Context) : ActiveProfileStore(context)
