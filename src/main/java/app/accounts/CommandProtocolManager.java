/*
 * Declares the contract between the command facade and the protocol layer: the manager builds
 * single commands, supplies command targets and drives execution through a caller-supplied
 * CommandExecutor. Each CommandStep builds raw message byte arrays, exposes the key provider used
 * to send them, parses the collected responses into a result and can be reset. UserTarget pairs a
 * user with a pending artifact lookup.
 */
package app.accounts;

import com.zallevo.mobile.model.CommandResult;

import lock.LockContext;

import protocol.ProtocolKey;
import app.model.ProtocolMessage;
import app.model.Attribute;

import crypto.SymmetricKeyProvider;

import java.util.List;

import tasks.CancellationToken;
import tasks.Task2;

import net.dalsalix.mc.model.CryptArtifacts;
import net.dalsalix.mc.model.InternalUser;
import net.dalsalix.mc.model.PushPackage;
import net.dalsalix.mc.tlcp.ProtocolException;

public interface CommandProtocolManager {

    public interface CommandResultHolder {

        CryptArtifacts getArtifacts();
        CommandResult.UserCommandResult getResult();
    }

    /**
     * Implemented in CommandExecutionFacadeImpl, where each call connects to the lock, runs the
     * given steps for one user and disconnects.
     */
    public interface CommandExecutor {

        Task2<CommandResult.UserCommandResult> runSteps(LockContext lockContext, InternalUser user, List<? extends CommandStep> commandSteps, CancellationToken cancellationToken);
    }

    public interface CommandTarget {

        void deleteArtifacts(byte[] lockRef);
        List<UserTarget> findUserTargets(byte[] lockRef, Long lastRclSerialNumber, LockContext lockContext, CancellationToken cancellationToken);
        List<PushPackage> getPushPackages(byte[] lockRef);
        void unbind(InternalUser user, CryptArtifacts artifacts);
    }


    public interface CommandStep {

        SymmetricKeyProvider getKeyProvider();
        /**
         * The facade calls this on every step before parsing results.
         */
        void reset();
        /**
         * The facade passes a null keyIndex and splits the returned arrays into chunks no larger
         * than the device's maximum payload size.
         */
        List<byte[]> buildMessages(LockContext lockContext, Integer keyIndex) throws ProtocolException;
        /**
         * Receives the responses of the step's final attempt only.
         */
        Object parseResult(List<? extends ProtocolMessage> responses);
    }

    public interface PreparedCommandSet {

        List<CommandStep> getMessages();
    }

    public static class UserTarget {

        private InternalUser user;
        /**
         * A task, so the lookup may still be pending when the target is created.
         */
        private Task2<ArtifactLookup> artifacts;

        public UserTarget(InternalUser user, Task2<ArtifactLookup> artifacts) {
            this.user = user;
            this.artifacts = artifacts;
        }

        public Task2<ArtifactLookup> getLookup() {
            return this.artifacts;
        }

        public InternalUser getUser() {
            return this.user;
        }

        public static class ArtifactLookup {

            private final CryptArtifacts artifacts;
            /**
             * Tells whether the artifacts came from the cache rather than a fresh query; such a
             * lookup counts as failed.
             */
            private final boolean fromCache;

            public ArtifactLookup(CryptArtifacts artifacts, boolean fromCache) {
                this.artifacts = artifacts;
                this.fromCache = fromCache;
            }

            public CryptArtifacts getArtifacts() {
                return artifacts;
            }

            public boolean isFailed() {
                return fromCache;
            }
        }
    }

    /**
     * Runs the targets with the executor; the facade turns CommandExecutionException failures of
     * the returned task into results.
     */
    Task2<CommandResult> execute(CommandExecutor executor, LockContext lockContext, ProtocolKey protocolKey, List<CommandTarget> commandTargets, CancellationToken cancellationToken);
    Attribute buildCommand(int lockVersion, ProtocolKey protocolKey) throws ProtocolException;
    List<CommandTarget> createUserProviders();
}
