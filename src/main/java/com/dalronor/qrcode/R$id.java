/*
 * Integer ID constants for the views qrcodeImageView, settings and toolbar.
 */
package com.dalronor.qrcode;

public final class R$id {
  public static final int qrcodeImageView = 0x7f0901eb;

  public static final int settings = 0x7f09021b;

  public static final int toolbar = 0x7f09028f;
}
