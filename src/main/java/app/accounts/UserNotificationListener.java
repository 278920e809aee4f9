package app.accounts;

import events.NotificationItem;

import java.util.List;

/**
 * Same as NotificationListener, but each batch also carries its user id.
 */
public interface UserNotificationListener
{
    void onNotifications(String userId, String contextName, List<NotificationItem> list);
}
