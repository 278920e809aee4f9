/*
 * Runs commands against a lock over a device connection and turns the outcome into a
 * CommandResult, recording analytics around each interaction. triggerLockAsync enters through
 * executeCommand, which opens an analytics session. runCommand then rejects unsupported lock
 * versions, may synchronise the lock clock with the server, and lets executeCommands hand a
 * CommandExecutor to the protocol manager. That executor acquires a pooled resource, connects,
 * runs each CommandStep by splitting its messages into size-limited chunks and resending while the
 * lock answers with the retry code, then closes, releases the resource and maps errors.
 * Notifications found in responses are gathered during a run and delivered when the tasks
 * complete, while sendRequest and getPublicStateInfo perform one request/response exchange outside
 * the step machinery.
 */
package app.accounts;

import app.keycontainer.AttributeListCodec;
import app.keycontainer.PrimitiveReader;
import app.keycontainer.ProtocolCodec;
import app.log.Base64Utils;
import app.log.Box;
import app.log.CommandLogParams;
import app.log.LogFacade;

import clock.ClockPolicy;
import clock.ServerClock;

import async.ResourcePool;

import com.zallevo.mobile.concurrent.AsyncException;
import com.zallevo.mobile.model.CommandResult;
import com.zallevo.mobile.model.PublicStateInfo;
import com.zallevo.mobile.model.SyncLockCommandResult;

import lock.LockContext;

import app.model.LockState;
import protocol.ProtocolKey;
import protocol.ProtocolKeyHolder;
import app.model.ProtocolMessage;
import app.model.ProtocolPayload;
import protocol.ProtocolRecord;
import protocol.ProtocolResponse;
import protocol.ReadDispatcher;
import app.model.Attribute;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import facade.CommandExecutionFacade;

import net.dalsalix.mc.manager.CommandExecutionException;
import net.dalsalix.mc.model.InternalUser;
import net.dalsalix.mc.model.LockType;
import net.dalsalix.mc.model.ServerClockTime;
import net.dalsalix.mc.model.ValidityError;
import net.dalsalix.mc.rest.ApiEndpoints;
import net.dalsalix.mc.rest.RequestModifier;

import device.LockDevice;

import codec.Codec;

import functions.ThrowingCallback;
import functions.Function;
import functions.Pair;

import tasks.Async;
import tasks.CancellationToken;
import tasks.LoopControl;
import tasks.Task2;
import tasks.Outcome;

import analytics.AnalyticsTracker;
import logging.LogSink;

import net.elvilio.ServiceRequests;

import app.accounts.CommandProtocolManager.CommandExecutor;
import app.accounts.CommandProtocolManager.CommandStep;
import app.accounts.CommandProtocolManager.CommandTarget;

public class CommandExecutionFacadeImpl implements CommandExecutionFacade {

    /**
     * Tag passed to every LogFacade call in this class.
     */
    private static final String TAG = "net.dalsalix.mc.manager.CommandExecutionFacadeImpl";

    //region Fields

    private final RequestDecorator requestDecorator;
    private final DeviceInfo deviceInfo;
    /**
     * May be null; every use is guarded, and without it no session is started, no event tracked
     * and no error reported.
     */
    private final AnalyticsTracker analytics;
    private final CommandProtocolManager protocolManager;
    /**
     * Receives notifications grouped by push token, together with the Base64-encoded lock state,
     * after protocolManager.execute completes; it is separate from the per-executor
     * NotificationListener built in executeCommands.
     */
    private final UserNotificationListener notificationListener;
    /**
     * Used only to parse the lock type from the lock reference for analytics parameters.
     */
    private final CryptArtifactsService artifactsService;
    private final ApiEndpoints apiEndpoints;
    private final ClockPolicy clockPolicy;
    /**
     * Supplies the server time stamped on PublicStateInfo built from lock responses.
     */
    private final ServerClock serverClock;
    /**
     * Performs the HTTP synchronise call in fetchRemote.
     */
    private final ServiceRequests serviceRequests;

    //endregion

    //region Initialization

    public CommandExecutionFacadeImpl(
            RequestDecorator requestDecorator,
            DeviceInfo deviceInfo,
            AnalyticsTracker analytics,
            CommandProtocolManager protocolManager,
            UserNotificationListener notificationListener,
            CryptArtifactsService artifactsService,
            ApiEndpoints apiEndpoints,
            ClockPolicy clockPolicy,
            ServerClock serverClock,
            ServiceRequests serviceRequests) {
        this.requestDecorator = requestDecorator;
        this.deviceInfo = deviceInfo;
        this.analytics = analytics;
        this.protocolManager = protocolManager;
        this.notificationListener = notificationListener;
        this.artifactsService = artifactsService;
        this.apiEndpoints = apiEndpoints;
        this.clockPolicy = clockPolicy;
        this.serverClock = serverClock;
        this.serviceRequests = serviceRequests;
    }

