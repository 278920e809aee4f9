package net.solmedex;

import android.bluetooth.BluetoothAdapter;

import java.util.ArrayList;
import java.util.List;

import net.solmedex.sdk.metrics.AndroidSdkMetrics;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

public class CompatBleScanner extends BaseScanner {
	ScanSettings scanSettings;
	ScanCallback scanCallback;

	public CompatBleScanner(BluetoothAdapter adapter, CacheRecords cache, AndroidSdkMetrics metrics) {
		super(adapter, cache, metrics);
		final ScanSettings.Builder builder = new ScanSettings.Builder();

		builder.c(1);
		builder.k(true);
		builder.l(true);
		builder.m(true);
		builder.e(1);
		builder.g(3);
		builder.j(2);

		scanSettings = builder.a();
	}

	/**
	 * Returns null when neither source yields a name; onScanResult then drops the result.
	 */
	private String extractDeviceName(ScanResult scanResult) {
		String name = scanResult.c() != null
			? scanResult.c().c()
			: null;
		if (name == null) {
			name = scanResult.a().getName();
		}
		return name;
	}

	@Override
	protected void startScan(final String id) {
		List<ScanFilter> filters = new ArrayList<>();
		// One filter built from id, so only results matching it reach the callback.
		filters.add(new ScanFilter.Builder().c(id).a());
		// Replaced on every startScan; stopScan stops only the latest callback.
		scanCallback = new ScanCallback() {
			@Override
			public void onScanResult(int callbackType, ScanResult result) {
				final String name = extractDeviceName(result);
				if (name == null) {
					return; // cannot add device without a name
				}
				CompatBleScanner.this.handleDeviceFound(name, result.a(), id);
			}

			@Override
			public void onBatchScanResults(List<ScanResult> results) {
				// on some android devices, it's possible to get a batch of
				// scanned devices, instead of a single value per callback
				for (ScanResult r : results) {
					// Batch entries go through the single-result path, so the same name check
					// applies to them.
					this.onScanResult(0, r);
				}
			}

			@Override
			public void onScanFailed(int i) {
				CompatBleScanner.this.handleScanFailure(i);
			}
		};

		BluetoothLeScannerCompat.a().startScan(filters, scanSettings, scanCallback);
	}

	@Override
	protected void stopScan() {
		BluetoothLeScannerCompat.a().h(scanCallback);
	}
}
