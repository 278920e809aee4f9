/*
 * Manages crypt artifacts for each lock, plus user grants and push packages, held in key-value
 * stores and refreshed from the server. queryArtifacts asks needsRefresh whether the stored
 * artifacts still serve. If not, it posts a key request, and mergeArtifacts merges and stores the
 * reply and fetches its grant in the background. Reads through findArtifacts drop expired
 * artifacts according to the server clock, which mergeArtifacts syncs from the server's reported
 * time. Removals, merges, revocation-list updates and grant changes publish on changeNotifier, and
 * a change of authenticated user clears that user's artifacts and grants.
 */
package app.accounts;

import crypto.KeyStore;
import clock.ServerClock;

import com.google.gson.reflect.TypeToken;

import app.log.Base64Utils;
import app.log.IsoDates;
import app.log.LogFacade;
import app.log.ObservableValue;

import app.storage.KeyValueStore;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import functions.Action;
import functions.Function;
import functional.Observable;

import tasks.Async;
import tasks.Callback;
import tasks.CancellationToken;
import tasks.CancellationTokens;
import tasks.Outcome;
import tasks.Task2;

import net.dalsalix.mc.model.CryptArtifacts;
import net.dalsalix.mc.model.Grant;
import net.dalsalix.mc.model.InternalUser;
import net.dalsalix.mc.model.KeyRequest;
import net.dalsalix.mc.model.Lock;
import net.dalsalix.mc.model.LockType;
import net.dalsalix.mc.model.PushPackage;
import net.dalsalix.mc.model.QueryCryptArtifactsResult;
import net.dalsalix.mc.model.RevocationListDto;
import net.dalsalix.mc.rest.ApiEndpoints;
import net.dalsalix.mc.rest.RestRequest;

public class KeyManagerImpl implements CryptArtifactsService {

    private static final String TAG = "KeyManagerImpl";

    private final KeyValueStore<CryptArtifacts> artifactStorage;
    private final KeyValueStore<Grant> grantStorage;
    private final KeyValueStore<PushPackage.List> pushPackageStorage;
    /**
     * Query tasks keyed by mobile id and lock id, shared while in flight and removed when they
     * end, so a later query for the same key sends a new request.
     */
    private final Map<String, Task2<QueryCryptArtifactsResult>> queryCache = new HashMap<>();
    private final KeyStore keyStore;
    /**
     * Publishes null as its signal, so subscribers learn only that something changed, not what.
     */
    private final ObservableValue<Void> changeNotifier;
    /**
     * Clock synced to the server: expiry checks use its best time, and mergeArtifacts syncs it.
     */
    private final ServerClock timeSource;
    private final UserManager2 userRepository;
    private final ApiEndpoints endpoints;
    private final RestClient restClient;

    public KeyManagerImpl(KeyStore keyStore, ServerClock timeSource, KeyValueStore<CryptArtifacts> artifactStorage, KeyValueStore<Grant> grantStorage, KeyValueStore<PushPackage.List> pushPackageStorage, ApiEndpoints endpoints, RestClient restClient, Observable<InternalUser> authenticatedUserChanged, UserManager2 userRepository) {

        this.keyStore        = keyStore;
        this.timeSource      = timeSource;
        this.artifactStorage = artifactStorage;
        this.grantStorage    = grantStorage;
        this.pushPackageStorage = pushPackageStorage;
        this.endpoints       = endpoints;
        this.restClient      = restClient;
        this.userRepository  = userRepository;
        this.changeNotifier  = new ObservableValue<>();

        authenticatedUserChanged.subscribe(this::onUserChanged);
    }

    @Override
    public CryptArtifacts getArtifactsForUser(InternalUser user, String physicalLockId) {

        // Goes through findArtifacts, so expired artifacts are deleted as a side effect and null
        // is returned.
        CryptArtifacts artifacts = findArtifacts(user.getId(), user.getMobileId(), physicalLockId);
        return artifacts;
    }

