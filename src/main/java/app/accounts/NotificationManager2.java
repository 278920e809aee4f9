/*
 * Polls the server for pending notifications for each loaded user, applies each notification to
 * the local crypt artifacts and then deletes it on the server. A cloud push of type
 * NotificationAvailable starts pollNow, which runs refresh. Refresh reloads the users, polls each
 * user's mobile through a per-mobile serial queue and fetches config alongside. The polling and
 * pollRequested flags fold overlapping poll requests into at most one follow-up run. Notifications
 * are sent by type to key deletion or renewal, RCL updates or push-record updates, and a failed
 * batch gets one retry pass after a delay.
 */
package app.accounts;

import com.google.gson.reflect.TypeToken;
import com.zallevo.mobile.concurrent.AsyncException;

import app.log.Box;
import app.log.LogFacade;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import async.SerialTaskQueue;

import api.Codec;

import net.dalsalix.mc.model.CloudMessage;
import net.dalsalix.mc.model.CryptArtifacts;
import net.dalsalix.mc.model.InternalUser;
import net.dalsalix.mc.model.Notification;
import net.dalsalix.mc.model.QueryCryptArtifactsResult;
import net.dalsalix.mc.rest.ApiEndpoints;
import net.dalsalix.mc.rest.RestRequest;

import functions.Function;

import tasks.Async;
import tasks.CancellationToken;
import tasks.CancellationTokens;
import tasks.LoopControl;
import tasks.Task2;
import tasks.Outcome;

import analytics.AnalyticsTracker;

public class NotificationManager2 implements Codec
{
    private static final String TAG = "NotificationManagerImpl";

    private final RestClient apiClient;
    private final ApiEndpoints restService;
    private final UserManager2 userService;
    private final CryptArtifactsService cryptArtifactsService;
    private final ConfigFetcher syncService;
    private final AnalyticsTracker analytics;

    /**
     * Keyed by mobile id. Each mobile gets its own queue, created on first use and not removed
     * here, so polls for that mobile run one after another.
     */
    private final Map<String, SerialTaskQueue<Void>> pollingTasks = new HashMap<String, SerialTaskQueue<Void>>();

    /**
     * Set while a poll chain started by pollNotifications runs. pollRequested marks a request that
     * arrived meanwhile, and onPollComplete uses it to start one more poll.
     */
    private boolean polling = false;
    private boolean pollRequested = false;

    public NotificationManager2(
            final RestClient apiClient,
            final ApiEndpoints restService,
            final UserManager2 userService,
            final CryptArtifactsService cryptArtifactsService,
            final CloudMessagingSource cloudMessagingSource,
            final ConfigFetcher syncService,
            final AnalyticsTracker analytics)
    {
        this.apiClient = apiClient;
        this.restService = restService;
        this.userService = userService;
        this.cryptArtifactsService = cryptArtifactsService;
        this.syncService = syncService;
        this.analytics = analytics;

        // With no source, no push subscription is made, and polling happens only when refresh is
        // called.
        if (cloudMessagingSource != null) {
            cloudMessagingSource.getCloudMessages().run(m -> onPushReceived(analytics, m));
        }
    }

    /**
     * Users must finish loading before pollAllUsers reads userService.getUsers(). Config fetching
     * runs alongside, and the result joins both branches.
     */
    @Override
    public Task2<Void> refresh(CancellationToken cancellationToken) {
        Task2<Void> loadUsers = Async.unwrapTask(
                () -> userService.loadUsers(cancellationToken));
        Task2<Void> pollUsers = loadUsers.flatMap(
                v -> pollAllUsers(cancellationToken, v));
        Task2<Void> syncIndexes = syncService.fetchConfig(cancellationToken).toVoid();

        return Async.whenBothValues(pollUsers, syncIndexes).toVoid();
    }

    /**
     * Every push is counted, but only NotificationAvailable starts a poll. The Boolean result is
     * FALSE in both cases.
     */
    private Task2<Boolean> onPushReceived(final AnalyticsTracker analytics,
        final CloudMessage message) {
        if (analytics != null) {
            analytics.trackEvent("PushNotificationReceived");
        }
        if (message.getEventType() != CloudMessage.CloudMessageEventType.NotificationAvailable) {
            return Async.fromValue(Boolean.FALSE);
        }
        return pollNow().withValue(Boolean.FALSE);
    }

