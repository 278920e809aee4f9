package callback;

/**
 * Groups callback interfaces. Callers of onError must pass a non-null error.
 */
public interface Callbacks {
  /**
   * A call back that carries an error or exception
   */
  interface ErrorCallback<T> {
    /**
     * A callback method on the occurrence of an error
     * @param error The occurred error
     */
    void onError(final /*not null*/ Throwable error);
  }
}
