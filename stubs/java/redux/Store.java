// Stand-in for the redux library the store is built on (not served by Maven Central), written from the app's callers.
package redux;

public interface Store<S> extends Dispatcher {
    S getState();

    Subscription subscribe(Subscriber subscriber);

    interface Subscriber {
        void onStateChanged();
    }

    interface Subscription {
        void unsubscribe();
    }

    interface Creator<S> {
        Store<S> create(Reducer<S> reducer, S initialState);
    }

    interface Enhancer<S> {
        Creator<S> enhance(Creator<S> next);
    }
}