    @Override
    public List<PushPackage> getPushPackages(String mobileId) {
        PushPackage.List packages = pushPackageStorage.get("", mobileId);
        return packages;
    }

    /**
     * Concurrent queries for the same mobile id and lock share one task through queryCache. When
     * needsRefresh says no update is needed, stored artifacts are returned without a request and
     * the result flag is true. Merged server replies carry false. When artifacts exist, their id
     * goes into the request as replacement info.
     */
    @Override
    public Task2<QueryCryptArtifactsResult> queryArtifacts(final String userId, final String mobileId, final String physicalLockId, final Long rclSerialNoHighWatermark, final Date validAt, CancellationToken cancellation) {
        LogFacade.debug(TAG, "Querying new crypt artifacts: begin");

        // Example: mobile id m1 and lock L7 give the key m1;##;L7.
        String cacheKey = mobileId + ";##;" + physicalLockId;
        if (queryCache.containsKey(cacheKey)) {
            return queryCache.get(cacheKey);
        }

        final CryptArtifacts currentArtifacts = findArtifacts(userId, mobileId, physicalLockId);
        final KeyRequest.ReplacementInfo replacing;
        final CryptArtifacts oldArtifacts;

        boolean updateNeeded = needsRefresh(currentArtifacts, rclSerialNoHighWatermark, validAt);
        if (!updateNeeded) {
            return Async.fromValue(currentArtifacts != null ? new QueryCryptArtifactsResult(currentArtifacts, true) : null);
        }

        if (currentArtifacts == null) {
            replacing = null;
            oldArtifacts = null;
        } else {
            oldArtifacts = currentArtifacts;
            replacing = new KeyRequest.ReplacementInfo(oldArtifacts.getId());
        }

        String route = endpoints.keysRequestUrl(mobileId, 255);
        KeyRequest requestData = new KeyRequest(physicalLockId, rclSerialNoHighWatermark, replacing);
        Task2<CryptArtifacts> requestTask = restClient.requestClass(userId, route, RestRequest.HttpMethod.POST, requestData, CryptArtifacts.class, cancellation);

        Task2<QueryCryptArtifactsResult> task = requestTask.map(new Function<CryptArtifacts, QueryCryptArtifactsResult, Exception>() {
            @Override
            public QueryCryptArtifactsResult invoke(CryptArtifacts newArtifacts) {
                return KeyManagerImpl.this.mergeArtifacts(mobileId, userId, currentArtifacts, newArtifacts);
            }
        });
        // The mapped task is cached before onCompletion is attached. The removal on completion is
        // the only place entries leave the cache.
        queryCache.put(cacheKey, task);

        // When the task ends the cache entry is dropped, so the next call sends a new request.
        return task.onCompletion(new Action<RuntimeException>() {
            @Override
            public void invoke() {
                queryCache.remove(cacheKey);
            }
        });
    }

    @Override
    public CryptArtifacts findArtifacts(String userId, String mobileId, String physicalLockId) {
        // Expiry is checked against the server clock, and a null validBefore skips the check.
        // Example: with validBefore 10:00 and server time 10:01 the entry is removed and null
        // returned; at exactly 10:00 after() is false and it is kept.
        CryptArtifacts currentArtifacts = artifactStorage.get(mobileId, physicalLockId);
        if (currentArtifacts == null) return null;

        if (currentArtifacts.getValidBefore() != null) {
            //
            // Expired artifacts are removed
            //
            Date validBefore = IsoDates.parseDate(currentArtifacts.getValidBefore());
            Date dateNow =  timeSource.now().getBestTime();
            if (dateNow.after(validBefore)) {
                // Passing the artifact id lets removeArtifacts also delete the grant those
                // artifacts reference.
                removeArtifacts(userId, mobileId, physicalLockId, currentArtifacts.getId());
                return null;
            }
        }
        return currentArtifacts;
    }