    private Task2<Void> pollNotifications(CancellationToken poller) {
        // A request made during a running poll is only recorded and returns an already-finished
        // task, so the caller does not wait for the running poll.
        if (polling) {
            pollRequested = true;
            return Async.fromValue(null);    // already polling
        }

        polling = true;
        pollRequested = false;

        // flatMapResult runs onPollComplete on success and on failure, so the polling flag is
        // cleared either way.
        return Async.unwrapTask(() -> pollOnce(poller)).flatMapResult(ex -> onPollComplete(poller, ex));
    }

    private static Void logPollFinished(Outcome ex) {
        LogFacade.info(TAG, "Polling for notifications finished");
        try {
            // get() rethrows the outcome's failure, if there is one, so it can be logged. The
            // error is then dropped and null is returned.
            ex.get();
        } catch (Exception err) {
            LogFacade.errorWithThrowable(TAG, "Couldn't poll for notifications.", err);
        }
        return null;
    }

    private Task2<Void> pollUserSerially(final InternalUser u, CancellationToken poller) {
        final String m = u.getMobileId();
        // A user with no mobile id has nothing to poll and gets an already-finished task.
        if (m == null) {
            return Async.completedVoid();
        }

        SerialTaskQueue<Void> pollingTask = pollingTasks.get(m);
        if (pollingTask == null) {
            pollingTask = new SerialTaskQueue<Void>();
            pollingTasks.put(m, pollingTask);
        }
        // Work queued for the same mobile starts only after earlier work on that queue ends.
        Task2<Void> task = pollingTask.enqueue(() -> pollUserOnce(m, u, poller));
        return task;
    }

    private Task2<Void> pollNow()
    {
        // Push-started polls run with CancellationTokens.NONE. Errors end up in the log, not in
        // the returned task.
        return pollNotifications(CancellationTokens.NONE).mapResult(ex -> logPollFinished(ex));
    }

    /**
     * The action's Boolean result is passed to deleteNotification as the completion flag. A null
     * or unhandled type still leads to deletion, with FALSE.
     */
    private Task2<Void> exec(String m, net.dalsalix.mc.model.Notification n, String userId, CancellationToken cancel) {
        try {
            Task2<Boolean> task = null;
            net.dalsalix.mc.model.Notification.NotificationType type = n.getNotificationType();
            if (type == null) {
                LogFacade.warn(TAG, "unknown notification type: " + type);
            } else {
                switch (type) {
                    case DeleteKey:
                        // DeleteKey removes the local key without a server recheck and reports
                        // TRUE.
                        task = handleKeyChange(userId, m, n.getLockId(), n.getMobileKeyId(), true, false, cancel);
                        break;
                    case RenewKey:
                        // A soft renewal keeps the local key and only rechecks. For example, props
                        // {soft: "true"} gives deleteLocal false and checkStatus true.
                        boolean soft = getBooleanProp(n.getProps(), "soft", false);
                        task = handleKeyChange(userId, m, n.getLockId(), n.getMobileKeyId(),
                                !soft, true, cancel);
                        break;
                    case UpdateRcl:
                        task = updateRcl(userId, m, n.getLockId(), cancel);
                        break;
                    case UpdatePushRecords:
                        task = updatePushRecords(userId, m, n.getLockId(), cancel);
                        break;
                    default:
                        LogFacade.warn(TAG, "unknown notification type: " + type);
                        break;
                }
            }
            if (task == null) task = Async.fromValue(Boolean.FALSE);
            // Deletion runs only after the action succeeds. Any failure of the action or of the
            // deletion is logged by logProcessError and becomes a finished null result.
            return task.flatMap((Function<Boolean, Task2<Void>, Exception>) bb -> deleteNotification(m, n, userId, cancel, bb)).mapResult(ex -> logProcessError(ex));
        }
        catch (Exception e) {
            // Exceptions thrown while building the task are logged as well and give a finished
            // task.
            LogFacade.errorWithThrowable(TAG, "Couldn't process notification.", e);
            return Async.fromValue(null);
        }
    }

