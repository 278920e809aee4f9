/*
 * Runs a command against a lock over a step-based message protocol, either once when the lock is
 * in mode 1 (single-user) or by trying a list of command targets and, within each, every user
 * target it yields. Each pass first sends push packages and pending reads, then builds ordered
 * CommandSteps (server items, a newer revocation list, then the plain or encrypted command) that a
 * CommandExecutor runs, optionally looping on follow-up response data. Per-user outcomes are
 * merged into one CommandResult in which the lowest-ordinal result code wins. A target whose
 * result is neither Ok nor LockCommunicationError hands over to the next target, and the pass that
 * stops the loop ends with a control event telling the lock how the command went. Boxes carry the
 * iteration counter, the previous per-user results and the final result across the asynchronous
 * chain.
 */
package app.accounts;

import com.zallevo.mobile.concurrent.AsyncException;
import com.zallevo.mobile.model.CommandResult;

import app.keycontainer.AttributeListCodec;
import app.keycontainer.CommandCodec;
import app.keycontainer.CryptContainer;
import app.keycontainer.CryptContainerCodec;
import app.keycontainer.PairValueCodec;
import app.keycontainer.ProtocolCodec;
import app.keycontainer.StatusCodec;

import app.log.Base64Utils;
import app.log.Box;
import app.log.LogFacade;

import clock.ServerClock;
import crypto.SymmetricKeyProvider;
import analytics.AnalyticsTracker;
import app.functions.Function;

import lock.LockContext;

import protocol.ProtocolKey;
import app.model.StatusMessage;
import app.model.LockState;
import app.model.PairValue;
import app.model.ProtocolPayload;
import protocol.ProtocolResponse;
import protocol.ReadDispatcher;
import app.model.Attribute;
import app.model.AttributeType;
import protocol.RequestHeader;
import protocol.ResponseData;
import protocol.ResponseEnvelope;
import app.model.ProtocolMessage;
import protocol.ValueReader;

import tasks.Async;
import tasks.CancellationToken;
import tasks.LoopControl;
import tasks.Task2;
import tasks.Outcome;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import net.dalsalix.mc.manager.CommandExecutionException;
import net.dalsalix.mc.manager.ServerCommunicationException;
import net.dalsalix.mc.model.CryptArtifacts;
import net.dalsalix.mc.model.Grant;
import net.dalsalix.mc.model.InternalUser;
import net.dalsalix.mc.model.PushPackage;
import net.dalsalix.mc.model.QueryCryptArtifactsResult;
import net.dalsalix.mc.model.SymmetricKey;
import net.dalsalix.mc.tlcp.ProtocolException;

public class CommandProtocolManagerImpl implements CommandProtocolManager {

    private final static String logTag = CommandProtocolManagerImpl.class.getSimpleName ();

    /**
     * Supplies the current time that is compared against a grant's validFrom when an
     * UnauthorizedAtThisTime answer is refined.
     */
    private final ServerClock _clock;
    /**
     * Optional: every use is null-checked, so errors are only tracked when a tracker is given.
     */
    private final AnalyticsTracker _logger;
    /**
     * Read once per createUserProviders call; the user list it returns is shared by both targets
     * built there.
     */
    private final UserManager2 _userStore;
    /**
     * Source of stored and queried crypt artifacts, push packages and grants, mostly keyed by the
     * Base64 form of the lock reference.
     */
    private final CryptArtifactsService _artifactStore;

    public CommandProtocolManagerImpl (final ServerClock clock, final AnalyticsTracker logger, final UserManager2 userStore, final CryptArtifactsService artifactStore) {
        _clock = clock;
        _logger = logger;
        _userStore = userStore;
        _artifactStore = artifactStore;
    }

    /**
     * The outcome's value; its failure is the AsyncException that Outcome.get throws undeclared.
     */
    private static <T> T valueOf (final Outcome<T> outcome) throws AsyncException {
        return outcome.get ();
    }

    /**
     * Appends each element of arrays to target in order; a null array adds nothing, so callers can
     * pass optional artifact lists directly.
     */
    private static void addByteArrays (final List<byte[]> target, final byte[][] arrays) {
        if (arrays == null) {
            return;
        }

        target.addAll (Arrays.asList (arrays));
    }

