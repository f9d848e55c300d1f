/*
 * Asks the Play age signals service about the current user and turns the answer into an RxJava
 * Completable. Each subscription to verificationObservable starts a fresh check through verifyAge,
 * and its listeners settle the emitter. A supervised status errors with
 * AgeVerificationRequiredException, while any other result, a cancellation or a failure completes.
 */
package io.zaltalia.rdr2map.domain

import io.zaltalia.rdr2map.App
import com.google.android.play.agesignals.AgeSignalsManagerFactory
import com.google.android.play.agesignals.AgeSignalsRequest
import com.google.android.play.agesignals.AgeSignalsResult
import com.google.android.play.agesignals.model.AgeSignalsVerificationStatus
import io.reactivex.Completable
import io.reactivex.CompletableEmitter

class AgeVerificationUseCase {

    class AgeVerificationRequiredException(result: AgeSignalsResult) : Exception("Age Verification Required")

    companion object {

        internal fun verifyAge(emitter: CompletableEmitter) {
            // Uses App.instance as the context, so App.onCreate must have run before anything
            // subscribes.
            AgeSignalsManagerFactory.create(App.instance)
                .checkAgeSignals(AgeSignalsRequest.builder().build())
                .addOnSuccessListener {
                    handleResult(emitter, it)
                }
                .addOnCanceledListener {
                    // A cancelled or failed check completes rather than erroring, so only a
                    // supervised status stops the chain.
                    emitter.onComplete()
                }
                .addOnFailureListener {
                    emitter.onComplete()
                }
        }

        private fun handleResult(
            emitter: CompletableEmitter,
            result: AgeSignalsResult
        ) {
            // Statuses 3, 1 and 2 require age verification; any other result completes normally
            if (result.userStatus() == AgeSignalsVerificationStatus.SUPERVISED_APPROVAL_DENIED ||
                result.userStatus() == AgeSignalsVerificationStatus.SUPERVISED ||
                result.userStatus() == AgeSignalsVerificationStatus.SUPERVISED_APPROVAL_PENDING
            ) {
                emitter.onError(AgeVerificationRequiredException(result))
            } else {
                emitter.onComplete()
            }
        }

        fun verificationObservable(): Completable {
            return Completable.create {
                verifyAge(it)
            }
        }

    }
}
