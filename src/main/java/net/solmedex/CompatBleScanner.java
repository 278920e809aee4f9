/*
 * Scans for BLE devices whose advertised name equals the requested id, using the compat scanner
 * and a base class that receives results. startScan registers a fresh callback that resolves each
 * result's name and hands named devices to handleDeviceFound, and forwards scan errors to
 * handleScanFailure. stopScan unregisters the callback kept in the scanCallback field.
 */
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

		// Settings are built once here and reused by every startScan; the numeric values are
		// passed to the builder as they stand.
		builder.setCallbackType(1);
		builder.setUseHardwareBatchingIfSupported(true);
		builder.setUseHardwareCallbackTypesIfSupported(true);
		builder.setUseHardwareFilteringIfSupported(true);
		builder.setMatchMode(1);
		builder.setNumOfMatches(3);
		builder.setScanMode(2);

		scanSettings = builder.build();
	}

	/**
	 * Prefers the name in the advertisement's scan record and falls back to the name the device
	 * object reports.
	 */
	private String extractDeviceName(ScanResult scanResult) {
		String name = scanResult.getScanRecord() != null
			? scanResult.getScanRecord().getDeviceName()
			: null;
		if (name == null) {
			name = scanResult.getDevice().getName();
		}
		return name;
	}

	@Override
	protected void startScan(final String id) {
		List<ScanFilter> filters = new ArrayList<>();
		// The filter matches on the exact device name, so only devices advertising the id reach
		// the callback.
		filters.add(new ScanFilter.Builder().setDeviceName(id).build());
		scanCallback = new ScanCallback() {
			@Override
			public void onScanResult(int callbackType, ScanResult result) {
				final String name = extractDeviceName(result);
				if (name == null) {
					return; // cannot add device without a name
				}
				CompatBleScanner.this.handleDeviceFound(name, result.getDevice(), id);
			}

			@Override
			public void onBatchScanResults(List<ScanResult> results) {
				// on some android devices, it's possible to get a batch of
				// scanned devices, instead of a single value per callback
				for (ScanResult r : results) {
					// Batched results are fed one by one through onScanResult, which ignores the
					// callback type it is given.
					this.onScanResult(0, r);
				}
			}

			@Override
			public void onScanFailed(int i) {
				CompatBleScanner.this.handleScanFailure(i);
			}
		};

		BluetoothLeScannerCompat.getScanner().startScan(filters, scanSettings, scanCallback);
	}

	@Override
	protected void stopScan() {
		BluetoothLeScannerCompat.getScanner().stopScan(scanCallback);
	}
}
