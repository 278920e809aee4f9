package functional;

/**
 * Ends a subscription. The subscription handles of every package (common.Cancelable2,
 * functions.Cancelable2, reactive.Subscription) are this type.
 */
public interface Cancelable2 {

    void close();
}