    /**
     * Builds the CommandExecutor passed to protocolManager.execute; the ResourcePool is created
     * once here, so every runSteps call made through this executor acquires from the same pool
     * before connecting.
     */
    private CommandExecutor createExecutor(LockDevice lockDevice, NotificationListener notificationListener) {
        ResourcePool pool = new ResourcePool();

        return (lockContext, user, commandSteps, cancellationToken) -> CommandExecutionFacadeImpl.this.runCommandSteps(pool, lockDevice, notificationListener, lockContext, user, commandSteps, cancellationToken);
    }

    //endregion

    private Task2<CommandResult> executeCommand(final LockDevice lockDevice, final Function<LockContext, ProtocolKey, RuntimeException> keyFactory, final String tagtype, List<CommandTarget> commandTargets, CancellationToken cancellationToken) {

        // Boxed so the mapResult lambda can read the session; it stays null when analytics is
        // absent.
        final Box<LogSink> sessionBox = new Box<>(null);

        if (analytics != null) {
            sessionBox.value = analytics.startSession("lock_interaction");
        }

        LogSink tmpSession = sessionBox.value;
        if (tmpSession != null) {
            tmpSession.start();
        }

        // mapResult receives the Outcome whether the command succeeded or failed, so
        // finishInteraction records analytics and stops the session in both cases before returning
        // the result or rethrowing.
        return runCommand(lockDevice, keyFactory, commandTargets, cancellationToken)
                .mapResult(finishedRequest -> finishInteraction(lockDevice, tagtype, sessionBox.value, finishedRequest));
    }

    /**
     * Validates the lock, optionally resynchronises its clock, then runs the command targets; a
     * failure rooted in CommandExecutionException becomes a CommandResult, while any other failure
     * stays a failed task.
     */
    private Task2<CommandResult> runCommand(LockDevice lockDevice, Function<LockContext, ProtocolKey, RuntimeException> keyFactory, List<CommandTarget> commandTargets, CancellationToken cancellationToken) {
        LogFacade.info(TAG, "Starting command execution.");

        if (lockDevice == null) {
            // A null device yields an UnknownTagType result at once, with no dates and no lock
            // state.
            return Async.fromValue(new CommandResult(null, null, CommandResult.CommandResultCode.UnknownTagType, null, null, null));
        }

        final LockContext lockContext = lockDevice.getContext();

        // When the lock type is 1, the clock synchronisation below is skipped.
        final boolean isVirtualLock = lockContext.getLockState().getType() == 1;

        // Versions below 6 or above 255 are rejected before any connection; the result still
        // carries the lock's status date, the server time and the lock state.
        if (lockContext.getLockState().getVersion() < 6) {
            CommandResult commandResult = new CommandResult(lockContext.getLockState().getStatus().getDate(), lockContext.getServerTime(), CommandResult.CommandResultCode.LockVersionTooOld, null, null, lockContext.getLockState());
            return Async.fromValue(commandResult);
        }

        if (lockContext.getLockState().getVersion() > 255) {
            CommandResult commandResult = new CommandResult(lockContext.getLockState().getStatus().getDate(), lockContext.getServerTime(), CommandResult.CommandResultCode.LockVersionTooYoung, null, null, lockContext.getLockState());
            return Async.fromValue(commandResult);
        }

        // Null when either clock value is missing, in which case the offset below counts as 0 and
        // no sync happens.
        Long clockOffset = getClockOffset(lockContext);
        // Example: a lock clock 5 minutes ahead gives 300000 ms, above the 60000 ms threshold, so
        // a sync runs; because 300000 is not above 600000 the sync timeout is 2000 rather than
        // 30000.
        long offset = clockOffset == null ? 0L : Math.abs(clockOffset);

        // sync with the server if the lock clock is off by more than 1 min and the lock version is at least 16
        Task2<Void> requestSynchronization =
                (!isVirtualLock && offset > 60 * 1000L && lockContext.getLockState().getVersion() >= 16)
                        ? this.syncLock(
                        null,
                        lockDevice,
                        offset > 10 * 60 * 1000L ? 30 * 1000 : 2 * 1000,
                        "time",
                        new ThrowingCallback<Float, RuntimeException>() {
                            // Progress reports from the sync request are ignored.
                            @Override
                            public void invoke(Float arg1) {
                            }
                        },
                        cancellationToken).flatMapResult(new Function<Outcome<? extends SyncLockCommandResult>, Task2<Void>, Exception>() {
                    // A failed sync is logged and swallowed; the public state is then read from
                    // the lock whether or not the sync succeeded.
                    @Override
                    public Task2<Void> invoke(Outcome<? extends SyncLockCommandResult> t) {
                        try {
                            t.get();
                        } catch (Exception e) {
                            LogFacade.warnWithThrowable(TAG, "Couldn't sync lock with server.", e);
                        }

                        // Only completion matters here; the PublicStateInfo value is dropped by
                        // toVoid.
                        return getPublicStateInfo(lockDevice, cancellationToken).toVoid();
                    }
                }).mapResult(new Function<Outcome<? extends Void>, Void, Exception>() {
                    // A failed state read is also only logged, so the sync branch always completes
                    // with null and never fails the command.
                    @Override
                    public Void invoke(Outcome<? extends Void> t) {
                        try {
                            t.get();
                        } catch (Exception e) {
                            LogFacade.warnWithThrowable(TAG, "Couldn't sync lock with server.", e);
                        }

                        return null;
                    }
                })
                        : Async.fromValue(null);

        // The key is created before the commands run and is shared by every command target in this
        // execution.
        final ProtocolKey protocolKey = keyFactory.invoke(lockContext);

        // Commands start only after the sync chain has finished; recoverValue turns
        // CommandExecutionException failures into a CommandResult and rethrows anything else.
        return requestSynchronization
                .flatMap(t -> executeCommands(lockDevice, lockContext, protocolKey, commandTargets, cancellationToken, t))
                .recoverValue(e -> toCommandResult(lockContext, e));
    }

