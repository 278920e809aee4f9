/*
 * A GattFrame subtype with no fields; only its class distinguishes it.
 */
package net.dalsalix.mc.ble.remote.model;

public class GattEvtCharacteristicValueChanged extends GattFrame {
}
