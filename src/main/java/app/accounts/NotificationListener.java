/*
 * Declares a callback that gets protocol records under a named notification context.
 */
package app.accounts;

import protocol.ProtocolRecord;

import java.util.List;

public interface NotificationListener
{
    void onNotifications(String notificationContextName, List<ProtocolRecord> notifications);
}