    /**
     * Returns lock status time minus the server's best time in milliseconds, positive when the
     * lock runs ahead; it returns null when the context, state, status or either time is missing.
     */
    private Long getClockOffset(LockContext lockContext) {
        if (lockContext == null || lockContext.getLockState() == null || lockContext.getLockState().getStatus() == null) {
            return null;
        }

        Date lockTime = lockContext.getLockState().getStatus().getDate();
        ServerClockTime serverTime = lockContext.getServerTime();

        return (lockTime != null && serverTime != null)
                ? lockTime.getTime() - serverTime.getBestTime().getTime()
                : null;
    }

    /**
     * Runs one user's steps on the device and reduces them to a UserCommandResult. A null step
     * list yields a null result without acquiring the pool or connecting.
     */
    private Task2<CommandResult.UserCommandResult> runCommandSteps(ResourcePool pool,
                                  LockDevice lockDevice,
                                  NotificationListener notificationListener,
                                  LockContext lockContext,
                                  InternalUser user,
                                  List<? extends CommandStep> commandSteps,
                                  CancellationToken cancellationToken) {
        if (commandSteps == null) {
            return Async.fromValue(null);
        }

        final String userName = user != null ? user.getId() : null;
        final List<ProtocolRecord> notifications = new ArrayList<>();
        // Set by connectWithResource once acquisition succeeds, so releaseResource has something
        // to release only when a resource was actually obtained.
        final Box<ResourcePool.Releasable> releasableBox = new Box<>();

        // Order matters: acquire, connect, run the steps, then close with close errors discarded,
        // release the resource, and map any error to CommandExecutionException (mapExecutionError
        // always throws). Listeners are notified whatever the outcome; only a successful step list
        // reaches buildUserResult.
        return Async.unwrapTask(() -> CommandExecutionFacadeImpl.acquireResource(pool, cancellationToken))
                .flatMap((fun) -> CommandExecutionFacadeImpl.connectWithResource(releasableBox, lockDevice, cancellationToken, (ResourcePool.Releasable) fun))
                .flatMap(new LogonContinuation(this, commandSteps, lockContext, lockDevice, user, cancellationToken, notifications))
                .ensure(() -> CommandExecutionFacadeImpl.disconnectIgnoringErrors(lockDevice))
                .onCompletion(() -> CommandExecutionFacadeImpl.releaseResource(releasableBox))
                .recoverValue(e -> CommandExecutionFacadeImpl.this.mapExecutionError(user, e))
                .onCompletion(() -> CommandExecutionFacadeImpl.notifyListeners(notifications, notificationListener, user))
                .map(stepResults -> CommandExecutionFacadeImpl.this.buildUserResult(commandSteps, userName, lockContext, stepResults));
    }

