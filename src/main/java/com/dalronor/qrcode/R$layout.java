/*
 * Integer ID constant for the fragment_qrcode layout resource.
 */
package com.dalronor.qrcode;

public final class R$layout {
  public static final int fragment_qrcode = 0x7f0c0053;
}
