package app.accounts;

import events.NotificationItem;

import java.util.List;

/**
 * Receives notification items grouped under a named context.
 */
public interface NotificationListener
{
    void onNotifications(String notificationContextName, List<NotificationItem> notifications);
}