    /**
     * Tracks one lock_interaction event and stops the log session for both outcomes; on failure
     * the event carries a null result and the original error is rethrown, on success the
     * CommandResult is returned unchanged. The lock type is parsed only when a lock state exists.
     */
    private CommandResult finishInteraction(LockDevice lockDevice, String tagtype, LogSink logSession, Outcome finishedRequest) throws Exception {
        LockState lockState = lockDevice != null && lockDevice.getContext() != null ? lockDevice.getContext().getLockState() : null;

        CommandResult tmpResult;
        try {
            // get() rethrows the task's failure, which sends control to the failure branch.
            tmpResult = (CommandResult) finishedRequest.get();
        } catch (Throwable err) {
            if (analytics != null) {
                LockType lockType = lockState != null ? artifactsService.parseLockType(lockState.getLockRef()) : null;
                analytics.track("lock_interaction", CommandLogParams.buildCommandParams(lockDevice, null, tagtype, lockState, lockType, deviceInfo.isKeyguardLocked()));

                if (logSession != null) {
                    CommandLogParams.addCommandParams(logSession, lockDevice, null, tagtype, lockState, lockType, deviceInfo.isKeyguardLocked());
                    logSession.stop();
                }
            }

            throw err;
        }

        if (analytics != null) {
            LockType lockType = lockState != null ? artifactsService.parseLockType(lockState.getLockRef()) : null;
            analytics.track("lock_interaction", CommandLogParams.buildCommandParams(lockDevice, tmpResult, tagtype, lockState, lockType, deviceInfo.isKeyguardLocked()));

            if (logSession != null) {
                CommandLogParams.addCommandParams(logSession, lockDevice, tmpResult, tagtype, lockState, lockType, deviceInfo.isKeyguardLocked());

                logSession.stop();
            }
        }

        return tmpResult;
    }

    /**
     * Notifications the executor reports are grouped by push token during execute and, once it
     * completes in any outcome, passed to the field listener with the current lock state.
     */
    private Task2<CommandResult> executeCommands(LockDevice lockDevice, LockContext lockContext, ProtocolKey protocolKey, List<CommandTarget> commandTargets, CancellationToken cancellationToken, Void t) {
        final Map<String, List<ProtocolRecord>> notifications = new HashMap<>();
        CommandExecutor executor = createExecutor(lockDevice, (pushToken, records) -> collectNotifications(notifications, pushToken, records));

        return protocolManager.execute(executor, lockContext, protocolKey, commandTargets, cancellationToken)
                .onCompletion(() -> CommandExecutionFacadeImpl.this.dispatchNotifications(lockContext, notifications));
    }

    /**
     * Only a CommandExecutionException at the root becomes a result, carrying its result code plus
     * the lock date, server time and lock state; any other failure is rethrown so the task stays
     * failed.
     */
    private static CommandResult toCommandResult(LockContext lockContext, AsyncException e) throws Exception {
        Exception cause = e.getRootCause();
        if (cause instanceof CommandExecutionException) {
            LogFacade.infoWithThrowable(TAG, "Couldn't execute command.", e);
            CommandResult.CommandResultCode errorCode = ((CommandExecutionException) cause).getCommandResultCode();
            return new CommandResult(
                    lockContext.getLockState().getStatus().getDate(),
                    lockContext.getServerTime(),
                    errorCode, null, null, lockContext.getLockState());
        }
        throw e;
    }

    private static Task2<Void> connectDevice(LockDevice lockDevice, CancellationToken cancellationToken) {
        return lockDevice.connect(cancellationToken);
    }

    /**
     * Sends the single command record with no key provider.
     */
    private static Task2<List<ProtocolMessage>> sendCommand(LockDevice lockDevice, Attribute commandRecord, CancellationToken cancellationToken, Void v) {
        return lockDevice.sendPayloads(Arrays.asList(commandRecord), null, cancellationToken);
    }

    /**
     * Closes the device and turns any close failure into a null value so cleanup never fails the
     * chain.
     */
    private static Task2<Void> ignoreErrors(LockDevice lockDevice) {
        return lockDevice.getCloseTask().recoverValue(e -> discardError(e));
    }

    /**
     * Returns the first ProtocolResponse among the messages, or null when the list is null or
     * contains none.
     */
    private static ProtocolResponse findResponse(List<ProtocolMessage> receivedMessages) {
        if (receivedMessages != null) {
            for (ProtocolMessage message : receivedMessages) {
                if (message instanceof ProtocolResponse) {
                    return (ProtocolResponse) message;
                }
            }
        }

        return null;
    }

    //region Private Methods

    private CommandResult.UserCommandResult buildUserResult(List<? extends CommandStep> commandSteps, final String userName, LockContext lockContext, List<Pair<CommandStep, List<ProtocolMessage>>> stepResults) {
        // Every step is reset before its stored responses are parsed below.
        for (CommandStep step : commandSteps) {
            step.reset();
        }

        // A null step-results list maps to Unauthorized with no inner result.
        if (stepResults == null) {
            return new CommandResult.UserCommandResult(userName, CommandResult.UserCommandResult.UserCommandResultCode.Unauthorized, null);
        }

        Object innerResult = null;
        CommandResult.UserCommandResult.UserCommandResultCode resultCode = CommandResult.UserCommandResult.UserCommandResultCode.TechnicalError;

        // Each pair overwrites both the code and the parsed result, so the returned result
        // reflects the last step only; with an empty list the code stays TechnicalError and the
        // inner result stays null.
        for (Pair<CommandStep, List<ProtocolMessage>> stepResult : stepResults) {
            resultCode = resolveUserResultCode(lockContext, stepResult.getSecond());
            innerResult = stepResult.getFirst().parseResult(stepResult.getSecond());
        }

        LogFacade.info(TAG, "Command execution completed.");
        return new CommandResult.UserCommandResult(userName, resultCode, innerResult);
    }

