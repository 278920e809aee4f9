package app.accounts;

import com.zallevo.mobile.model.CommandResult;

import lock.LockContext;

import protocol.ProtocolKey;
import protocol.ProtocolMessage;
import protocol.RecordCodec;

import crypto.SymmetricKeyProvider;

import java.util.List;

import tasks.CancellationToken;
import tasks.Task2;

import net.dalsalix.mc.model.CryptArtifacts;
import net.dalsalix.mc.model.InternalUser;
import net.dalsalix.mc.model.PushPackage;
import net.dalsalix.mc.tlcp.ProtocolException;

/**
 * Builds and runs the lock protocol for a set of targets. The executor it is given runs each
 * user's steps on the device.
 */
public interface CommandProtocolManager {

    public interface CommandResultHolder {

        CryptArtifacts getArtifacts();
        CommandResult.UserCommandResult getUserResult();
    }

    public interface CommandExecutor {

        Task2<CommandResult.UserCommandResult> run(LockContext lockContext, InternalUser user, List<? extends CommandStep> commandSteps, CancellationToken cancellationToken);
    }

    public interface CommandTarget {

        void onResponse(byte[] bytes);
        List<UserTarget> lookupUserTargets(byte[] targetStateHash, Long now, LockContext lockContext, CancellationToken cancellationToken);
        List<PushPackage> getPushPackages(byte[] bytes);
        void storeArtifacts(InternalUser areaAdmin, CryptArtifacts artifacts);
    }


    /**
     * The facade resets every step before processing results. buildMessages may be called again
     * when a round is retried, and process gets only the final round's responses.
     */
    public interface CommandStep {

        SymmetricKeyProvider getCryptoProvider();
        void reset();
        List<byte[]> buildMessages(LockContext lockContext, Integer keyIndex) throws ProtocolException;
        Object process(List<? extends ProtocolMessage> responses);
    }

    public interface PreparedCommandSet {

        List<CommandStep> getSteps();
    }

    /**
     * Pairs a user with the pending lookup of that user's artifacts.
     */
    public static class UserTarget {

        private InternalUser user;
        private Task2<ArtifactLookup> artifacts;

        public UserTarget(InternalUser user, Task2<ArtifactLookup> artifacts) {
            this.user = user;
            this.artifacts = artifacts;
        }

        public Task2<ArtifactLookup> getArtifacts() {
            return this.artifacts;
        }

        public InternalUser getUser() {
            return this.user;
        }

        public static class ArtifactLookup {

            private final CryptArtifacts artifacts;
            /**
             * Tells whether the lookup found a match, apart from the artifacts value.
             */
            private final boolean found;

            public ArtifactLookup(CryptArtifacts artifacts, boolean found) {
                this.artifacts = artifacts;
                this.found = found;
            }

            public CryptArtifacts getArtifacts() {
                return artifacts;
            }

            public boolean isFound() {
                return found;
            }
        }
    }

    Task2<CommandResult> execute(CommandExecutor executor, LockContext lockContext, ProtocolKey protocolKey, List<CommandTarget> commandTargets, CancellationToken cancellationToken);
    RecordCodec buildRecord(int lockVersion, ProtocolKey protocolKey) throws ProtocolException;
    List<CommandTarget> getTargets();
}
