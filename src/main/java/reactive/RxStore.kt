package reactive

import io.reactivex.Observable
import redux.Store

/**
 * Rx bridge over a redux Store: the current state is emitted after every dispatch, and disposing
 * the stream unsubscribes from the store.
 */
object RxStore {
    fun <S : Any> observe(store: Store<S>): Observable<S> = Observable.create { emitter ->
        val subscription = store.subscribe { emitter.onNext(store.state) }
        // Disposing the Observable removes the store listener; without this each subscription
        // would stay registered.
        emitter.setCancellable { subscription.unsubscribe() }
    }
}