    /**
     * Appends one chunk's messages to the step's response list and extracts notifications:
     * ProtocolRecords are taken as they are, and a ReadDispatcher payload with bytes is decoded as
     * one attribute and wrapped in a record. It always returns Continue, so the chunk loop
     * proceeds.
     */
    private static LoopControl collectResponses(List<ProtocolMessage> finalResponses, Box<Boolean> shouldRetry, List<ProtocolRecord> notifications, List<ProtocolMessage> responseMessages) {
        finalResponses.addAll(responseMessages);

        if (responseMessages != null) {
            for (ProtocolMessage message : responseMessages) {
                if (message instanceof ProtocolResponse) {
                    ProtocolResponse response = (ProtocolResponse) message;

                    // Code 9 sets the retry flag that shouldContinue reads after all chunks are
                    // sent, causing the whole step to be rebuilt and resent.
                    if (response.getCode() == 9) {
                        shouldRetry.value = true;

                        LogFacade.info(TAG, "Session nonce expired. retrying.");
                    }

                    if (response.getPayload() instanceof ReadDispatcher.Payload) {
                        ReadDispatcher.Payload payload = (ReadDispatcher.Payload) response.getPayload();

                        if (payload.getBytes() != null && payload.getBytes().length > 0) {
                            // Only the first attribute in the payload bytes is read.
                            PrimitiveReader input = new PrimitiveReader(new ByteArrayInputStream(payload.getBytes()));
                            Attribute recordStruct = AttributeListCodec.readAttribute(input);
                            notifications.add(new ProtocolRecord(recordStruct.getType(), recordStruct.getData()));
                        }
                    }
                }

                if (message instanceof ProtocolRecord) {
                    ProtocolRecord notification = (ProtocolRecord) message;
                    notifications.add(notification);
                }
            }
        }

        return LoopControl.Continue;
    }

    /**
     * Encodes one chunk into a payload and sends it with the step's key provider, then records the
     * replies.
     */
    private static Task2<LoopControl> processPayloads(LockDevice lockDevice, CommandStep commandStep, CancellationToken cancellationToken, List<ProtocolMessage> responseMessages, Box<Boolean> shouldRetry, List<ProtocolRecord> notifications, List<byte[]> chunk) {
        final ProtocolPayload payload = ProtocolCodec.toPayload(chunk);

        return Async.unwrapTask(() -> sendPayloads(lockDevice, payload, commandStep, cancellationToken))
                .map(currentResponses -> collectResponses(responseMessages, shouldRetry, notifications, currentResponses));
    }

    /**
     * Continue makes asyncLoop call sendAndReceive again; Break ends the step.
     */
    private static LoopControl shouldContinue(Box<Boolean> shouldRetry, Void aVoid) {
        return shouldRetry.value ? LoopControl.Continue : LoopControl.Break;
    }

    /**
     * One attempt of a step: it builds messages with a null key index, splits them to the device's
     * maximum payload size and sends each chunk. The retry flag is fresh on every attempt, so
     * retries stop as soon as an attempt gets no response with code 9.
     */
    private Task2<LoopControl> sendAndReceive(CommandStep commandStep, LockContext lockContext, LockDevice lockDevice, InternalUser user, List<ProtocolMessage> responseMessages, CancellationToken cancellationToken, List<ProtocolRecord> notifications) {
        final Box<Boolean> shouldRetry = new Box<>(false);
        List<List<byte[]>> fragments;

        try {
            fragments = splitPayloads(commandStep.buildMessages(lockContext, null), lockDevice.getMaxPayloadSize());
        } catch (Exception e) {
            if (analytics != null) {
                analytics.reportError("Couldn't retreive command NDEF message.", e);
            }

            LogFacade.errorWithThrowable(TAG, "Couldn't retreive command NDEF message.", e);
            // A message build failure ends the step with a TechnicalError
            // CommandExecutionException, without sending anything.
            return Async.fromException(new CommandExecutionException(user, CommandResult.CommandResultCode.TechnicalError, CommandResult.UserCommandResult.UserCommandResultCode.TechnicalError));
        }

        // responseMessages is shared by every attempt and is what the step stores as its result,
        // so clearing it here keeps only the final attempt's replies.
        responseMessages.clear();

        return Async.forEachAsync(fragments, chunk -> processPayloads(lockDevice, commandStep, cancellationToken, responseMessages, shouldRetry, notifications, chunk))
                .map(aVoid -> shouldContinue(shouldRetry, aVoid));
    }