    @Override
    public CryptArtifacts findArtifactsForLock(String userId, String physicalLockId) {
        // Looks in the same context that removeArtifacts falls back to for a null mobile id.
        return findArtifacts(userId, "", physicalLockId);
    }

    @Override
    public boolean removeArtifacts(String userId, String mobileId, String physicalLockId, String artifactId) {
        // Lock-wide artifacts (no user, so no mobile id) are stored under the context "".
        if (mobileId == null) {
            mobileId = "";
        }

        // With an id, removal goes ahead only if the stored artifacts carry that id, so a
        // mismatched id leaves newer artifacts in place and publishes nothing. Without an id the
        // entry is removed unconditionally and no grant is touched.
        if(artifactId != null) {

            CryptArtifacts artifacts = artifactStorage.get(mobileId, physicalLockId);
            if(artifacts == null || !artifactId.equals(artifacts.getId())) {

                return false;
            }

            if(userId != null && artifacts.getGrantId() != null) {

                deleteGrant(userId, artifacts.getGrantId());
            }
        }

        artifactStorage.remove(mobileId, physicalLockId);
        changeNotifier.publish(null);
        return true;
    }

    @Override
    public void deleteArtifacts(String mobileId) {
        // Removes only the push packages stored for this mobile id; artifact storage is untouched.
        pushPackageStorage.remove("", mobileId);
        changeNotifier.publish(null);

    }

    @Override
    public Task2<Void> updatePushRecordsRemote(String userId, String mobileId, String deviceMobileId, CancellationToken cancellation) {

        // The anonymous TypeToken subclass captures the generic ArrayList<PushPackage> type, which
        // a Class literal cannot express, for deserializing the array reply.
        Type arrayType = new TypeToken<ArrayList<PushPackage>>(){}.getType();
        String route = endpoints.pushPackagesUrl(mobileId, deviceMobileId);

        return restClient.<Object, ArrayList<PushPackage>>requestType(userId, route, RestRequest.HttpMethod.GET, null, arrayType, cancellation).map(new Function<ArrayList<PushPackage>, Void, Exception>() {
            @Override
            public Void invoke(ArrayList<PushPackage> list) { // When successfully fetched, store the packages
                // Stored under deviceMobileId, while mobileId only shapes the route. The whole
                // stored list is replaced and no change is published.
                pushPackageStorage.put("", deviceMobileId, new PushPackage.List(list));
                return null;
            }
        });
    }

    @Override
    public Task2<Void> updateRclRemote(String userId, String mobileId, String physicalLockId, CancellationToken cancellation) {

        // With no valid artifacts stored the task completes with null and no request is sent.
        CryptArtifacts currentArtifacts = findArtifacts(userId, mobileId, physicalLockId);
        if (currentArtifacts == null) {
            return Async.fromValue(null);
        }

        // The stored serial number goes into the route as the high watermark.
        long highWatermark = currentArtifacts.getRclSerialNumber();
        String route = endpoints.rclUrl(mobileId, physicalLockId, highWatermark);

        return restClient.requestClass(userId, route, RestRequest.HttpMethod.GET, null, RevocationListDto.class, cancellation).map(new Function<RevocationListDto, Void, Exception>() {
            @Override
            public Void invoke(RevocationListDto revocationListDto) {
                // Read again because the artifacts may have expired or been removed while the
                // request ran; in that case the task fails.
                CryptArtifacts currentArtifacts = findArtifacts(userId, mobileId, physicalLockId);
                if (currentArtifacts == null) {
                    throw new IllegalStateException();
                }

                if (revocationListDto == null || revocationListDto.getRcl() == null) {
                    return null;
                }

                // Equal serial numbers still overwrite. Example: stored 5 and server 5 stores the
                // server list, while stored 6 and server 5 returns with no change.
                if (currentArtifacts.getRclSerialNumber() > revocationListDto.getRclSerialNo()) {
                    // The server did not have a newer revocation list than we have.
                    // This is not an error, and hence no exception is thrown.
                    return null;
                }

                currentArtifacts.setRclSerialNumber(revocationListDto.getRclSerialNo());
                currentArtifacts.setRevocationList(revocationListDto.getRcl());
                artifactStorage.put(mobileId, physicalLockId, currentArtifacts);
                changeNotifier.publish(null);
                return null;
            }
        });
    }