    /**
     * Turns one user's finished outcome into a UserCommandResult and folds its code into the
     * shared resultCode and commandResult boxes via mergeResultCode. A failed outcome is
     * classified by its root cause: a CommandExecutionException supplies the user and both codes,
     * a ServerCommunicationException maps both levels to ServerCommunicationError, and anything
     * else yields UserSpecificError with TechnicalError. Any exception escaping this logic becomes
     * a failed task instead of being thrown.
     */
    private Task2<CommandResult.UserCommandResult> executeUserCommand (final Outcome<? extends CommandResultHolder> resultFactory, //
                                                                       final Box<CommandResult.CommandResultCode> resultCode, //
                                                                       final Box<Object> commandResult, //
                                                                       final CancellationToken cancellationToken) {
        try {

            CryptArtifacts cryptArtifacts;
            CommandResult.CommandResultCode outerCommandResultCode;
            CommandResult.UserCommandResult userCommandResult;
            try {
                final CommandResultHolder resultHolder = valueOf (resultFactory);

                userCommandResult = resultHolder.getResult ();
                cryptArtifacts = resultHolder.getArtifacts ();
                outerCommandResultCode = null; //< will be calculated by mergeResultCode.

            } catch (AsyncException e) {

                LogFacade.infoWithThrowable (logTag, "communication error: ", e);

                final Exception rootException = e.getRootCause ();

                if (rootException instanceof CommandExecutionException) {
                    cryptArtifacts = null;
                    final CommandExecutionException commandExecutionException = (CommandExecutionException)rootException;
                    userCommandResult = new CommandResult.UserCommandResult (//
                            commandExecutionException.getUser () != null ? commandExecutionException.getUser ().getId () : null, //
                            commandExecutionException.getUserCommandResultCode (), null);
                    // The exception's own outer code is kept, so mergeResultCode skips its
                    // translation step for this user.
                    outerCommandResultCode = commandExecutionException.getCommandResultCode ();
                } else if (rootException instanceof ServerCommunicationException) {

                    if (_logger != null) {
                        _logger.trackError ("Server communication error during command execution", e);
                    }

                    cryptArtifacts = null;
                    outerCommandResultCode = CommandResult.CommandResultCode.ServerCommunicationError;
                    userCommandResult = new CommandResult.UserCommandResult (null, CommandResult.UserCommandResult.UserCommandResultCode.ServerCommunicationError, null);
                } else {

                    if (_logger != null) {
                        _logger.trackError ("Unexpected exception during command execution", e);
                    }

                    cryptArtifacts = null;
                    outerCommandResultCode = CommandResult.CommandResultCode.UserSpecificError;
                    userCommandResult = new CommandResult.UserCommandResult (null, CommandResult.UserCommandResult.UserCommandResultCode.TechnicalError, null);
                }
            }

            final CommandResult.UserCommandResult.UserCommandResultCode userCommandResultCode = userCommandResult == null ? null : userCommandResult.getUserCommandResultCode ();
            final String effectiveUserId = userCommandResult == null ? null : userCommandResult.getUserId ();
            Task2<Grant> grantTask;
            // The grant is fetched only to refine UnauthorizedAtThisTime; it needs a user id and a
            // grant id, and failed outcomes never qualify because their cryptArtifacts is null.
            // Every other case continues with a null grant.
            if (effectiveUserId != null && cryptArtifacts != null && cryptArtifacts.getGrantId () != null && userCommandResultCode == CommandResult.UserCommandResult.UserCommandResultCode.UnauthorizedAtThisTime) {
                grantTask = _artifactStore.fetchGrant (effectiveUserId, cryptArtifacts.getGrantId (), false, cancellationToken);
            } else {
                grantTask = Async.fromValue (null);
            }

            // Effectively final copies so the lambda can capture the values assigned in whichever
            // branch ran above.
            final CommandResult.CommandResultCode finalOuterCommandResultCode = outerCommandResultCode;
            final CommandResult.UserCommandResult finalUserCommandResult = userCommandResult;
            return grantTask.map (result -> {
                return mergeResultCode (finalOuterCommandResultCode, userCommandResultCode, resultCode, commandResult, finalUserCommandResult, result);
            });
        } catch (Exception ex) {
            return Async.fromException (ex);
        }
    }

    /**
     * Builds the ordered steps for one command: an optional static step with the artifacts' server
     * items, an optional static step with the revocation list, and, always last, the application
     * step carrying the command. The command bytes are encoded once here from options and reused
     * each time the executor asks the application step for its messages. With null cryptArtifacts
     * only the application step is returned.
     */
    private List<CommandStep> buildCommandMessages (final boolean singleUser,
                                                    final int targetProtocolVersion,
                                                    final CryptArtifacts cryptArtifacts,
                                                    final ProtocolKey options,
                                                    final Long lastProcessedRclSerialNumber) throws ProtocolException {

        final byte[] encodedCommand;

        final List<CommandStep> messages = new ArrayList<> ();
        final List<byte[]> recordBuffer = new ArrayList<> ();

        if (cryptArtifacts != null) {

            addByteArrays (recordBuffer, cryptArtifacts.getServerItems ());
            // A step is added only when there is something to send; the buffer is cleared right
            // afterwards, which is why createStaticStep copies it.
            if (recordBuffer.size () > 0) {
                messages.add (createStaticStep (recordBuffer));
            }
            recordBuffer.clear ();

            if (cryptArtifacts.getRevocationList () != null) {
                // The revocation list is sent only when the lock has not yet processed it: a last
                // processed serial of 5 against an artifact serial of 7 sends it, 7 against 7
                // skips it, and a null serial always sends it.
                if ((lastProcessedRclSerialNumber == null || lastProcessedRclSerialNumber < cryptArtifacts.getRclSerialNumber ())) {

                    addByteArrays (recordBuffer, new byte[][] { cryptArtifacts.getRevocationList () });
                    if (recordBuffer.size () > 0) {
                        messages.add (createStaticStep (recordBuffer));
                    }
                    recordBuffer.clear ();
                }
            }
        }

        // Encoding failures surface here as ProtocolException before any step is created.
        encodedCommand = ProtocolCodec.encode (new CommandCodec (targetProtocolVersion), options);

        // Holds its own key lookup built from these cryptArtifacts, so the crypt container codec
        // can resolve only this command's key.
        final CommandStep applicationProtocolStep = new CommandStep () {

            private final SymmetricKeyProvider keyProvider = createSymmetricKeyLookup (cryptArtifacts);

            @Override
            public Object parseResult (final List<? extends ProtocolMessage> responseItems) {
                // Returns the first usable content: a Body is unwrapped to its value, while a
                // ValueReader.Result or ResponseData is returned as is. Non-ProtocolResponse items
                // and other contents are skipped, and null means nothing matched.
                for (ProtocolMessage responseItem : responseItems) {
                    if (!(responseItem instanceof ProtocolResponse)) {
                        continue;
                    }
                    final ProtocolResponse protocolResponse = (ProtocolResponse)responseItem;
                    if (protocolResponse.getContent () instanceof ResponseEnvelope.Body) {
                        return ((ResponseEnvelope.Body)protocolResponse.getContent ()).getValue ();
                    }
                    if (protocolResponse.getContent () instanceof ValueReader.Result) {
                        return protocolResponse.getContent ();
                    }
                    if (protocolResponse.getContent () instanceof ResponseData) {
                        return protocolResponse.getContent ();
                    }
                }
                return null;
            }

            @Override
            public SymmetricKeyProvider getKeyProvider () {
                return keyProvider;
            }

            @Override
            public void reset () {
            }

            @Override
            public List<byte[]> buildMessages (final LockContext contextInfo,
                                               final Integer authProtocolVersion) throws ProtocolException {
                // Mobile artifacts are placed ahead of the command record in the returned list.
                final List<byte[]> messageBuffer = new ArrayList<> ();

                if (cryptArtifacts != null) {
                    addByteArrays (messageBuffer, cryptArtifacts.getMobileArtifacts ());
                }

                Attribute messageRecord = new Attribute (AttributeType.Command, null, encodedCommand);

                // Multi-user mode requires cryptArtifacts with a key, whose reference names the
                // container's key; single-user mode sends the plain command record.
                if (!singleUser) {
                    if (authProtocolVersion != null) {
                        // wrap command in message to send reference to authorization container
                        final PairValue pairValue = new PairValue (cryptArtifacts.getKey ().getKeyRef (), authProtocolVersion);
                        final byte[] encoded = ProtocolCodec.encode (new PairValueCodec (), pairValue);
                        final Attribute authRefRecord = new Attribute (AttributeType.AuthRef, null, encoded);
                        final ProtocolPayload msgPayload = new ProtocolPayload (Arrays.asList (authRefRecord, messageRecord));
                        final byte[] encAttrList = ProtocolCodec.encode (new AttributeListCodec (), msgPayload);
                        messageRecord = new Attribute (AttributeType.Message, null, encAttrList);
                    }

                    // The record is wrapped in a crypt container under the same key reference,
                    // carrying the push token from contextInfo when a context is given; the codec
                    // encodes it using keyProvider.
                    final CryptContainer cryptContainer = new CryptContainer (//
                            true, true, //
                            cryptArtifacts.getKey ().getKeyRef (), //
                            ProtocolCodec.encodeRecord (messageRecord), //
                            contextInfo == null ? null : contextInfo.getPushContext ().getPushToken ());

                    final CryptContainerCodec codec = new CryptContainerCodec (keyProvider, targetProtocolVersion);
                    final byte[] enc = ProtocolCodec.encode (codec, cryptContainer);
                    messageRecord = new Attribute (AttributeType.CryptContainer, null, enc);
                }

                // The final record, whether plain, message-wrapped or encrypted, is always the
                // last entry.
                messageBuffer.add (ProtocolCodec.encodeRecord (messageRecord));

                LogFacade.debug (logTag, "Created command NDEF messages. Crypt artifacts valid before "
                        + (cryptArtifacts == null ? "-" : cryptArtifacts.getValidBefore ()));

                return messageBuffer;
            }
        };
        messages.add (applicationProtocolStep);

        return messages;
    }