    /**
     * Stores the step with its response list and continues to the next step.
     */
    private static LoopControl addStepResult(List<Pair<CommandStep, List<ProtocolMessage>>> stepResults, CommandStep commandStep, List<ProtocolMessage> finalResponses, Void aVoid) {
        stepResults.add(new Pair<>(commandStep, finalResponses));

        return LoopControl.Continue;
    }

    /**
     * The same responseMessages list is reused across attempts and is the list stored in
     * stepResults.
     */
    private Task2<LoopControl> runStep(LockContext lockContext, LockDevice lockDevice, InternalUser user, CancellationToken cancellationToken, List<ProtocolRecord> notifications, List<Pair<CommandStep, List<ProtocolMessage>>> stepResults, CommandStep commandStep) {
        final List<ProtocolMessage> responseMessages = new ArrayList<>();

        return Async.asyncLoop(() -> sendAndReceive(commandStep, lockContext, lockDevice, user, responseMessages, cancellationToken, notifications))
                .map(aVoid -> addStepResult(stepResults, commandStep, responseMessages, aVoid));
    }

    /**
     * Steps are run one per forEachAsync element and each appends its pair to the shared
     * stepResults list, which is returned once all steps finish.
     */
    private Task2<List<Pair<CommandStep, List<ProtocolMessage>>>> runStepSet(List<? extends CommandStep> commandSteps, LockContext lockContext, LockDevice lockDevice, InternalUser user, CancellationToken cancellationToken, List<ProtocolRecord> notifications, Void aVoid) {
        final List<Pair<CommandStep, List<ProtocolMessage>>> stepResults = new ArrayList<>();

        return Async.forEachAsync(commandSteps, commandStep -> runStep(lockContext, lockDevice, user, cancellationToken, notifications, stepResults, commandStep))
                .withValue(stepResults);
    }

    // entry point for the logon continuation
    public static Task2<List<Pair<CommandStep, List<ProtocolMessage>>>> invokeRunStepSet(CommandExecutionFacadeImpl facade, List<? extends CommandStep> commandSteps, LockContext lockContext, LockDevice lockDevice, InternalUser user, CancellationToken cancellationToken, List<ProtocolRecord> notifications, Void aVoid) {
        // Public static access to the private runStepSet.
        return facade.runStepSet(commandSteps, lockContext, lockDevice, user, cancellationToken, notifications, aVoid);
    }

    private static Void ignoreError(AsyncException e) {
        // ignore errors
        return null;
    }

    /**
     * Closes the device, discarding any close failure so cleanup never replaces the chain's own
     * outcome.
     */
    private static Task2<Void> disconnectIgnoringErrors(LockDevice lockDevice) {
        return lockDevice.getCloseTask().recoverValue(e -> ignoreError(e));
    }

    /**
     * Clearing the box after release means a second call does nothing; it also does nothing if
     * acquisition never completed.
     */
    private static void releaseResource(Box<ResourcePool.Releasable> resourceHolder) {
        if (resourceHolder.value != null) {
            resourceHolder.value.release();
            resourceHolder.value = null;
        }
    }

    /**
     * Always throws, which lets it serve as a recoverValue handler: CommandExecutionException is
     * rethrown unchanged, IOException becomes LockCommunicationError, and anything else is
     * reported to analytics and becomes TechnicalError.
     */
    private List<Pair<CommandStep, List<ProtocolMessage>>> mapExecutionError(InternalUser user, AsyncException e) throws Exception {
        Exception innerException = e.getRootCause();

        if (innerException instanceof CommandExecutionException) {
            throw e;
        }

        if (innerException instanceof IOException) {
            LogFacade.errorWithThrowable(TAG, "command execution IO error.", innerException);
            throw new CommandExecutionException(user, CommandResult.CommandResultCode.LockCommunicationError, CommandResult.UserCommandResult.UserCommandResultCode.LockCommunicationError);
        }

        if (analytics != null) {
            analytics.reportError("command execution exception", innerException);
        }
        LogFacade.errorWithThrowable(TAG, "command execution exception", innerException);
        throw new CommandExecutionException(user, CommandResult.CommandResultCode.TechnicalError, CommandResult.UserCommandResult.UserCommandResultCode.TechnicalError);
    }

    /**
     * Called only when notifications exist; the user id passed is null when no user is given.
     */
    private static void notifyListeners(List<ProtocolRecord> notifications, NotificationListener notificationListener, InternalUser user) {
        if (notifications.size() > 0) {
            notificationListener.onNotifications(user == null ? null : user.getId(), notifications);
        }
    }

    /**
     * Groups records under their push token, creating the list on first use; null record lists are
     * ignored.
     */
    private static void collectNotifications(Map<String, List<ProtocolRecord>> notifications, String pushToken, List<ProtocolRecord> records) {
        if (records != null) {
            List<ProtocolRecord> existingRecords = notifications.get(pushToken);

            if (existingRecords == null) {
                existingRecords = new ArrayList<>();
                notifications.put(pushToken, existingRecords);
            }

            existingRecords.addAll(records);
        }
    }