    /**
     * Local artifacts are removed only when no key id was requested or the stored id matches it.
     * For example, a request for K1 while K2 is stored leaves K2 in place. With checkStatus, the
     * artifacts are queried again and the result comes from isKeyMismatch. Without it, the result
     * is TRUE.
     */
    private Task2<Boolean> handleKeyChange(String userId, String mid, String lockId,
        String requestedKeyId, boolean deleteLocal, boolean checkStatus,
        CancellationToken cancel) {
        if (deleteLocal) {
            CryptArtifacts ca = cryptArtifactsService.findArtifacts(userId, mid, lockId);
            if (ca != null) {
                String existingKeyId = ca.getId();
                if (requestedKeyId == null || requestedKeyId.equals(existingKeyId)) {
                    cryptArtifactsService.removeArtifacts(userId, mid, lockId, requestedKeyId);
                }
            }
        }
        if (checkStatus) {
            return cryptArtifactsService.queryArtifacts(userId, mid, lockId,
                null,
                null,
                cancel)
                .map(r -> isKeyMismatch(userId, mid, lockId, requestedKeyId, r));
        }
        return Async.fromValue(Boolean.TRUE);
    }

    /**
     * Returns the default for a null map or a missing key. Other values are parsed from their
     * string form, so "TRUE" gives true, while "yes" or 1 gives false.
     */
    private static boolean getBooleanProp(Map<String, Object> props, String s, boolean b) {
        if (props == null) return b;
        Object t = props.get(s);
        if (t == null) return b;
        if (t instanceof Boolean) return (Boolean)t;
        return Boolean.parseBoolean(t.toString());
    }

    private Task2<Void> processNotifications(final InternalUser u,
        final List<net.dalsalix.mc.model.Notification> notifications,
        CancellationToken poller) {
        // loop counts the passes. form holds the list for the current pass so that pollAgain can
        // swap in the failed subset.
        final Box<Integer> loop = new Box<Integer>(0);
        final Box<List<net.dalsalix.mc.model.Notification>> form = new Box<>(notifications);
        return Async.asyncLoop(() -> processBatch(form, u, poller, loop));
    }

    private Task2<Boolean> updatePushRecords(final String userId, final String mid,
            String lockId, CancellationToken cancel)
    {
        return cryptArtifactsService.updatePushRecordsRemote(userId, mid, lockId, cancel)
                .withValue(Boolean.TRUE);
    }

    private Task2<Boolean> updateRcl(final String userId, final String mid, String lockId,
            CancellationToken cancel)
    {
        return cryptArtifactsService.updateRclRemote(userId, mid, lockId, cancel)
            .withValue(Boolean.TRUE);
    }

    private Task2<LoopControl> processBatch(Box<List<net.dalsalix.mc.model.Notification>> notifications,
                                    InternalUser u, CancellationToken poller, Box<Integer> loop) {
        // Each pass starts with a fresh failure list, which pollAgain then checks.
        final List<net.dalsalix.mc.model.Notification> failedNotifications = new ArrayList<net.dalsalix.mc.model.Notification>();
        return Async.forEachAsync(notifications.value, n -> processNotification(u, poller, failedNotifications, n))
            .flatMap(v -> pollAgain(loop, failedNotifications, notifications, v));
    }

    /**
     * The query result is not read. The answer comes from the local store after the query
     * finishes: TRUE when nothing is stored, when no key id was requested or when the ids differ.
     */
    private Boolean isKeyMismatch(String userId, String mobileId, String lockId, String requestedKeyId,
        QueryCryptArtifactsResult queryResult) {
        CryptArtifacts ca = cryptArtifactsService.findArtifacts(userId, mobileId, lockId);
        return (ca == null || requestedKeyId == null || !requestedKeyId.equals(ca.getId()));
    }

    private static Void logProcessError(Outcome ex) {
        try {
            ex.get();
        }
        catch (Exception e) {
            LogFacade.errorWithThrowable(TAG, "Couldn't process notification.", e);
        }
        return null;
    }

    private static Void collectFailed(net.dalsalix.mc.model.Notification n, List<net.dalsalix.mc.model.Notification> failed, AsyncException er) {
        LogFacade.warnWithThrowable(TAG, "Couldn't process notification " + n.getId() + ".", er);
        // The notification is kept for the retry pass that pollAgain may start.
        failed.add(n);
        return null;
    }

