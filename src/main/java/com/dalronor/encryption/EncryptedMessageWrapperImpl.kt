/*
 * Adapts an EncryptedMessage to the wrapper interface by copying its cipher text, IV and tag once,
 * when the object is built.
 */
package com.dalronor.encryption

import com.dalronor.encryptor.EncryptedMessage

class EncryptedMessageWrapperImpl(val encryptedMessage: EncryptedMessage) : EncryptedMessageWrapper {
  private val data = encryptedMessage.data
  private val alias = encryptedMessage.alias
  override val cipherText: String = encryptedMessage.cipherText
  override val iv: String = encryptedMessage.iv
  override val tag: String = encryptedMessage.tag
}