    /**
     * When the reply has the same id as the stored artifacts, it counts as an update, and a
     * missing key, missing mobile artifacts or missing server items are filled in from the stored
     * copy. Otherwise any old entry is removed under its own lock id. A grant the new artifacts no
     * longer reference is deleted. The new artifacts are stored under their lock id, and their
     * grant is fetched in the background without delaying the result.
     */
    private QueryCryptArtifactsResult mergeArtifacts(String mobileId, String userId, CryptArtifacts currentArtifacts, CryptArtifacts newArtifacts) {

        if (newArtifacts != null && newArtifacts.getNow() != null) {
            // Syncing first means later expiry checks use the server's time.
            timeSource.sync(newArtifacts.getNow());
        }

        boolean notify = false;
        if (newArtifacts != null && currentArtifacts != null && newArtifacts.getId() != null && newArtifacts.getId().equals(currentArtifacts.getId())) {

            if (newArtifacts.getKey() == null) {
                newArtifacts.setKey(currentArtifacts.getKey());
            }

            if (newArtifacts.getMobileArtifacts() == null) {
                newArtifacts.setMobileArtifacts(currentArtifacts.getMobileArtifacts());
            }

            if (newArtifacts.getServerItems() == null) {
                newArtifacts.setServerItems(currentArtifacts.getServerItems());
            }
        }

        else if (currentArtifacts != null && currentArtifacts.getLockId() != null) {

            artifactStorage.remove(mobileId, currentArtifacts.getLockId());
            notify = true;
        }

        if (userId != null && currentArtifacts != null && currentArtifacts.getGrantId() != null) {

            if(newArtifacts == null || !currentArtifacts.getGrantId().equals(newArtifacts.getGrantId())) {

                deleteGrant(userId, currentArtifacts.getGrantId());
            }
        }

        if (newArtifacts != null) {

            if (newArtifacts.getLockId() != null) {

                // Without a lock id the new artifacts are not stored, yet they are still returned
                // in the result.
                artifactStorage.put(mobileId, newArtifacts.getLockId(), newArtifacts);
                notify = true;
            }

            LogFacade.debug(TAG, "Querying new crypt artifacts: completed, starting querying grants.");

            if(userId != null && newArtifacts.getGrantId() != null) {

                // true forces a server fetch even when the grant is cached. The fetch is not tied
                // to the query's cancellation token.
                Task2<Grant> grantTask = fetchGrant(userId, newArtifacts.getGrantId(), true, CancellationTokens.NONE);
                grantTask.subscribe(new Callback<Grant>() {
                    @Override
                    public void onResult(Outcome<? extends Grant> result) {
                        try {
                            // get() rethrows a failed outcome. The failure is only logged, so a
                            // grant failure does not fail the artifact query, which has already
                            // been answered.
                            result.get();
                            LogFacade.debug(TAG, "Querying key grant: completed.");
                        } catch (Exception e) {
                            LogFacade.warnWithThrowable(TAG, "Querying key grant: failed.", e);
                        }
                    }
                });
            }
        }

        if (notify) {
            changeNotifier.publish(null);
        }

        return new QueryCryptArtifactsResult(newArtifacts, false);
    }


