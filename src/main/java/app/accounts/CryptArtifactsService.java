/*
 * Declares the operations on crypt artifacts, which are keyed by user, mobile and lock. Queries,
 * remote push-record and RCL updates and grant fetches return cancellable Task2 results. Lookups,
 * removals, lock type parsing from raw bytes and push package listing return directly.
 * NotificationManager2 runs the asynchronous calls first and then reads the local artifacts
 * through findArtifacts.
 */
package app.accounts;

import java.util.Date;
import java.util.List;

import tasks.CancellationToken;
import tasks.Task2;

import net.dalsalix.mc.model.CryptArtifacts;
import net.dalsalix.mc.model.Grant;
import net.dalsalix.mc.model.InternalUser;
import net.dalsalix.mc.model.LockType;
import net.dalsalix.mc.model.PushPackage;
import net.dalsalix.mc.model.QueryCryptArtifactsResult;

public interface CryptArtifactsService
{
    /**
     * NotificationManager2 passes null for both version and timestamp when it rechecks a key after
     * a renewal notice.
     */
    Task2<QueryCryptArtifactsResult> queryArtifacts(String userId, String mobileId, String lockId, Long version, Date timestamp, CancellationToken cancellationToken);

    Task2<Void> updatePushRecordsRemote(String userId, String mobileId, String lockId, CancellationToken cancellationToken);

    Task2<Void> updateRclRemote(String userId, String mobileId, String lockId, CancellationToken cancellationToken);

    CryptArtifacts getArtifactsForUser(InternalUser user, String lockId);

    CryptArtifacts findArtifacts(String userId, String mobileId, String lockId);

    CryptArtifacts findArtifactsForLock(String userId, String lockId);

    /**
     * NotificationManager2 calls this only when the key id is null or matches the stored
     * artifacts' id.
     */
    boolean removeArtifacts(String userId, String mobileId, String lockId, String keyId);

    void deleteArtifacts(String userId);

    LockType parseLockType(byte[] data);

    Task2<Grant> fetchGrant(String userId, String grantId, boolean refresh, CancellationToken cancellationToken);

    List<PushPackage> getPushPackages(String lockId);
}
