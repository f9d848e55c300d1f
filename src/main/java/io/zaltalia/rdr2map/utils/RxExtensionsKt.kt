package io.zaltalia.rdr2map.utils

import android.app.ProgressDialog
import android.content.Context
import o6.I_2
import o6.a_2
import o6.q_2
import o6.z_2
import java.util.concurrent.TimeUnit

fun a_2.observeOnMainCompletable(): a_2 =
    this.G0(A6.b_2.c()).k0(r6.a_2.b())

fun <T : Any> q_2<T>.observeOnMainFlowable(): q_2<T> =
    this.q1(A6.b_2.c()).O0(r6.a_2.b())

fun <T : Any> z_2<T>.observeOnMainSingle(): z_2<T> =
    this.v5(A6.b_2.c()).N3(r6.a_2.b())

fun <T : Any> I_2<T>.observeOnMainObservable(): I_2<T> =
    this.W0(A6.b_2.c()).B0(r6.a_2.b())

/**
 * Combines the source with a single timer value, so each emission is held until the timer fires
 * and the timer value is dropped.
 */
fun <T : Any> I_2<T>.withMinimumDuration(duration: Long, unit: TimeUnit): I_2<T> =
    I_2.E1(this, I_2.i1(duration, unit)) { t1, t2 -> firstOfPair(t1, t2) }

private fun <T : Any> firstOfPair(t1: T, t2: Long): T = t1

fun a_2.withProgressDialogCompletable(context: Context, message: String = "Please wait..."): a_2 {
    // The dialog shows as soon as this is called, not on subscription, so call it on the main
    // thread.
    val dialog = ProgressDialog.show(context, "", message, true)
    return this.N(dialog::dismiss)
}

fun <T : Any> I_2<T>.withProgressDialogObservable(context: Context, message: String = "Please wait..."): I_2<T> {
    val dialog = ProgressDialog.show(context, "", message, true)
    // Dismisses on both hooks so that both completion paths close the dialog.
    return this.R { dialog.dismiss() }.O { dialog.dismiss() }
}