    /**
     * Encodes a ReadDispatcher built with null as a Command attribute for the given protocol
     * version; it follows push packages and control events and is the only record sent by
     * sendCommandsWithRetry.
     */
    private Attribute buildReadCommand (final int targetProtocolVersion) throws ProtocolException {
        final ReadDispatcher dispatcher = new ReadDispatcher (null);
        final byte[] encoded = ProtocolCodec.encode (new CommandCodec (targetProtocolVersion), dispatcher);
        final Attribute record;
        record = new Attribute (AttributeType.Command, null, encoded);
        return record;
    }

    /**
     * Builds at most one step that sends the target's push packages for this lock, or returns null
     * when there are none, which the caller treats as nothing to run. The step needs no key and
     * parses no result, and its reset deletes the target's stored artifacts for the lock.
     */
    private List<CommandStep> createPushPackageSteps (final LockContext lockContext, final CommandTarget provider) {
        final List<PushPackage> pushPackages = provider.getPushPackages (lockContext.getLockState ().getLockRef ());
        if (pushPackages == null || pushPackages.size () == 0) {
            return null;
        }

        return Collections.singletonList (new CommandStep () {
            @Override
            public Object parseResult (final List<? extends ProtocolMessage> responseItems) {
                return null;
            }

            @Override
            public SymmetricKeyProvider getKeyProvider () {
                return null;
            }

            @Override
            public List<byte[]> buildMessages (final LockContext lockContext, final Integer authProtocolVersion) throws ProtocolException {

                final List<byte[]> messageBuffer = new ArrayList<> ();

                for (PushPackage pushPackage : pushPackages) {
                    messageBuffer.add (pushPackage.getRecord ());
                }

                // When control events are enabled, a read command is appended after the packages,
                // encoded for the lock's protocol version.
                if (lockContext.isControlEventEnabled ()) {

                    final Attribute record = buildReadCommand (lockContext.getLockState ().getProtocolVersion ());
                    messageBuffer.add (ProtocolCodec.encodeRecord (record));
                }
                return messageBuffer;
            }

            @Override
            public void reset () {
                provider.deleteArtifacts (lockContext.getLockState ().getLockRef ());
            }
        });
    }

    /**
     * Resolves a key reference to the key in cryptArtifacts only on an exact byte match; null
     * artifacts or any other reference give null.
     */
    private SymmetricKeyProvider createSymmetricKeyLookup (final CryptArtifacts cryptArtifacts) {
        return new SymmetricKeyProvider () {
            @Override
            public net.dalsalix.mc.model.SymmetricKey findKey (final byte[] keyReference) {
                if (cryptArtifacts == null) {
                    return null;
                }

                if (Arrays.equals (cryptArtifacts.getKey ().getKeyRef (), keyReference) == false) {
                    return null;
                }

                final SymmetricKey result = cryptArtifacts.getKey ();
                if (result == null) {
                    return null;
                }
                return result;
            }
        };
    }

    /**
     * Pairs the built steps with the artifacts they were built from; only the steps are exposed
     * through the interface.
     */
    private class PreparedCommand implements PreparedCommandSet {

        private final CryptArtifacts artifacts;
        private final List<CommandStep> messages;

        public PreparedCommand (CryptArtifacts artifacts, final List<CommandStep> messages) {
            this.artifacts = artifacts;
            this.messages = messages;
        }

        @Override
        public List<CommandStep> getMessages () {
            return messages;
        }
    }

    /**
     * Pairs the artifacts used for one user with that user's result; executeUserCommand and
     * handleBindingError read it.
     */
    private class CommandOutcome implements CommandResultHolder {

        private final CryptArtifacts artifacts;
        private final CommandResult.UserCommandResult result;

        public CommandOutcome (CryptArtifacts artifacts, CommandResult.UserCommandResult result) {
            this.artifacts = artifacts;
            this.result = result;
        }

        @Override
        public CryptArtifacts getArtifacts () {
            return artifacts;
        }

        @Override
        public CommandResult.UserCommandResult getResult () {
            return result;
        }
    }