    /**
     * For example, pass 1 ends with 2 failures: the counter becomes 1, and those 2 are tried again
     * after Async.delay(10000). Pass 2 moves the counter to 2 and breaks whether or not anything
     * failed.
     */
    private static Task2 pollAgain(Box<Integer> i, List<net.dalsalix.mc.model.Notification> failed, Box<List<net.dalsalix.mc.model.Notification>> notifications, Void v) {
        i.value = ++(i.value);
        if (i.value < 2 && !failed.isEmpty()) {
            notifications.value = failed;
            return Async.delay(10000).withValue(LoopControl.Continue);
        }
        return Async.fromValue(LoopControl.Break);
    }

    private Task2<Void> deleteNotification(String mid, net.dalsalix.mc.model.Notification n, String userId,
                              CancellationToken cancel, Boolean b) {
        // The action's Boolean becomes part of the completed-notification URL. The DELETE is sent
        // under the user's id, and the response is dropped.
        String url = restService.completedNotificationUrl(mid, n.getId(), b);
        return apiClient.requestClass(userId, url,
            RestRequest.HttpMethod.DELETE, null, null, cancel).toVoid();
    }

    private static Void logPollError(final InternalUser user, AsyncException er) {
        LogFacade.warnWithThrowable(TAG, "Couldn't poll for notification for user " + user.getId()+".", er);
        return null;
    }

    private void trackPolled() {
        if (analytics != null) {
            analytics.trackEvent("NotificationPolled");
        }
    }

    private Task2<Void> pollAllUsers(CancellationToken cancel, Void v) {
        // pollUser turns each user's failure into a logged Continue, so one user's error does not
        // stop the others. The poll is counted once the whole round ends.
        return Async.forEachAsync(userService.getUsers(), u -> pollUser(cancel, u))
            .onCompletion(() -> trackPolled());
    }

    private Task2<LoopControl> pollUser(CancellationToken cancel, final InternalUser u) {
        return pollUserSerially(u, cancel).recoverValue(er -> logPollError(u, er)).withValue(LoopControl.Continue);
    }

    private Task2<Void> onPollComplete(CancellationToken poller, Outcome ex) {
        try {
            ex.get();
        }
        catch (Exception e) {
            LogFacade.errorWithThrowable(TAG, "Error while polling for notifications.", e);
        }
        // polling is cleared before pollRequested is checked so that the follow-up call is not
        // turned away. Several requests during one poll lead to a single extra run.
        polling = false;
        if (pollRequested) return pollNotifications(poller);
        return Async.fromValue(null);
    }

    private Task2<Void> pollOnce(final CancellationToken poller) {
        // Each poll is a full refresh, so it also reloads users and fetches config.
        return refresh(poller);
    }

    private Task2<LoopControl> processNotification(final InternalUser user,
            final CancellationToken poller,
            final List<net.dalsalix.mc.model.Notification> failed,
             final net.dalsalix.mc.model.Notification notification)
    {
        // A failure that reaches this task adds the notification to the failed list. The loop
        // continues either way.
        return exec(user.getMobileId(), notification, user.getId(),
                poller).recoverValue(er -> collectFailed(
                    notification, failed, er)).withValue(LoopControl.Continue);
    }

    private Task2<Void> pollUserOnce(String mid, InternalUser u, CancellationToken poller) {
        // unwrapTask turns a thrown exception into a failed task. A failed fetch skips processing
        // and reaches the recoverValue in pollUser.
        return Async.unwrapTask(() -> fetchNotifications(mid, u, poller)).flatMap(
                (Function<ArrayList, Task2<Void>, Exception>) notifications
                -> processNotifications(u, notifications, poller));
    }

    private Task2<ArrayList> fetchNotifications(final String mid, final InternalUser u,
            CancellationToken poller) {
        // The TypeToken gives Gson the generic element type, so the JSON array becomes
        // Notification objects and not plain maps.
        final Type type = new TypeToken<ArrayList<net.dalsalix.mc.model.Notification>>() {
        }.getType();
        final String uri = restService.notificationsUrl(mid);
        return apiClient.requestType(u.getId(), uri,
                RestRequest.HttpMethod.GET, null, type, poller);
    }
}
