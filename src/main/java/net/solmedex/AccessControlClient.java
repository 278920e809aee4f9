/*
 * Talks to the access-control and host servers over HttpClient and caches what they return in the
 * injected stores and settings. sync() drives everything: it gets a ticket session, pushes pending
 * revocations and health metrics, then either refreshes device info and locks (when AC_ENABLED
 * parses as true) or tries migrateLegacyInstallation, and finally downloads tickets. Two sessions
 * are cached in fields and reused until they stop being valid; resetSessions clears both. Request
 * URLs are built from the HOST and AC_URL settings, read again on every call.
 */
package net.solmedex;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import net.solmedex.sdk.api.SdkInfo;
import net.solmedex.sdk.api.exceptions.ConnectException;
import net.solmedex.sdk.api.exceptions.ConnectionIOException;
import net.solmedex.sdk.api.exceptions.ConnectionTimeoutException;
import net.solmedex.sdk.api.exceptions.TimeDriftException;
import net.solmedex.sdk.metrics.AndroidSdkMetrics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Communicates with ACaaS and caches the retrieved data in the core module.
 */
public class AccessControlClient {
	private static final Logger LOG = LoggerFactory.getLogger(AccessControlClient.class);
	private MetricsStore healthProvider;
	private TicketStore ticketStore;
	private RevocationStore revocationStore;
	private SettingsStore settings;
	private LockDatabase lockStore;
	private TokenService sessionFactory;

	/**
	 * ticketSession authorizes the host-URL calls (health, revocations, tickets), accessSession
	 * the access API calls; each is replaced only when null or no longer valid.
	 */
	private AuthResponse ticketSession;
	private AuthResponse accessSession;
	private String urlEncodedVersion;
	private ConnectionContext connectionConfig;
	private AndroidSdkMetrics metrics;

	public AccessControlClient(
		SettingsStore settings,
		TicketStore ticketStore,
		RevocationStore revocationStore,
		MetricsStore healthProvider,
		LockDatabase lockStore,
		TokenService sessionFactory,
		ConnectionContext connectionConfig,
		AndroidSdkMetrics metrics) {

		this.settings = settings;
		this.ticketStore = ticketStore;
		this.revocationStore = revocationStore;
		this.healthProvider = healthProvider;
		this.lockStore = lockStore;
		this.sessionFactory = sessionFactory;
		this.connectionConfig = connectionConfig;
		this.urlEncodedVersion = SdkInfo.getUrlEncodedVersion();
		this.metrics = metrics;
	}

	/**
	 * Exchanges a token only when needed, so the two access calls in one sync reuse one session.
	 */
	private AuthResponse getAccessSession() throws ConnectException, ConnectionIOException, ConnectionTimeoutException, TimeDriftException, ConnectionFailedException, JSONException {
		if (accessSession == null || !accessSession.isValid()) {
			accessSession = sessionFactory.exchangeToken();
		}
		return accessSession;
	}

	/**
	 * Uploads health metrics to Access Control.
	 * @return true if the upload was successful, false otherwise
	 */
	private boolean uploadHealthData(AuthResponse currentTicketSession) {
		// Returns false without any request when upload is disabled or there is no store, so
		// sync() clears nothing.
		if (SdkProperty.DISABLE_HEALTH_DATA.getBoolean() || healthProvider == null) {
			return false;
		}
		String hostUrl = getHostUrl();
		try {
			String json;
			if (SdkProperty.DEBUG_HEALTH.getBoolean()) {
				json = healthProvider.getAllMetrics().toString(2);
				LOG.debug("smartphone health data:\n" + json);
			} else {
				json = healthProvider.getAllMetrics().toString(0);
			}

			HttpClient.create(connectionConfig, metrics).url(hostUrl + "/mobiledevices/health").auth(currentTicketSession).post(json.getBytes(
				StandardCharsets.UTF_8), "application/json");
			return true;
		} catch (JSONException e) {
			// Metrics that cannot be serialized would fail on every sync, so the store is emptied
			// here rather than retried.
			LOG.info("failed to serialize health data => deleting db content", e);
			healthProvider.clear();
		} catch (ConnectionFailedException e) {
			// A 404 returns false without being recorded; other failures are logged and recorded,
			// and the stored metrics stay for the next sync.
			if (e.getCode() == 404) {
				return false;
			}
			LOG.info("Failed to send health data to Trust Center.", e);
			metrics.addMessage("Failed to send health data to Trust Center.", e);
		} catch (Exception e) {
			LOG.info("Failed to send health data to Trust Center.", e);
			metrics.addMessage("Failed to send health data to Trust Center.", e);
		}

		return false;
	}