    /**
     * Runs the command for one user target, or for the single-user protocol when provider is null.
     * Lookup problems do not fail the task but yield a CommandOutcome: a failed lookup reuses the
     * previous pass's result for this user if there is one and TechnicalError otherwise, and a
     * lookup without artifacts yields Unauthorized. In every other case the steps are built and
     * executed, optionally followed by sendResponse. The same callback runs the initial steps and
     * every follow-up, so follow-ups use the same user and cancellation token.
     */
    private Task2<CommandResultHolder> executeForUser (final CommandExecutor executor,
                                                       final LockContext lockContext,
                                                       final ProtocolKey options,
                                                       final UserTarget provider,
                                                       final CommandResult.UserCommandResult userCommandResult,
                                                       final boolean lastIteration,
                                                       final CancellationToken cancellationToken) {

        final InternalUser user = provider == null ? null : provider.getUser ();
        final String userId = user == null ? null : user.getId ();

        // Without a provider the lookup is a completed null, which passes both checks below and
        // builds the command with null artifacts.
        final Task2<UserTarget.ArtifactLookup> cryptArtifactsTask = provider != null ? provider.getLookup () : Async.fromValue (null);
        return cryptArtifactsTask.flatMap (cryptArtifactsResult -> {
            final CryptArtifacts cryptArtifacts = cryptArtifactsResult != null ? cryptArtifactsResult.getArtifacts () : null;
            if (cryptArtifactsResult != null && cryptArtifactsResult.isFailed ()) {
                return Async.fromValue (new CommandOutcome (cryptArtifacts, //
                        (userCommandResult != null ? userCommandResult : //
                                new CommandResult.UserCommandResult (userId, CommandResult.UserCommandResult.UserCommandResultCode.TechnicalError, null))));
            }

            // without any lookup (single user protocol) the command is built without crypt artifacts
            if (cryptArtifactsResult != null && cryptArtifacts == null) {
                return Async.fromValue (new CommandOutcome (cryptArtifacts, //
                        new CommandResult.UserCommandResult (userId, CommandResult.UserCommandResult.UserCommandResultCode.Unauthorized, null)));
            }

            // buildCommandMessage throws CommandExecutionException on a build failure;
            // executeUserCommand maps a root cause of that type to the user and codes it carries.
            final PreparedCommandSet prep = this.buildCommandMessage (lockContext.getLockState (), options, user, cryptArtifacts, lastIteration);
            if (prep == null) {
                return Async.fromValue (new CommandOutcome (cryptArtifacts, //
                        new CommandResult.UserCommandResult (userId, CommandResult.UserCommandResult.UserCommandResultCode.TechnicalError, null)));
            }

            final Function<List<CommandStep>, Task2<CommandResult.UserCommandResult>, RuntimeException> callback = messages -> executor.runSteps (lockContext, user, messages, cancellationToken);
            return Async.unwrapTask (() -> callback.invoke (prep.getMessages ()))
                    .flatMap (commandResult -> options.isFollowUpEnabled () ? sendResponse (lockContext, cryptArtifacts, callback, commandResult) : Async.fromValue (commandResult))
                    .map (commandResult -> new CommandOutcome (cryptArtifacts, commandResult));
        });
    }

    /**
     * Tries the targets one after another. The shared boxes let each pass know its position, see
     * the previous pass's per-user results and publish the final result. Because the last pass
     * always breaks, the task yields the result of the pass that ended the loop, or null when
     * targets is empty and no pass runs.
     */
    private Task2<CommandResult> executeForUsers (final CommandExecutor executor, final LockContext lockContext, final ProtocolKey options, final List<CommandTarget> targets, final CancellationToken cancellationToken) {
        final int iterations = targets.size ();

        final Box<Integer> currentIteration = new Box<Integer> (0);
        final Box<Map<String, CommandResult.UserCommandResult>> lastCommandResults = new Box<> ();

        final Box<CommandResult> resultBox = new Box<> ();

        return Async.forEachAsync (targets, //
                target -> processCryptArtifact (currentIteration, iterations, lockContext, executor, cancellationToken, options, lastCommandResults, resultBox, target)) //
                .map ((ignored) -> resultBox.value);
    }

    /**
     * One loop pass for a target. It counts the pass (with two targets the first pass sees 1 and
     * is not last, the second sees 2 and is last), sends the target's push packages, drains
     * pending reads, runs all its users, and then decides whether to continue. The steps are
     * chained, so each starts only after the previous task completes.
     */
    private Task2 processCryptArtifact (Box<Integer> currentIteration, int iterations, LockContext lockContext, CommandExecutor executor, CancellationToken cancellationToken, ProtocolKey options, Box<Map<String, CommandResult.UserCommandResult>> lastCommandResults, Box<CommandResult> resultBox, CommandTarget target) {
        final boolean lastIteration;
        currentIteration.value = currentIteration.value + 1;
        lastIteration = currentIteration.value.intValue () == iterations;
        LogFacade.debug (logTag, "Iterating crypt artifacts: Next");

        // running necessary steps
        final List<CommandStep> pushPackageSteps = createPushPackageSteps (lockContext, target);
        final Task2<Void> pushPackageTask;
        if (pushPackageSteps != null && pushPackageSteps.size () > 0) {
            pushPackageTask = executor.runSteps (lockContext, null, pushPackageSteps, cancellationToken).toVoid ();
        } else {
            pushPackageTask = Async.fromValue (null);
        }

        return pushPackageTask.flatMap (ignored -> {
                    // Starting at retry index 0 means the first Ok read answer ends the read
                    // chain, since 0 + 1 >= 1.
                    return sendCommandsWithRetry (executor, lockContext, 0, cancellationToken);
                }) //
                .flatMap (ignored -> executeForEachUser (executor, lockContext, options, target, lastCommandResults.value, lastIteration, cancellationToken)) //
                .flatMap (commandResult -> handleIterationResult (lastIteration, lockContext, executor, cancellationToken, resultBox, lastCommandResults, commandResult));
    }