    /**
     * Returns true for a null validAt, a missing or blank validBefore, a missing revocation list
     * the caller cannot vouch for, an expiry at or before validAt, or an unparsable date. Example:
     * with serial 7, no list and watermark 5 it refreshes, and with watermark 7 that rule passes.
     * With validBefore 12:00, validAt 11:59 keeps the artifacts and validAt 12:00 refreshes them.
     */
    private boolean needsRefresh(CryptArtifacts artifacts, Long rclSerialNoHighWatermark, Date validAt) {
        if (validAt == null) return true;

        //
        // No old artifacts? Update!
        //
        if (artifacts == null || artifacts.getValidBefore() == null || "".equals(artifacts.getValidBefore()))
            return true;
        //
        // If revocation list is incomplete, update!
        //
        if (
            artifacts.getRevocationList() == null
            &&
            (rclSerialNoHighWatermark == null || rclSerialNoHighWatermark < artifacts.getRclSerialNumber())
        ) {
            return true;
        }

        //
        // Artifacts no longer valid at the given date have to be updated
        //
        try {
            Date validBefore = IsoDates.parseDate(artifacts.getValidBefore());
            return !validAt.before(validBefore);
        }
        catch (Exception e) {
            LogFacade.errorWithThrowable(TAG, "Couldn't parse old crypt artifacts date.", e);
            return true;
        }
    }

    private void onUserChanged(InternalUser user) {

        String mobileId = user.getMobileId();
        // Artifacts are cleared by the user's mobile id and grants by the user id, then listeners
        // are signalled.
        artifactStorage.clearAll(mobileId);
        grantStorage.clearAll(user.getId());
        changeNotifier.publish(null);
    }

    @Override
    public LockType parseLockType(byte[] physicalLockId) {
        // Scans the cached grants of every known user for one bound to this lock, comparing the
        // Base64 form of the id bytes with each bound physical lock id. The first match wins. null
        // means no cached grant names the lock; no server request is made.
        if (physicalLockId == null) return null;

        List<InternalUser> users = userRepository.getUsers();
        String lockId = Base64Utils.encode(physicalLockId);

        for (InternalUser user : users) {
            if (user == null) continue;

            List<Grant> grants = grantStorage.listAll(user.getId());
            for (Grant grant : grants) {
                if (grant == null) continue;

                Lock boundLock = grant.getBoundLock();
                if (boundLock == null) continue;

                if (!lockId.equals(boundLock.getPhysicalLockId())) continue;

                LockType  lockType = boundLock.getLockType();
                return lockType;
            }
        }

        return null;
    }

    /**
     * With useRemoteIfGrantExist false, a cached grant is returned without a request. Otherwise,
     * or when nothing is cached, the server is asked and updateGrant stores or removes the result.
     * A storage read error becomes a failed task instead of a throw.
     */
    @Override
    public Task2<Grant> fetchGrant(String userId, String grantId, boolean useRemoteIfGrantExist, CancellationToken cancellation) {

        if(grantId == null) {

            return Async.fromValue(null);
        }

        final Grant currentGrant;
        final String routeGrants;

        try {

            currentGrant = grantStorage.get(userId, grantId);
        }

        catch (Exception e) {

            return Async.fromException(e);
        }

        if (!useRemoteIfGrantExist && currentGrant != null) {

            return Async.fromValue(currentGrant);
        }

        routeGrants = endpoints.userGrantsUrl(userId, grantId);
        Task2<Grant> grantTask = restClient.requestClass(userId, routeGrants, RestRequest.HttpMethod.GET, null, Grant.class, cancellation);

        return grantTask.map(grant -> updateGrant(userId, grantId, currentGrant, grant));
    }

    /**
     * Publishes nothing itself; removeArtifacts publishes after calling it.
     */
    private void deleteGrant(String userId, String grantId) {
        grantStorage.remove(userId, grantId);
    }

    private Grant updateGrant(String userId, String grantId, Grant currentGrant, Grant newGrant) {

        // A null reply removes the cached grant.
        if(newGrant == null) {
            grantStorage.remove(userId, grantId);
        } else {
            grantStorage.put(userId, grantId, newGrant);
        }

        // notify change, if newGrant has been deleted
        // or if the newGrant is different from current
        // or if there are no current grant
        if ((newGrant != null && !newGrant.equals(currentGrant)) || (newGrant == null && currentGrant != null)) {
            changeNotifier.publish(null);
        }

        return newGrant;
    }
}
