/*
 * Contract for switching touch handling on or off and for receiving OnTouchManager touch events.
 */
package net.solmedex;

import net.solmedex.sdk.ontouch.OnTouchManager;

public interface TouchListener {
    void setTouchEnabled(boolean enabled);

    void onTouchEvent(OnTouchManager manager);
}