    /**
     * Runs every user target the target finds for this lock, handing each one the result it got in
     * the previous pass, matched by user id, so that a failed lookup can reuse it. Only the last
     * user of the last target is told it is the last iteration; with three users on the final
     * target only index 2 gets true. All user tasks are collected first and merged by
     * processResults once every one has finished, and any exception during setup becomes a failed
     * task.
     */
    private Task2<CommandResult> executeForEachUser (final CommandExecutor executor, final LockContext lockContext, final ProtocolKey options, final CommandTarget target, final Map<String, CommandResult.UserCommandResult> lastResult, final boolean lastIteration, final CancellationToken cancellationToken) {

        try {

            final List<UserTarget> userTargets = target.findUserTargets (lockContext.getLockState ().getLockRef (), lockContext.getLockState ().getLastRclSerialNumber (), lockContext, cancellationToken);

            final List<Task2<CommandResultHolder>> tasks = new ArrayList<> (userTargets.size ());

            int index = 0;
            final int count = userTargets.size ();

            for (UserTarget userTarget : userTargets) {

                final CommandResult.UserCommandResult userCommandResult;

                // Entries with a null user, such as the lock-wide artifacts, never reuse a
                // previous result.
                if (lastResult == null || userTarget.getUser () == null) {
                    userCommandResult = null;
                } else {
                    userCommandResult = lastResult.get (userTarget.getUser ().getId ());
                }

                Task2<CommandResultHolder> task = executeForUser (executor, lockContext, options, userTarget, userCommandResult, lastIteration && index == (count - 1), cancellationToken) //
                        .map (result -> {
                            // handling binding errors if necessary.
                            handleBindingError (target, userTarget, result.getResult ());
                            return result;
                        });
                tasks.add (task);
                index++;
            }

            return Async.whenAll (tasks).flatMap (results -> processResults (cancellationToken, lockContext, results));

        } catch (Exception ex) {
            return Async.fromException (ex);
        }
    }

    /**
     * Merges the finished outcomes in list order, so when two codes have equal ordinals the
     * earlier user's code and response data are kept. When no user produced a code the merged code
     * falls back to UserSpecificError. Lock time, server time and lock state come from
     * lockContext.
     */
    private Task2<CommandResult> processResults (final CancellationToken cancellationToken, final LockContext lockContext, final List<? extends Outcome<? extends CommandResultHolder>> results) {
        final Box<CommandResult.CommandResultCode> code = new Box<> ();
        final Box<Object> commandResultData = new Box<> ();

        final List<CommandResult.UserCommandResult> userCommandResults = new ArrayList<> ();

        return Async.forEachAsync (results, result -> {
            return executeUserCommand (result, code, commandResultData, cancellationToken).map (item -> {
                // Per-user results are collected in the same order as results.
                userCommandResults.add (item);
                return null;
            });
        }).map (ignored -> {

            if (code.value == null) {
                code.value = CommandResult.CommandResultCode.UserSpecificError;
            }

            return new CommandResult (//
                    lockContext.getLockState ().getLockTime ().getDate (), //
                    lockContext.getServerTime (), //
                    code.value, //
                    commandResultData.value, //
                    userCommandResults, //
                    lockContext.getLockState ());
        });
    }

    /**
     * Decides the loop step after a target's pass. A result that is neither Ok nor
     * LockCommunicationError on a pass that is not the last returns Continue, so the next target
     * is tried after the per-user results are stored by id for reuse. Otherwise the lock gets a
     * control event derived from the result, with a read command appended when a control event is
     * pending, and the result is published before Break.
     */
    private Task2<LoopControl> handleIterationResult (final boolean lastIteration, final LockContext lockContext, final CommandExecutor executor, final CancellationToken cancellationToken, final Box<CommandResult> resultBox, final Box<Map<String, CommandResult.UserCommandResult>> lastCommandResults, final CommandResult commandResult) {

        LogFacade.debug (logTag, "Iterating crypt artifacts: result: " + commandResult.getCommandResultCode ());

        if (commandResult.getCommandResultCode () != CommandResult.CommandResultCode.Ok
                && commandResult.getCommandResultCode () != CommandResult.CommandResultCode.LockCommunicationError
                && !lastIteration) {
            LogFacade.debug (logTag, "Iterating crypt artifacts: try next");

            // remember the results of this attempt for the next iteration.
            // note: the following statement relies on user id being unique across the commandResults.
            final HashMap<String, CommandResult.UserCommandResult> currentResults = new HashMap<> ();
            if (commandResult.getUserCommandResults () != null) {
                for (CommandResult.UserCommandResult userCommandResult : commandResult.getUserCommandResults ()) {
                    // Results without a user id cannot be matched to a user in the next pass and
                    // are dropped.
                    if (userCommandResult.getUserId () == null) {
                        continue;
                    }
                    currentResults.put (userCommandResult.getUserId (), userCommandResult);
                }
            }
            lastCommandResults.value = currentResults;
            return Async.fromValue (LoopControl.Continue);
        }

        LogFacade.debug (logTag, "Iterating crypt artifacts: completed; sending control event: completed");
        return sendControlEvent (lockContext, executor, toControlEventCode (commandResult), lockContext.isControlEventPending (), cancellationToken) //
                .mapResult (result -> {
                    LogFacade.debug (logTag, "Iterating crypt artifacts: completed; control event sucessfully sent.");
                    // The only place the final result is stored, so executeForUsers yields the
                    // result of the pass that broke the loop.
                    resultBox.value = commandResult;
                    return LoopControl.Break;
                });
    }

    /**
     * Maps the merged code to the status sent to the lock: Ok to Ok, both unauthorized codes to
     * Unauthorized, and everything else, including LockCommunicationError, to Error.
     */
    private StatusMessage.Status toControlEventCode (final CommandResult commandResult) {
        switch (commandResult.getCommandResultCode ()) {
            case Ok:
                return StatusMessage.Status.Ok;
            case Unauthorized:
            case Unauthorized_NotYetValid:
                return StatusMessage.Status.Unauthorized;
            default:
                // processed any result code not covered by Ok or Unauthorized
                return StatusMessage.Status.Error;
        }
    }

