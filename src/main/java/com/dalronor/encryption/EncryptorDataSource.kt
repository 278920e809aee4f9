/*
 * Data-source layer that reuses the repository contract unchanged.
 */
package com.dalronor.encryption

interface EncryptorDataSource: EncryptionRepository {
}
