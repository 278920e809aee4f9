/*
 * Interface for getting, refreshing and resetting a cloud messaging token and for receiving cloud
 * messages.
 */
package app.accounts;

import app.log.AsyncAction;

import net.dalsalix.mc.model.CloudMessage;

import tasks.Task2;

public interface CloudMessagingSource {

    AsyncAction<String> getCloudMessagingToken();

    Task2<String> refreshToken();

    void resetToken();

    AsyncAction<CloudMessage> getCloudMessages();
}