    /**
     * Wraps fixed records in a step that ignores the context, parses nothing and uses no key.
     */
    private static CommandStep createStaticStep (final List<byte[]> messages) {
        // Copied because buildCommandMessages clears and reuses the passed buffer right after
        // creating the step.
        final List<byte[]> copy = new ArrayList<> (messages);
        return new CommandStep () {

            @Override
            public Object parseResult (List<? extends ProtocolMessage> responseItems) {
                return null;
            }

            @Override
            public SymmetricKeyProvider getKeyProvider () {
                return null;
            }

            @Override
            public List<byte[]> buildMessages (LockContext lockContext, Integer authProtocolVersion) {
                return copy;
            }

            @Override
            public void reset () {
            }
        };
    }

    /**
     * Sends a ControlEvent record with the given status as one static step. When appendCommand is
     * set and the lock uses protocol version 8 or higher, a read command follows; a lock on
     * version 7 gets only the event. An encoding failure is logged and turned into a completed
     * task, so the iteration can still finish.
     */
    private Task2<Void> sendControlEvent (final LockContext lockContext, final CommandExecutor executor, final StatusMessage.Status status, final boolean appendCommand, final CancellationToken cancellationToken) {
        try {
            final byte[] eventData = ProtocolCodec.encode (new StatusCodec (), new StatusMessage (status));
            final Attribute eventRecord = new Attribute (AttributeType.ControlEvent, null, eventData);

            final List<byte[]> records = new ArrayList<> (2);
            records.add (ProtocolCodec.encodeRecord (eventRecord));

            if (appendCommand && lockContext.getLockState ().getProtocolVersion () >= 8) {
                final Attribute command = buildReadCommand (lockContext.getLockState ().getProtocolVersion ());
                records.add (ProtocolCodec.encodeRecord (command));
            }

            return executor.runSteps (lockContext, null, Collections.singletonList (createStaticStep (records)), cancellationToken) //
                    .toVoid ();
        } catch (Exception e) {
            LogFacade.errorWithThrowable (logTag, "Couldn't send control event " + status + ".", e);
            return Async.fromValue (null);
        }
    }

    /**
     * Keeps asking the lock for pending data while a control event is both pending and enabled;
     * both flags are checked again on each recursion. Any answer other than Ok ends the chain with
     * a null value. With a numeric index the chain recurses only while index + 1 stays below 1: 0
     * stops after the first Ok, and -1 allows one more read.
     */
    private Task2<Void> sendCommandsWithRetry (final CommandExecutor executor, final LockContext lockContext, final Integer retryIndex, final CancellationToken cancellationToken) {

        if (lockContext.isControlEventPending () == false || lockContext.isControlEventEnabled () == false) {
            return Async.fromValue (null);
        }

        return executor.runSteps (lockContext, null, Collections.singletonList (new CommandStep () {
            @Override
            public Object parseResult (List<? extends ProtocolMessage> responseItems) {
                return null;
            }

            @Override
            public SymmetricKeyProvider getKeyProvider () {
                return null;
            }

            @Override
            public List<byte[]> buildMessages (LockContext lockContext, Integer authProtocolVersion) throws ProtocolException {
                // Uses the context passed in by the executor, which shadows the outer lockContext,
                // to pick the protocol version.
                final Attribute command = buildReadCommand (lockContext.getLockState ().getProtocolVersion ());
                return Collections.singletonList (ProtocolCodec.encodeRecord (command));
            }

            @Override
            public void reset () {

            }
        }), cancellationToken) //
                .flatMap (new Function<CommandResult.UserCommandResult, Task2<Void>, Exception> () {

                    @Override
                    public Task2<Void> invoke (final CommandResult.UserCommandResult result) {

                        if (result.getUserCommandResultCode () != CommandResult.UserCommandResult.UserCommandResultCode.Ok) {
                            return Async.fromValue (null);
                        }

                        // a null retry index keeps repeating as long as the lock answers Ok
                        final Integer newIndex;
                        if (retryIndex == null) {
                            newIndex = null;
                        } else if (retryIndex + 1 >= 1) {
                            return Async.fromValue (null);
                        } else {
                            newIndex = retryIndex + 1;
                        }

                        return sendCommandsWithRetry (executor, lockContext, newIndex, cancellationToken);
                    }
                });
    }

    /**
     * Translates the user code into an outer code when none was given, then stores it in
     * mergedResultCode only if the box is empty or the code has a lower ordinal than the current
     * one; the winning user's response data goes with it. If the box holds ordinal 4 and this user
     * maps to ordinal 1, box and data are replaced, while another ordinal 4 leaves them unchanged.
     * The user result itself is returned as passed in.
     */
    private CommandResult.UserCommandResult mergeResultCode (CommandResult.CommandResultCode outerCommandResultCode, //
                                                             final CommandResult.UserCommandResult.UserCommandResultCode userCommandResultCode, //
                                                             final Box<CommandResult.CommandResultCode> mergedResultCode, //
                                                             final Box<Object> commandResult, //
                                                             final CommandResult.UserCommandResult userCommandResult, //
                                                             final Grant relatedGrant) {

        if (outerCommandResultCode == null && userCommandResultCode != null) {
            switch (userCommandResultCode) {
                case Ok:
                    outerCommandResultCode = CommandResult.CommandResultCode.Ok;
                    break;
                case LockCommunicationError:
                    outerCommandResultCode = CommandResult.CommandResultCode.LockCommunicationError;
                    break;
                case ServerCommunicationError:
                    outerCommandResultCode = CommandResult.CommandResultCode.ServerCommunicationError;
                    break;
                case Unauthorized:
                    outerCommandResultCode = CommandResult.CommandResultCode.Unauthorized;
                    break;
                case UnauthorizedAtThisTime:
                    // UnauthorizedAtThisTime becomes Unauthorized_NotYetValid only when the
                    // fetched grant's validFrom lies after the clock's best current time; without
                    // a grant or validFrom it stays Unauthorized.
                    if (relatedGrant != null && relatedGrant.getValidFrom () != null && _clock.now ().getBestTime ().before (relatedGrant.getValidFrom ())) {
                        outerCommandResultCode = CommandResult.CommandResultCode.Unauthorized_NotYetValid;
                    } else {
                        outerCommandResultCode = CommandResult.CommandResultCode.Unauthorized;
                    }
                    break;
                case TemporarilyUnauthorized:
                    outerCommandResultCode = CommandResult.CommandResultCode.TemporarilyUnauthorized;
                    break;
                case LockDateTimeInvalid:
                    outerCommandResultCode = CommandResult.CommandResultCode.LockDateTimeInvalid;
                    break;
                case LockNotFullyAssembled:
                    outerCommandResultCode = CommandResult.CommandResultCode.LockNotFullyAssembled;
                    break;
                // Any user code not listed above, such as TechnicalError or BindingError, becomes
                // UserSpecificError.
                default:
                    outerCommandResultCode = CommandResult.CommandResultCode.UserSpecificError;
                    break;
            }
        }

        if (mergedResultCode.value == null || (outerCommandResultCode != null && outerCommandResultCode.ordinal () < mergedResultCode.value.ordinal ())) {
            mergedResultCode.value = outerCommandResultCode;
            commandResult.value = userCommandResult.getResponseData ();
        }

        return userCommandResult;
    }