	private String getAccessApiUrl() {
		return this.settings.get("AC_URL") + "/" + SdkProperty.ACCESS_API_VERSION.get();
	}

	private void sendRevocations(AuthResponse currentTicketSession) {
		String hostUrl = getHostUrl();
		// Each stored value is base64-decoded and posted as raw bytes to the ticket path of its
		// id; null values are skipped.
		for (String id : revocationStore.getIds()) {
			String revocationDataBase64Encoded = revocationStore.get(id);
			if (revocationDataBase64Encoded != null) {
				boolean sent = false;
				try {
					byte[] revocationData = Base64Codec.decodeString(revocationDataBase64Encoded);
					HttpClient.create(connectionConfig, metrics).url(hostUrl + "/tickets/mobiledevice/" + id).auth(
						currentTicketSession).post(revocationData, "application/octet-stream");
					sent = true;
				} catch (ConnectionFailedException e) {
					LOG.error("Failed to send revocation data to Trust Center. Make sure that the Keyline SDK is not " +
						"outdated.", e);
					metrics.addMessage("Failed to send revocation data to Trust Center. Make sure that the Keyline " +
						"SDK is not outdated.", e);
				} catch (Exception e) {
					LOG.error("Failed to send revocation data to Trust Center. Make sure that you are connected to " +
						"the internet and your Keyline SDK is not outdated.", e);
					metrics.addMessage("Failed to send revocation data to Trust Center. Make sure that you are " +
						"connected to " +
						"the internet and your Keyline SDK is not outdated.", e);
				}
				// Deleting only after a successful post keeps failed revocations stored, so they
				// are resent on a later sync.
				if (sent) {
					LOG.info("removing entry for " + id + " from database");
					try {
						revocationStore.remove(id);
					} catch (Exception e) {
						LOG.error("Failed to remove revocation entry. Make sure the Keyline Mobile Device is properly " +
							"initialized.", e);
						metrics.addMessage("Failed to remove revocation entry. Make sure the Keyline Mobile Device is " +
							"properly initialized.", e);
					}
				}
			}
		}
	}

	/**
	 * Requests a sync token if no valid session exists.
	 */
	private AuthResponse getTicketSession() throws ConnectException, ConnectionIOException, ConnectionTimeoutException, TimeDriftException, ConnectionFailedException, JSONException {
		// syncTickets reads the ticketSession field directly, so sync() must call this first.
		if (ticketSession == null || !ticketSession.isValid()) {
			ticketSession = sessionFactory.fetchSyncToken();
		}
		return ticketSession;
	}

	private void syncLocks() throws IOException {
		try {
			int totalLocks = 0;
			JSONArray allLocks = new JSONArray();
			int offset = 0;

			// Pages through locks 500 at a time. With totalCount 1200 the offsets are 0, 500 and
			// 1000, and the loop ends at 1200 collected; a missing or zero totalCount leaves
			// totalLocks at 0, so one page is read.
			do {
				String resourcePath = "locks?limit=500&offset=" + offset;
				String url = String.format("%s/%s", getAccessApiUrl(), resourcePath);
				accessSession = getAccessSession();
				DataPacket response = HttpClient.create(connectionConfig, metrics).url(url).accept("application/json")
					.auth(accessSession).execute();

				JSONObject json = response.toJson();
				if (json.has("totalCount") && json.getInt("totalCount") > 0) {
					totalLocks = json.getInt("totalCount");
				}
				// A missing locks key makes get throw, which becomes the IOException below; an
				// explicit JSON null adds nothing.
				if (!json.get("locks").equals(JSONObject.NULL)) {
					JSONArray locks = json.getJSONArray("locks");
					for (int i = 0; i < locks.length(); i++) {
						allLocks.put(locks.getJSONObject(i));
					}
				}
				// A page that adds no locks ends the loop, so a total larger than what the server
				// returns cannot cause endless requests.
				if (allLocks.length() == offset) {
					break;
				}
				offset = allLocks.length();
			} while (allLocks.length() < totalLocks);

			// load runs only after all pages arrived; on any failure it is not called.
			this.lockStore.load(allLocks);
		} catch (IOException | JSONException e) {
			throw new IOException("Could not update lock list", e);
		}
	}

