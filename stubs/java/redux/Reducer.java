// Stand-in for the redux library the store is built on (not served by Maven Central), written from the app's callers.
package redux;

public interface Reducer<S> {
    S reduce(S state, Object action);
}