    /**
     * On a BindingError answer, removes the user's artifacts through the target that supplied
     * them; other codes and null results or codes do nothing. The artifacts are read from the
     * lookup's outcome, and an AsyncException from it is rethrown unchecked inside the caller's
     * map step.
     */
    private void handleBindingError (final CommandTarget provider, final UserTarget userTarget, final CommandResult.UserCommandResult commandResult) {

        if (commandResult == null) {
            return;
        }

        if (commandResult.getUserCommandResultCode () == null) {
            return;
        }

        switch (commandResult.getUserCommandResultCode ()) {
            case BindingError:

                try {
                    provider.unbind (userTarget.getUser (), valueOf (userTarget.getLookup ().getResult ()).getArtifacts ());
                } catch (AsyncException e) {
                    throw new RuntimeException (e);
                }
        }
    }

    /**
     * Mode 1 marks the single-user protocol. A required mode that disagrees returns WrongLockMode
     * right away without contacting the lock; requiredMode true on a lock in mode 2 fails this
     * way. Single-user runs once without a target, with lastIteration true, and otherwise the
     * targets are tried in order.
     */
    @Override
    public Task2<CommandResult> execute (final CommandExecutor executor, final LockContext lockContext, final ProtocolKey options, final List<CommandTarget> targets, final CancellationToken cancellationToken) {

        final boolean singleUserProtocol = lockContext.getLockState ().getMode () == 1;
        if (options.getRequiredMode () != null && singleUserProtocol != options.getRequiredMode ()) {
            return Async.fromValue (new CommandResult (lockContext.getLockState ().getLockTime ().getDate (), lockContext.getServerTime (), CommandResult.CommandResultCode.WrongLockMode, null, null, lockContext.getLockState ()));
        }

        if (singleUserProtocol) {

            return executeForUser (executor, lockContext, options, null, null, true, cancellationToken) //
                    .map (result -> {
                        return createCommandResult (lockContext, result);
                    });

        } else {

            return executeForUsers (executor, lockContext, options, targets, cancellationToken);
        }
    }

    /**
     * For the single-user result, Ok is reported only when the user answered Ok, any other answer
     * reports LockCommunicationError, and the response data is passed through.
     */
    private static CommandResult createCommandResult (LockContext lockContext, CommandResultHolder result) {
        return new CommandResult (//
                lockContext.getLockState ().getLockTime ().getDate (), //
                lockContext.getServerTime (), //
                ((result != null && result.getResult ().getUserCommandResultCode () == CommandResult.UserCommandResult.UserCommandResultCode.Ok) ? CommandResult.CommandResultCode.Ok :
                        CommandResult.CommandResultCode.LockCommunicationError), //
                result.getResult ().getResponseData (), //
                null, // no per-user results for single user protocol
                lockContext.getLockState ());
    }

    /**
     * Follow-up loop: while the latest result carries ResponseData, its bytes are sent back in a
     * RequestHeader inside freshly built command steps, and the new result replaces the old one.
     * Any other response data, including null, breaks the loop and the last result is returned. A
     * failure while building the steps fails the loop's task.
     */
    private Task2<CommandResult.UserCommandResult> sendResponse (LockContext lockContext, CryptArtifacts cryptArtifacts, Function<List<CommandStep>, Task2<CommandResult.UserCommandResult>, RuntimeException> callback, final CommandResult.UserCommandResult initialCommandResult) {

        final Box<CommandResult.UserCommandResult> lastResponse = new Box<> (initialCommandResult);

        return Async.asyncLoop (() -> {
            if (lastResponse.value.getResponseData () instanceof ResponseData == false) {
                return Async.<LoopControl>fromValue (LoopControl.Break);
            }
            List<CommandStep> messages;
            try {
                messages = buildCommandMessages (lockContext.getLockState ().getMode () == 1, //
                        lockContext.getLockState ().getProtocolVersion (), //
                        cryptArtifacts, //
                        new RequestHeader (null, ((ResponseData)lastResponse.value.getResponseData ()).getBytes (), 1000), //
                        lockContext.getLockState ().getLastRclSerialNumber ());
            } catch (Exception e) {
                return Async.fromException (e);
            }

            return Async.unwrapTask (() -> callback.invoke (messages)) //
                    .map (commandResult -> {
                        lastResponse.value = commandResult;
                        return null;
                    }).withValue (LoopControl.Continue);

        }).map (ignored -> lastResponse.value);
    }

