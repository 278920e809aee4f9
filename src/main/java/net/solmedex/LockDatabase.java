package net.solmedex;

import java.io.IOException;
import java.security.Key;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.solmedex.sdk.api.BlueIDMobileDevice;
import net.solmedex.sdk.api.SecuredObject;
import net.solmedex.sdk.api.access.AccessLock;
import net.solmedex.sdk.metrics.AndroidSdkMetrics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lock records are keyed by their "id" field, and the locks list mirrors records. The two must be
 * changed together.
 */
public class LockDatabase extends EncryptedRecordStore<LockDatabase> {
	private static final Logger log = LoggerFactory.getLogger(LockDatabase.class);
	private List<CylinderAccessLock> locks = new ArrayList<CylinderAccessLock>();
	private BlueIDMobileDevice device;
	private AndroidSdkMetrics metrics;
	
	public LockDatabase(String serverUrl, String securityToken, Key publicKey,
			BlueIDMobileDevice device, AndroidSdkMetrics metrics) {
		super(serverUrl, securityToken, "locks", "id", publicKey, true);
		this.device = device;
		this.metrics = metrics;
	}

	/**
	 * A record that fails to parse throws part way through, leaving the list partly rebuilt.
	 */
	private void rebuildLocks() throws JSONException {
		locks.clear();
		for (JSONObject lockRecord : records.values()) {
			locks.add(new CylinderAccessLock(lockRecord, device));
		}
	}
	
	/**
	 * Get the AccessLock for a SecuredObject.
	 * 
	 * @param object object whose lock is looked up by its ID.
	 * @exception IllegalArgumentException illegal argument if object is null
	 * @return instance of AccessLock or null if the object is not registered.
	 */
	public AccessLock getLock(SecuredObject object) {
		if (object == null)
			throw new IllegalArgumentException("argument must not be null");
		
		return getLockById(object.getId());
	}
	

	/**
	 * Replaces all contents and persists them. With duplicate ids, records keeps the last entry
	 * while locks holds both, so getLockById returns the first.
	 */
	public synchronized void load(JSONArray data) 
			throws IOException, JSONException {
		locks.clear();
		records.clear();
		
		for (int i = 0; i < data.length(); i++) {
			JSONObject lockJson = data.getJSONObject(i);
			CylinderAccessLock lock = new CylinderAccessLock(lockJson, device);
			locks.add(lock);
			records.put(lock.getId(), lockJson);
		}
		
		save();
	}

	/**
	 * Get Lock with a given ID.
	 * 
	 * @param id LockID
	 * @exception IllegalArgumentException illegal argument if input id is null
	 * @return instance of the AccessLock or null, if record could not be found.
	 */
    public synchronized AccessLock getLockById(String id) {
    	this.ensureLoaded();
		if (id == null)
			throw new IllegalArgumentException("argument must not be null");;
		
		// Linear scan in which the first match wins.
		for (CylinderAccessLock lock : locks) {
			if (id.equals(lock.getId())) {
				return lock;
			}
		}
		return null;
	}

    /**
     * Clears the cached locks.
     */
	@Override
	protected synchronized void clearCache() {
		locks.clear();
	}

	public synchronized List<AccessLock> getLocks() {
		this.ensureLoaded();
		// The view is live, so it reflects later loads and clears.
		return Collections.unmodifiableList(locks);
	}

	/**
	 * JSON failures are logged and reported to metrics rather than thrown, so the locks may be
	 * empty or partial. Returns this so it can be chained.
	 */
	public synchronized LockDatabase init() {
		super.restore();
		try {
			this.rebuildLocks();
		} catch (JSONException jsone) {
			log.error("Failed to initially import database. Make sure the BlueID Mobile Device is properly initialized.", jsone);
			this.metrics.addMessage("Failed to initially import database. Make sure the BlueID Mobile Device is properly initialized.", jsone);
		}
	
		return this;

	}
}
