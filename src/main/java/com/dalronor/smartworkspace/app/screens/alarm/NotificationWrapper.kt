package com.dalronor.smartworkspace.app.screens.alarm

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.navigation.NavDeepLinkBuilder
import at.kimba.smartspaces.R

/**
 * Helper class to send [Notification]s
 */
internal class NotificationWrapper(private val context: Context, private val notificationManager: NotificationManager) {

    /**
     * Sends a notification to the user
     *
     * @param notificationId the id of the notification
     * @param channel the channel of the notification
     * @param channelDescription the description of the channel
     * @param title the title of the notification
     * @param contentText the content text of the notification
     * @param destination the destination (fragment) of the intent when the notification is clicked
     * @param arguments the arguments for the fragment
     */
    fun sendNotification(
        notificationId: Int,
        channel: String,
        channelDescription: String,
        title: String,
        contentText: String,
        destination: Int,
        arguments: Bundle?
    ) {
        val notification = createNotification(
            channel,
            channelDescription,
            title,
            contentText,
            destination,
            arguments
        )

        // Posting again with the same notificationId replaces the notification that is already
        // shown instead of adding a second one.
        notificationManager.notify(notificationId, notification)
    }

    /**
     * Creates a notification and configures the corresponding channel
     *
     * @param channel the channel of the notification
     * @param channelDescription the description of the channel
     * @param title the title of the notification
     * @param contentText the content text of the notification
     * @param destination the destination (fragment) of the intent when the notification is clicked
     * @param arguments the arguments for the fragment
     */
    private fun createNotification(channel: String, channelDescription: String, title: String, contentText: String, destination: Int, arguments: Bundle?): Notification {
        // On Android 8.0 and later a notification posted to a channel that does not exist is not
        // shown, so the channel is registered before every post. Registering an existing channel
        // id again is allowed and renames it to this title.
        createNotificationChannel(channel, title, channelDescription)

        val pendingIntent = createIntent(destination, arguments)

        return createNotification(channel, pendingIntent, title, contentText)
    }

    /**
     * Creates a [PendingIntent] for navigating to the provided destination
     *
     * @param destination the destination (fragment) of the intent when the notification is clicked
     * @param arguments the arguments for the fragment
     */
    private fun createIntent(destination: Int, arguments: Bundle?): PendingIntent {
        // The deep link builds a back stack from nav_graph down to the destination. Null arguments
        // open the destination without extras.
        return NavDeepLinkBuilder(context)
            .setGraph(R.xml.nav_graph)
            .setDestination(destination)
            .setArguments(arguments)
            .createPendingIntent()
    }

    /**
     * Creates the `Channel` for the notification. Does nothing on pre-Oreo Android versions.
     *
     * @param channel the channel of the notification
     * @param channelDescription the description of the channel
     * @param title the title of the notification
     */
    @TargetApi(26)
    private fun createNotificationChannel(channel: String, title: String, channelDescription: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8.0 the channel's importance decides how intrusive the notification is.
            // The system keeps the importance of an existing channel, so changing this value does
            // not affect channels that were already created.
            val importance = NotificationManager.IMPORTANCE_HIGH
            val mChannel = NotificationChannel(channel, title, importance)
            mChannel.description = channelDescription

            notificationManager.createNotificationChannel(mChannel)
        }
    }

    /**
     * Creates the notification [android.app.Notification]
     *
     * @param channel the channel of the notification
     * @param pendingIntent the [PendingIntent] that will be navigated to when being clicked
     * @param title the title of the notification
     * @param contentText the content text of the notification
     */
    private fun createNotification(channel: String, pendingIntent: PendingIntent, title: String, contentText: String): Notification {
        // PRIORITY_HIGH only has an effect below Android 8.0. On newer versions the channel
        // importance set when the channel is created replaces it.
        return NotificationCompat.Builder(context, channel)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pendingIntent)
            .setContentTitle(title)
            .setContentText(contentText)
            .setSmallIcon(R.drawable.ic_notification)
            .setAutoCancel(true)
            .setShowWhen(true)
            .build()
    }

    companion object
}
