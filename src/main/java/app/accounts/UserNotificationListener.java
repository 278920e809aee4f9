/*
 * Declares a callback that gets one user's protocol records under a named context.
 */
package app.accounts;

import protocol.ProtocolRecord;

import java.util.List;

public interface UserNotificationListener
{
    void onNotifications(String userId, String contextName, List<ProtocolRecord> list);
}
