/*
 * Collects the same set of command telemetry fields either into a new map (buildCommandParams) or
 * directly into a LogSink (addCommandParams). Both read the battery warning level through
 * extractBatteryWarnLevel and record lock-type and protocol fields only when a lock state is
 * given. The map keeps typed values (an Integer level, the raw manufacturer id, a numeric protocol
 * version, a boolean screen flag), while the sink receives strings, with the protocol version in
 * hex and the screen flag as yes or no.
 */
package app.log;

import com.zallevo.mobile.model.CommandResult;

import app.model.LockState;
import app.model.StatusItem;

import protocol.TransportChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dalsalix.mc.model.LockType;

import device.LockDevice;

import logging.LogSink;

public class CommandLogParams {

    public static Map<String, Object> buildCommandParams(
            LockDevice device, CommandResult commandResult,
            String commandName, LockState lockState,
            LockType lockType, boolean inLockScreen) {

        Map<String, Object> params = new HashMap<>();

        params.put("command_name", commandName);
        // A null result is recorded as the string exception rather than as a result code, so the
        // field is always present.
        params.put("command_result", commandResult == null ? "exception" : commandResult.getCommandResultCode().toString());

        if (lockState != null) {
            Integer warnLevel = extractBatteryWarnLevel(lockState);
            if (warnLevel != null) {
                params.put("battery_warn_level", warnLevel);
            }
            // Lock type fields are only written when a lock state is also present; a lock type
            // passed together with a null state is ignored.
            if (lockType != null) {
                if (lockType.getManufacturerId() != null) {
                    params.put("manufacturer_id", lockType.getManufacturerId());
                }
                params.put("model_name", lockType.getModelName());
                params.put("lock_type_id", lockType.getId());
            }
            params.put("protocol_version", lockState.getProtocolVersion());
        }

        // device must not be null. A null channel is recorded as unknown, while a channel value
        // with no case below adds no transport_channel key at all.
        TransportChannel channel = device.getTransportChannel();
        String channelName;

        if (channel == null) {
            channelName = "unknown";
            params.put("transport_channel", channelName);
        } else {
            switch (channel) {
                case BLE:
                    channelName = "ble";
                    params.put("transport_channel", channelName);
                    break;
                case NFC_HCE:
                    channelName = "nfc_hce";
                    params.put("transport_channel", channelName);
                    break;
                case NFC_RW:
                    channelName = "nfc_rw";
                    params.put("transport_channel", channelName);
                    break;
                default:
                    break;
            }
        }

        params.put("in_lock_screen", inLockScreen);

        return params;
    }

    /**
     * Returns the value of the first status item whose kind has the BATTERY_WARN code, rounded to
     * a whole number, or null when the state, its list or a matching item is missing; kinds are
     * compared by code, and items with no kind are skipped.
     */
    public static Integer extractBatteryWarnLevel(LockState lockState) {
        if (lockState == null) {
            return null;
        }
        List<StatusItem> statuses = lockState.getStatusItems();
        if (statuses == null) {
            return null;
        }

        for (StatusItem statusItem : statuses) {
            if (statusItem.getKind() == null) {
                continue;
            }
            if (statusItem.getKind().getCode() == StatusItem.Kind.BATTERY_WARN.getCode()) {
                // Math.round rounds halves up, so a value of 2.5 gives 3 and 2.4 gives 2.
                return Long.valueOf(Math.round(statusItem.getValue())).intValue();
            }
        }
        return null;
    }

    public static void addCommandParams(
            LogSink logSink, LockDevice lockDevice, CommandResult commandResult, String commandName,
            LockState lockState, LockType lockType, boolean inLockScreen) {

        logSink.put("command_name", commandName);
        logSink.put("command_result", commandResult == null ? "exception" : commandResult.getCommandResultCode().toString());

        if (lockState != null) {
            Integer warnLevel = extractBatteryWarnLevel(lockState);
            if (warnLevel != null) {
                logSink.put("battery_warn_level", warnLevel.toString());
            }

            if (lockType != null) {
                if (lockType.getManufacturerId() != null) {
                    logSink.put("manufacturer_id", lockType.getManufacturerId().toString());
                }
                logSink.put("model_name", lockType.getModelName());
                logSink.put("lock_type_id", lockType.getId());
            }

            // Written as lowercase hex without a prefix, so version 18 appears as 12 and 258 as
            // 102.
            logSink.put("protocol_version", Integer.toHexString(lockState.getProtocolVersion()));
        }

        TransportChannel channel = lockDevice.getTransportChannel();
        String channelName;

        if (channel == null) {
            channelName = "unknown";
            logSink.put("transport_channel", channelName);
        } else {
            switch (channel) {
                case BLE:
                    channelName = "ble";
                    logSink.put("transport_channel", channelName);
                    break;
                case NFC_HCE:
                    channelName = "nfc_hce";
                    logSink.put("transport_channel", channelName);
                    break;
                case NFC_RW:
                    channelName = "nfc_rw";
                    logSink.put("transport_channel", channelName);
                    break;
                default:
                    break;
            }
        }

        // Unlike the map version, the flag is stored as yes or no instead of a boolean.
        logSink.put("in_lock_screen", inLockScreen ? "yes" : "no");
    }
}
