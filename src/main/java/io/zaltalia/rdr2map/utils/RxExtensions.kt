/*
 * Extension helpers for RxJava 2 streams. The ioToMain variants subscribe on the IO scheduler and
 * deliver on the Android main thread. The zip-based helpers hold back a Single's value until a
 * timer also fires. The spinner helpers show a ProgressDialog as soon as they are called and
 * dismiss it when the stream ends.
 */
package io.zaltalia.rdr2map.utils

import android.app.ProgressDialog
import android.content.Context
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

fun Completable.ioToMainCompletable(): Completable =
    this.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun <T: Any> Flowable<T>.ioToMainFlowable(): Flowable<T> =
    this.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun <T: Any> Observable<T>.ioToMainObservable(): Observable<T> =
    this.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())


fun <T: Any> Single<T>.ioToMainSingle(): Single<T> =
    this.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/**
 * Zip waits for both sources, so the value arrives at whichever finishes later: a 200 ms result
 * with a 1 s timer emits at 1 s, and a 3 s result emits at 3 s.
 */
fun <T : Any> Single<T>.delayValue(value: Long, unit: TimeUnit): Single<T> =
    Single.zip(this, Single.timer(value, unit), BiFunction<T, Long, T> { data, _ -> data })

fun Completable.withLoadingSpinnerCompletable(
    context: Context,
    message: String = "Please wait..."
): Completable {
    // The dialog appears when this function runs, not at subscription, and doOnTerminate closes it
    // on completion or error.
    val spinner = ProgressDialog.show(context, "", message, true)
    return this.doOnTerminate { spinner.dismiss() }
}

fun <T: Any> Single<T>.withLoadingSpinnerSingle(
    context: Context,
    message: String = "Please wait..."
): Single<T> {
    val spinner = ProgressDialog.show(context, "", message, true)
    // Dismisses on either success or error, so the spinner closes whichever way the request ends.
    return this.doOnSuccess { spinner.dismiss() }.doOnError { spinner.dismiss() }
}

/**
 * Same timing as delayValue; firstOfPair discards the timer's tick and keeps the source value.
 */
fun <T : Any> Single<T>.withMinimumDuration(duration: Long, unit: TimeUnit): Single<T> =
    Single.zip(this, Single.timer(duration, unit), BiFunction { t1: T, t2: Long -> firstOfPair(t1, t2) })

private fun <T : Any> firstOfPair(t1: T, t2: Long): T = t1

fun Completable.withProgressDialogCompletable(context: Context, message: String = "Please wait..."): Completable {
    val dialog = ProgressDialog.show(context, "", message, true)
    return this.doOnTerminate(dialog::dismiss)
}
