/*
 * Handle whose close removes a callback; close declares no IOException.
 */
package tasks;

import java.io.Closeable;

public interface CancellationRegistration extends Closeable {

    @Override
    void close();
}