    private static Void discardError(AsyncException e) {
        // ignore errors
        return null;
    }

    private void dispatchNotifications(LockContext lockContext, Map<String, List<ProtocolRecord>> notifications) {
        // The lock state bytes are Base64-encoded once and shared by every push token entry.
        sendNotifications(Base64Utils.encode(lockContext.getLockState().getBytes()), notifications);
    }

    private static Task2<ResourcePool.Releasable> acquireResource(ResourcePool pool, CancellationToken cancellationToken) {
        return pool.acquire(cancellationToken);
    }

    /**
     * The releasable is stored before connecting, so it is released even when the connect fails.
     */
    private static Task2<Void> connectWithResource(Box<ResourcePool.Releasable> releasableBox, LockDevice lockDevice, CancellationToken cancellationToken, ResourcePool.Releasable releasable) {
        releasableBox.value = releasable;

        return lockDevice.connect(cancellationToken);
    }

    private static Task2<List<ProtocolMessage>> sendPayloads(LockDevice lockDevice, ProtocolPayload payload, CommandStep commandStep, CancellationToken cancellationToken) {
        // Uses the step's key provider, unlike sendCommand, which sends without one.
        return lockDevice.sendPayloads(payload.getAttributes(), commandStep.getKeyProvider(), cancellationToken);
    }

    /**
     * Returns null when the response is missing or its payload is not a LockState; the state is
     * stamped with the current server time.
     */
    private PublicStateInfo toPublicStateInfo(ProtocolResponse response) {
        ServerClockTime serverTime = serverClock.now();

        if (response != null && response.getPayload() instanceof LockState) {
            return new PublicStateInfo((LockState) response.getPayload(), serverTime);
        }

        return null;
    }

    private RequestModifier createCallContext(String tokenUrl) {
        return requestDecorator.createCallContext(tokenUrl);
    }

    /**
     * Calls the synchronise URL for the given keyholder id using the device's credentials, the
     * given timeout and progress callback.
     */
    private Task2<String> fetchRemote(LockDevice lockDevice, String keyholderId, Integer timeout, ThrowingCallback<Float, RuntimeException> callback, CancellationToken cancellationToken, RequestModifier builder) {

        return serviceRequests.requestResponse(builder, lockDevice.getCredentials(), apiEndpoints.synchronizeUrl(keyholderId), timeout, callback, cancellationToken);
    }

    /**
     * get() rethrows request failures. A body equal to "ok" in any letter case, or a null body,
     * yields Ok; any other text is Generic (for example "OK" gives Ok, "error" gives Generic).
     */
    private static SyncLockCommandResult toSyncResult(Outcome response) throws Exception {
        String content = (String) response.get();

        return new SyncLockCommandResult(content != null && !content.toLowerCase().equals("ok")
                ? ValidityError.Generic
                : ValidityError.Ok);
    }

    /**
     * Builds the request context from tokenUrl, runs the synchronise request and maps the response
     * body to a sync result.
     */
    private Task2<SyncLockCommandResult> syncLock(final String tokenUrl, final LockDevice lockDevice, final Integer timeout, final String keyholderId, ThrowingCallback<Float, RuntimeException> reportProgress, CancellationToken cancellationToken) {
        return Async.callAsync(() -> createCallContext(tokenUrl))
                .flatMap((fun) -> fetchRemote(lockDevice, keyholderId, timeout, reportProgress, cancellationToken, fun))
                .mapResult(o -> toSyncResult(o));
    }

    private static ProtocolKey createProtocolKey(LockContext lockContext) {
        // Each call creates a fresh key from a new Codec.
        return new Codec().createKey();
    }

    //endregion

    public Task2<ProtocolResponse> sendRequest(final LockDevice lockDevice, ProtocolKey protocolKey, CancellationToken cancellationToken) {
        // Builds a command for the lock's version; if that fails, the failed task is returned
        // without connecting. Otherwise the method connects, sends, always closes with close
        // errors ignored, and yields the first ProtocolResponse or null.
        final Attribute commandRecord;

        try {
            commandRecord = protocolManager.buildCommand(lockDevice.getContext().getLockState().getVersion(), protocolKey);
        } catch (Exception e) {
            return Async.fromException(e);
        }

        return Async.unwrapTask(() -> connectDevice(lockDevice, cancellationToken))
                .flatMap(v -> sendCommand(lockDevice, commandRecord, cancellationToken, v))
                .ensure(() -> ignoreErrors(lockDevice))
                .map(receivedMessages -> findResponse(receivedMessages));
    }

