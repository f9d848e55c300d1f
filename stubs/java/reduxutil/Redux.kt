// Stand-in for the redux library the store is built on (not served by Maven Central), written from the app's callers.
package reduxutil

import java.util.concurrent.CopyOnWriteArrayList
import redux.Dispatcher
import redux.Middleware
import redux.Reducer
import redux.Store

fun <S> createStore(reducer: (S, Any) -> S, initialState: S, enhancer: Store.Enhancer<S>? = null): Store<S> {
    val creator = Store.Creator<S> { r, state -> BasicStore(r, state) }
    return (enhancer?.enhance(creator) ?: creator).create(Reducer { state, action -> reducer(state, action) }, initialState)
}

/** Every dispatch runs through the middlewares in order, the last one handing on to the store. */
fun <S> applyMiddleware(vararg middlewares: Middleware<S>): Store.Enhancer<S> = Store.Enhancer { next ->
    Store.Creator { reducer, initialState ->
        val store = next.create(reducer, initialState)
        object : Store<S> by store {
            private val chain: Dispatcher = middlewares.foldRight(Dispatcher { store.dispatch(it) }) { middleware, after ->
                Dispatcher { action -> middleware.dispatch(this, after, action) }
            }

            override fun dispatch(action: Any): Any = chain.dispatch(action)
        }
    }
}

private class BasicStore<S>(private val reducer: Reducer<S>, private var state: S) : Store<S> {
    private val subscribers = CopyOnWriteArrayList<Store.Subscriber>()

    override fun getState(): S = state

    override fun dispatch(action: Any): Any {
        state = reducer.reduce(state, action)
        subscribers.forEach { it.onStateChanged() }
        return action
    }

    override fun subscribe(subscriber: Store.Subscriber): Store.Subscription {
        subscribers.add(subscriber)
        return Store.Subscription { subscribers.remove(subscriber) }
    }
}
