package net.solmedex;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.Normalizer;

import net.solmedex.sdk.api.BlueIDMobileDeviceImpl;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Migrates old ACaaS installations. Reads the database and transfers all relevant data into the new core implementation.
 */
public class AcMigrator {
	private static final Logger LOG = LoggerFactory.getLogger(AcMigrator.class);

	/**
	 * Try to migrate from an older ACaaS installation. Does nothing if there is
	 * no installation to migrate or the installation is not a valid ACaaS one. Synchronizes settings from the ACaaS
	 * database into the core settings.
	 *
	 * @param context  to read the ACaaS configuration.
	 * @param m the core API implementation
	 */
	public static void migrate(Context context, BlueIDMobileDeviceImpl m) {
		// As the settings are a dependency of the core module and several
		// other classes, no migration can be made if the core module was not
		// initialized.
		if (!m.isInitialized()) {
			return;
		}

		SettingsStore settings = m.getSettings();

		// check if AC has already been enabled
		if (Boolean.parseBoolean(settings.get("AC_ENABLED"))) {
			LOG.info("AC already enabled");
			return;
		}
		try {
			// config table
			ConfigDatabase dbConfig = new ConfigDatabase(context, "config");

			// Set when any of the four entries below exists.
			boolean acFound = false;

			String tenantId = dbConfig.readSetting("tenantId");
			String apiUrl = dbConfig.readSetting("apiUrl");
			dbConfig.close();
			if (tenantId != null) {
				settings.put("AC_TENANT", tenantId);
				acFound = true;
			}

			if (apiUrl != null) {
				settings.put("AC_URL", apiUrl);
				acFound = true;
			}

			// If tenantId is missing, this opens "tenant-null", since string concatenation turns
			// null into that text.
			ConfigDatabase dbTenant = new ConfigDatabase(context, "tenant-" + tenantId);

			String myDevice = dbTenant.readSetting("myDevice");
			String myLocks = dbTenant.readSetting("myLocks");
			dbTenant.close();
			if (myDevice != null) {
				JSONObject info = new JSONObject(myDevice);
				// externalId is always replaced with the current device id.
				info.put("externalId", m.getDeviceId());
				settings.put("AC_MD_INFO", info.toString(2));
				acFound = true;
			}

			if (myLocks != null) {
				JSONObject myLocksObj = new JSONObject(myLocks);
				JSONArray locks = myLocksObj.getJSONArray("locks");
				m.getLockDatabase().load(locks);
				acFound = true;
			}

			if (acFound) {
				LOG.info("found existing ACaaS installation");
				settings.put("AC_ENABLED", Boolean.TRUE.toString());

				if (settings.get("AC_URL") == null) {
					LOG.error("did not find AC URL, setting default value");
					settings.put("AC_URL", SdkProperty.ACCESS_URL.getWithDefault("https://ac-api.ac-prod.vendor.example"));
				}

				LOG.info("finished migration!");
			} else if (needsMigration(settings)) {
				final AccessControlClient client = m.getAccessControlClient();
				Thread thread = new Thread() {
					@Override
					public void run() {
						try {
							if (client.migrateLegacyInstallation()) {
								LOG.info("enabled AC support");
							} else {
								// Only a definite negative answer stops future checks. An
								// exception leaves the flag unset, so the check runs again on the
								// next start.
								settings.put("AC_CHECK_AT_START", Boolean.FALSE.toString());
							}
						} catch (Exception e) {
							LOG.debug("failed to check for ACaaS support", e);
						}
					}
				};
				thread.start();
				LOG.info("waiting for AC check result");
				// Waits at most 5000 ms. On timeout the thread keeps running and may still change
				// settings after migrate returns.
				thread.join(5000);
			}
		} catch (Exception e) {
			LOG.debug("failed to migrate from old ACaaS installation", e);
		}
	}

	/**
	 * Check if a migration must take place.
	 *
	 * @param settings CORE {@link SettingsStore}
	 * @return true if the "AC_CHECK_AT_START" is not set to "false" and "AC_ENABLED" is not set
	 */
	public static boolean needsMigration(SettingsStore settings) {
		String ac_enabled = settings.get("AC_ENABLED");
		String ac_check_at_start = settings.get("AC_CHECK_AT_START");
		// True only when AC_ENABLED is unset and AC_CHECK_AT_START is not "false". Once sync
		// writes AC_ENABLED, this returns false.
		return !("false".equals(ac_check_at_start) || ac_enabled != null);
	}

	/**
	 * Reads the configuration databases of ACaaS.
	 *
	 */
	static class ConfigDatabase extends SQLiteOpenHelper {
		ConfigDatabase(Context context, String tableName) {
			// NFD splits off accents, then everything except ASCII letters, digits and '-' is
			// removed, e.g. "tenant-Café 1" becomes "BlueIDStorage-tenant-Cafe1.db".
			super(context, "BlueIDStorage-" + Normalizer.normalize(tableName, Normalizer.Form.NFD)
				.replaceAll("[^A-Za-z0-9-]", "") + ".db", null, 1);
		}

		/**
		 * These hooks are empty: a database file that did not exist is created without tables, so
		 * its queries fail and readSetting returns null.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

		/**
		 * Returns the first matching row's value, or null when there is no row or any error
		 * occurs.
		 */
		public String readSetting(String entryKey) {
			try {
				SQLiteDatabase readableDatabase = getReadableDatabase();
				try (Cursor query = readableDatabase.query(
					"entry",
					new String[] {"entry_value"},
					"entry_key=?",
					new String[] {entryKey},
					null,
					null,
					null
				)) {
					if (query.getCount() != 0) {
						query.moveToNext();
						int entryValue = query.getColumnIndex("entry_value");
						return query.getString(entryValue);
					}
					return null;
				}
			} catch (Exception e) {
				return null;
			}
		}
	}
}
