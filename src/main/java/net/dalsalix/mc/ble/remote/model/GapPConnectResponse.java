/*
 * A GapFrame subtype with no fields; only its class distinguishes it.
 */
package net.dalsalix.mc.ble.remote.model;

public class GapPConnectResponse extends GapFrame {
}
