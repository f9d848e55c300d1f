package io.zaltalia.rdr2map.domain

import io.zaltalia.rdr2map.App
import o6.a_2
import o6.c_2
import s4.b_2
import s4.d_2

class AgeVerificationUseCase {

    class AgeVerificationRequiredException(result: d_2) : Exception("Age Verification Required")

    companion object {

        /**
         * Cancellation and failure of the check both complete without error, so the splash flow
         * goes on when verification cannot run.
         */
        internal fun verifyAge(emitter: c_2) {
            b_2.a(App.app)
                .a(s4.c_2.a().a())
                .addOnSuccessListener {
                    handleResult(emitter, it)
                }
                .addOnCanceledListener {
                    emitter.onComplete()
                }
                .addOnFailureListener {
                    emitter.onComplete()
                }
        }

        private fun handleResult(
            emitter: c_2,
            result: d_2
        ) {
            // Statuses 3, 1 and 2 require age verification; any other result completes normally
            if (result.f() == 3 || result.f() == 1 || result.f() == 2) {
                emitter.onError(AgeVerificationRequiredException(result))
            } else {
                emitter.onComplete()
            }
        }

        /**
         * Each subscription starts a new verification request.
         */
        fun verificationObservable(): a_2 {
            return a_2.A {
                verifyAge(it)
            }
        }

    }
}
