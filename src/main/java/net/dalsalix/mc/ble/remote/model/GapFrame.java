package net.dalsalix.mc.ble.remote.model;

/**
 * A frame of the remote BLE link (JSON, its subtype named by "$type"; see gson.TypeAdapters).
 */
public abstract class GapFrame {
}
