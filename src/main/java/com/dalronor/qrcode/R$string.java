/*
 * Integer ID constant for the content_description_back_button string resource.
 */
package com.dalronor.qrcode;

public final class R$string {
  public static final int content_description_back_button = 0x7f12005f;
}
