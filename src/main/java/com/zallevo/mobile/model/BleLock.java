package com.zallevo.mobile.model;

/**
 * A lock seen over Bluetooth LE.
 */
public class BleLock {
}