    /**
     * Null messages mean TechnicalError; otherwise the result is Ok unless a ProtocolResponse has
     * a code other than 1, in which case the first such response decides and the scan stops. Codes
     * without a case stay TechnicalError.
     */
    private CommandResult.UserCommandResult.UserCommandResultCode resolveUserResultCode(LockContext lockContext, List<ProtocolMessage> messages) {
        CommandResult.UserCommandResult.UserCommandResultCode resultCode = CommandResult.UserCommandResult.UserCommandResultCode.TechnicalError;

        if (messages != null) {
            resultCode = CommandResult.UserCommandResult.UserCommandResultCode.Ok;

            for (ProtocolMessage message : messages) {
                if (message instanceof ProtocolResponse) {
                    ProtocolResponse response = (ProtocolResponse) message;
                    if (response.getCode() != 1) {
                        LogFacade.info(TAG, "Request unsuccessful due to response code: " + response.getCode());

                        CommandResult.UserCommandResult.UserCommandResultCode errorCode = CommandResult.UserCommandResult.UserCommandResultCode.TechnicalError;

                        switch (response.getCode()) {

                            case 5:
                            case 13:
                                // check if access was denied because date validity
                                if (getClockOffset(lockContext) != null && Math.abs(getClockOffset(lockContext)) > 60 * 10 * 1000L) {
                                    errorCode = CommandResult.UserCommandResult.UserCommandResultCode.LockDateTimeInvalid;
                                } else if (response.getCode() == 13) {
                                    errorCode = CommandResult.UserCommandResult.UserCommandResultCode.TemporarilyUnauthorized;
                                } else {
                                    errorCode = CommandResult.UserCommandResult.UserCommandResultCode.UnauthorizedAtThisTime;
                                }
                                break;

                            case 10:
                                errorCode = CommandResult.UserCommandResult.UserCommandResultCode.Unauthorized;
                                break;

                            case 17:
                                errorCode = CommandResult.UserCommandResult.UserCommandResultCode.AsyncResponse;
                                break;

                            case 7:
                                errorCode = CommandResult.UserCommandResult.UserCommandResultCode.BindingError;
                                break;

                            case 12:
                                errorCode = CommandResult.UserCommandResult.UserCommandResultCode.LockNotFullyAssembled;
                                break;

                        }

                        resultCode = errorCode;
                        break;
                    }
                }
            }
        }

        return resultCode;
    }

    private void sendNotifications(String currentLockState, Map<String, List<ProtocolRecord>> notifications) {

        // One listener call is made for each push token.
        for (Map.Entry<String, List<ProtocolRecord>> entry : notifications.entrySet()) {

            notificationListener.onNotifications(entry.getKey(), currentLockState, entry.getValue());
        }
    }

    /**
     * Packs records greedily, in order, into chunks whose total length stays within
     * maxPayloadSize; an empty input gives an empty list.
     */
    private List<List<byte[]>> splitPayloads(List<byte[]> messages, int maxPayloadSize) {
        if (messages.isEmpty()) {
            return Collections.emptyList();
        }

        List<List<byte[]>> splitMessages = new ArrayList<>();
        List<byte[]> tempPayloads = new ArrayList<>();
        splitMessages.add(tempPayloads);

        int payloadLength = 0;

        for (byte[] record : messages) {
            // A new chunk starts only when the current one already holds a record, so a record
            // longer than the limit still gets a chunk of its own. Example with limit 100 and
            // records of 60, 50 and 30 bytes: 60 goes in the first chunk; 60 + 50 = 110 exceeds
            // 100, so 50 starts a second chunk and 30 joins it (total 80).
            if ((payloadLength + record.length > maxPayloadSize) && !tempPayloads.isEmpty()) {
                tempPayloads = new ArrayList<>();
                splitMessages.add(tempPayloads);
                payloadLength = 0;
            }

            tempPayloads.add(record);
            payloadLength += record.length;
        }

        return splitMessages;
    }

    //region ICommandExecutionFacade
    @Override
    public Task2<CommandResult> triggerLockAsync(LockDevice lockDevice, CancellationToken cancellationToken) {
        // Each run gets a fresh key and the targets from the protocol manager; "tl" is the tag
        // recorded in the analytics parameters.
        return executeCommand(lockDevice, CommandExecutionFacadeImpl::createProtocolKey, "tl", protocolManager.createUserProviders(), cancellationToken);
    }

    public Task2<PublicStateInfo> getPublicStateInfo(final LockDevice lockDevice, CancellationToken cancellationToken) {
        // The request is sent with a ProtocolKeyHolder built from null, and only a LockState
        // payload becomes public state.
        ProtocolKey key = new ProtocolKeyHolder(null);

        return sendRequest(lockDevice, key, cancellationToken)
                .map(response -> toPublicStateInfo(response));
    }
    //endregion
}