    @SneakyThrows
    public PreparedCommandSet buildCommandMessage (final LockState lockState,
                                                   final ProtocolKey options,
                                                   final InternalUser effectiveUser,
                                                   final CryptArtifacts cryptArtifacts,
                                                   final boolean lastIteration) {
        boolean singleUserProtocol;

        singleUserProtocol = lockState.getMode () == 1;

        if (cryptArtifacts != null) {
            List<CommandStep> messages;
            try {
                messages = buildCommandMessages (singleUserProtocol, lockState.getProtocolVersion (), cryptArtifacts, options, lockState.getLastRclSerialNumber ());
            } catch (Exception e) {

                if (_logger != null) {
                    _logger.trackError ("Couldn't create command NDEF message.", e);
                }

                LogFacade.errorWithThrowable (logTag, "Couldn't create command NDEF message.", e);

                throw new CommandExecutionException (effectiveUser, //
                        null, CommandResult.UserCommandResult.UserCommandResultCode.TechnicalError);
            }

            return new PreparedCommand (cryptArtifacts, messages);

        } else {
            List<CommandStep> messages;

            try {
                messages = buildCommandMessages (singleUserProtocol, lockState.getProtocolVersion (), cryptArtifacts, options, lockState.getLastRclSerialNumber ());
            } catch (Exception e) {

                if (_logger != null) {
                    _logger.trackError ("Couldn't create command NDEF message.", e);
                }

                LogFacade.errorWithThrowable (logTag, "Couldn't create command NDEF message.", e);

                throw new CommandExecutionException (null, //
                        null, CommandResult.UserCommandResult.UserCommandResultCode.TechnicalError);
            }

            return new PreparedCommand (null, messages);
        }
    }

    /**
     * Encodes options as a standalone Command attribute with the same codec as the application
     * step, without artifacts or encryption.
     */
    @Override
    public Attribute buildCommand (final int targetProtocolVersion, final ProtocolKey options) throws ProtocolException {
        final byte[] encoded = ProtocolCodec.encode (new CommandCodec (targetProtocolVersion), options);
        return new Attribute (AttributeType.Command, null, encoded);
    }

    /**
     * Returns two targets that executeForUsers tries in order, both working over the user list
     * read here once. The first uses artifacts already stored for each user plus one lock-wide set
     * with no user, and it supplies push packages and deletes them on reset. The second queries
     * artifacts per user asynchronously and has neither push packages nor deletion.
     */
    @Override
    public List<CommandTarget> createUserProviders () {

        final List<InternalUser> users = _userStore.getUsers ();

        return Arrays.asList (new CommandTarget () {

            @Override
            public void deleteArtifacts (final byte[] lockRef) {
                // Lock references are looked up in the artifact store by their Base64 form.
                final String lockRefBase64 = Base64Utils.encode (lockRef);
                _artifactStore.deleteArtifacts (lockRefBase64);
            }

            @Override
            public List<PushPackage> getPushPackages (final byte[] lockRef) {
                final String lockRefBase64 = Base64Utils.encode (lockRef);
                return _artifactStore.getPushPackages (lockRefBase64);
            }

            @Override
            public void unbind (final InternalUser user, final CryptArtifacts cryptArtifacts) {
                _artifactStore.removeArtifacts (user == null ? null : user.getId (), //
                        user == null ? null : user.getMobileId (), //
                        cryptArtifacts.getLockId (), //
                        cryptArtifacts.getId ());
            }

            @Override
            public List<UserTarget> findUserTargets (final byte[] lockRef, Long lastRclSerialNumber, LockContext lockInfo, CancellationToken cancellationToken) {
                final String lockRefBase64 = Base64Utils.encode (lockRef);
                // Capacity leaves room for the lock-wide entry; users without stored artifacts are
                // left out.
                final List<UserTarget> providers = new ArrayList<> (users.size () + 1);

                for (InternalUser user : users) {
                    final CryptArtifacts cryptArtifacts = _artifactStore.getArtifactsForUser (user, lockRefBase64);
                    if (cryptArtifacts != null) {
                        providers.add (new UserTarget (user, Async.fromValue (new UserTarget.ArtifactLookup (cryptArtifacts, false))));
                    }
                }

                final CryptArtifacts cryptArtifacts = _artifactStore.findArtifactsForLock (null, lockRefBase64);
                if (cryptArtifacts != null) {
                    // A null user here means executeForEachUser never reuses a previous result for
                    // this entry, and unbind passes null user and mobile ids.
                    providers.add (new UserTarget (null, Async.fromValue (new UserTarget.ArtifactLookup (cryptArtifacts, false))));
                }
                return providers;
            }
        }, new CommandTarget () {

            @Override
            public void deleteArtifacts (final byte[] lockRef) {
            }

            @Override
            public List<PushPackage> getPushPackages (final byte[] lockRef) {
                return null;
            }

            @Override
            public void unbind (final InternalUser user, final CryptArtifacts cryptArtifacts) {
                _artifactStore.removeArtifacts (user == null ? null : user.getId (), //
                        user == null ? null : user.getMobileId (), //
                        cryptArtifacts.getLockId (), //
                        cryptArtifacts.getId ());
            }

            @Override
            public List<UserTarget> findUserTargets (final byte[] lockRef, Long lastReclSerialNumber, LockContext lockInfo, CancellationToken cancellationToken) {
                // Lock time is null when no context or lock state is given; it is passed to the
                // query together with the last revocation list serial.
                final Date lockTime = lockInfo == null || lockInfo.getLockState () == null ? null : lockInfo.getLockState ().getLockTime ().getDate ();
                final String lockRefBase64 = Base64Utils.encode (lockRef);
                final List<UserTarget> providers = new ArrayList<> (users.size ());
                for (InternalUser user : users) {

                    final Task2<UserTarget.ArtifactLookup> artifactsTask = _artifactStore.queryArtifacts (user.getId (), //
                            user.getMobileId (), //
                            lockRefBase64, //
                            lastReclSerialNumber, //
                            lockTime, //
                            cancellationToken) //
                            .map (new Function<QueryCryptArtifactsResult, UserTarget.ArtifactLookup, Exception> () {
                                @Override
                                public UserTarget.ArtifactLookup invoke (final QueryCryptArtifactsResult result) {
                                    // A null query result gives a null lookup; otherwise the
                                    // boolean records whether the artifacts came from cache.
                                    if (result == null) {
                                        return null;
                                    }
                                    if (result.isFromCache ()) {
                                        return new UserTarget.ArtifactLookup (result.getCryptArtifacts (), true);
                                    }
                                    return new UserTarget.ArtifactLookup (result.getCryptArtifacts (), false);
                                }
                            });
                    // Every user gets an entry, even before its query finishes; executeForUser
                    // waits on the task.
                    providers.add (new UserTarget (user, artifactsTask));
                }
                return providers;
            }
        });
    }
}