	private void syncTickets() throws IOException, JSONException {
		DataPacket response = HttpClient.create(connectionConfig, metrics)
			.url(getHostUrl() + "/tickets/v5?apiVersion=" + urlEncodedVersion)
			.auth(ticketSession).execute();

		if (response.getCode() == 200) {
			try {
				String responseBody = response.getBodyText();
				JSONArray json = new JSONArray(responseBody);
				LOG.debug("tickets: " + json.toString());
				ticketStore.update(json);
				// LAST_SYNC_DATE is written only on a 200 response that carries a timestamp.
				if (response.getTimestamp() != null) {
					settings.put("LAST_SYNC_DATE", Long.toString(response.getTimestamp().longValue()));
				}
				LOG.info("sync complete!");
			} catch (UnsupportedEncodingException e) {
				throw new ConnectionIOException("failed to decode json", e);
			}
		} else {
			throw new ConnectionIOException("expected status code 200, but was " + response.getCode());
		}
	}

	public String getHostUrl() {
		return HttpClient.buildHostUrl(this.settings.get("HOST"), this.settings);
	}

	public void resetSessions() {
		accessSession = null;
		ticketSession = null;
	}

	/**
	 * Validates that the device has an access control user with a resident. Otherwise the Access Control support may
	 * not be enabled.
	 *
	 * @return true if AC support is enabled
	 * @throws IOException    if the resident check fails
	 * @throws JSONException if AC info can't be parsed
	 */
	public boolean migrateLegacyInstallation() throws IOException, JSONException {
		// Initialize AC URL and tenant with defaults.
		settings.put("AC_URL", SdkProperty.ACCESS_URL.getWithDefault("https://ac-api.ac-prod.vendor.example"));
		// These defaults are written before probing and remain even when the method returns false
		// or throws.
		settings.put("AC_TENANT", "unknown");

		try {
			refreshDeviceInfo();
		} catch (IOException e) {
			// refreshDeviceInfo wraps failures, so the HTTP code is read from the cause; only 404
			// means "no access-control device" and returns false, anything else propagates.
			if (e.getCause() instanceof ConnectionFailedException){
				int code = ((ConnectionFailedException) e.getCause()).getCode();
				LOG.info("server responded with code " + code);
				if (code == 404) {
					return false;
				} else {
					throw e;
				}
			} else {
				throw e;
			}
		}

		if (!settings.getBoolean("AC_MD_INFO")) {
			JSONObject acDeviceInfo = new JSONObject(settings.get("AC_MD_INFO"));
			LOG.debug("AC_MD_INFO = " + acDeviceInfo.toString(3));
			// A deviceGroupId is taken as a bound resident; a syncLocks failure throws before
			// AC_ENABLED is set.
			if (acDeviceInfo.has("deviceGroupId")) {
				LOG.info("found existing ACaaS legacy installation");
				syncLocks();
				settings.put("AC_ENABLED", Boolean.TRUE.toString());
				LOG.info("finished migration!");
				return true;
			} else {
				LOG.info("device not bound to a resident");
			}
		}

		return false;
	}

	/**
	 *
	 * @throws IOException    if the sync fails
	 * @throws JSONException if AC info can't be parsed
	 */
	public void sync() throws IOException, JSONException {
		// Revocations, health upload and syncTickets all authorize with this session, so a failure
		// here aborts the whole sync.
		AuthResponse currentTicketSession = getTicketSession();
		ticketSession = currentTicketSession;

		if (revocationStore != null) {
			sendRevocations(currentTicketSession);
		}

		if (uploadHealthData(ticketSession)) {
			healthProvider.clear();
		}

		// Errors in this branch propagate and skip syncTickets; AC_ENABLED "false" also lands in
		// the else branch, so migration is retried each sync.
		if (Boolean.parseBoolean(settings.get("AC_ENABLED"))) {
			refreshDeviceInfo();
			syncLocks();
		} else {
			// Only IOException is absorbed; a JSONException propagates and skips the ticket
			// download.
			try {
				if (!migrateLegacyInstallation()) {
					settings.put("AC_ENABLED", Boolean.FALSE.toString());
				}
			} catch (IOException e) {
				// Couldn't migrate installation, assume it is not an ACaaS device
				LOG.info("AC support is disabled");
				settings.put("AC_ENABLED", Boolean.FALSE.toString());
			}
		}

		syncTickets();
	}

	public void refreshDeviceInfo() throws IOException {
		try {
			String resourcePath = "devices/me";
			String url = String.format("%s/%s", getAccessApiUrl(), resourcePath);
			accessSession = getAccessSession();
			DataPacket response = HttpClient.create(connectionConfig, metrics).url(url).accept("application/json")
				.auth(accessSession).execute();
			// The body is stored unparsed; migrateLegacyInstallation parses it later.
			settings.put("AC_MD_INFO", response.getBodyText());
		} catch (IOException | JSONException e) {
			throw new IOException("Could not update local access device", e);
		}
	}
}
