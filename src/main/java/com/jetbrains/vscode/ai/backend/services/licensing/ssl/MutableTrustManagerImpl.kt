/*
 * Keeps an in-memory keystore of client-added certificates and checks server chains against it
 * through a JDK trust manager built from that keystore. Every change (add, remove, clear) runs
 * under one lock and then swaps in a freshly built delegate. Trust checks and issuer lookups read
 * the volatile delegate without locking, so each call sees either the old or the new certificate
 * set, never a half-updated one. Chain and auth type are cleaned before being passed on.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.ssl

import java.security.KeyStore
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class MutableTrustManagerImpl: MutableTrustManager {
  /**
   * load(null, null) initializes an empty keystore; without it, the later entry calls would throw
   * KeyStoreException.
   */
  private val keyStore = KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null, null) }
  private val lock = Any()
  /**
   * Volatile because checkServerTrusted and getAcceptedIssuers read this field without taking the
   * lock.
   */
  @Volatile
  private var delegate: X509TrustManager = createDelegate(keyStore)


  override fun addCertificate(alias: String, certificate: X509Certificate) {
    synchronized(lock) {
      // A duplicate alias throws IllegalArgumentException instead of replacing the existing entry.
      require(!keyStore.containsAlias(alias)) { "Certificate alias '$alias' already exists" }
      keyStore.setCertificateEntry(alias, certificate)
      // Rebuilt after each change so that later checks use the updated entries.
      delegate = createDelegate(keyStore)
    }
  }

  override fun removeCertificate(alias: String): Boolean = synchronized(lock) {
    if (keyStore.containsAlias(alias)) {
      keyStore.deleteEntry(alias)
      delegate = createDelegate(keyStore)
      true
    } else {
      false
    }
  }

  override fun clearCertificates() {
    synchronized(lock) {
      // Collections.list copies the aliases first, so entries are not deleted while the keystore's
      // own enumeration is still being walked.
      java.util.Collections.list(keyStore.aliases()).forEach { keyStore.deleteEntry(it) }
      delegate = createDelegate(keyStore)
    }
  }

  override fun listAliases(): List<String> = synchronized(lock) {
    java.util.Collections.list(keyStore.aliases())
  }

  override fun checkServerTrusted(chain: Array<out X509Certificate?>?, authType: String?) {
    val normalizedChain = normalizeChain(chain)
    val normalizedAuthType = normalizeAuthType(authType)
    delegate.checkServerTrusted(normalizedChain, normalizedAuthType)
  }

  override fun getAcceptedIssuers(): Array<X509Certificate> {
    return delegate.acceptedIssuers
  }

  private fun createDelegate(ks: KeyStore): X509TrustManager {
    val originalFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
    originalFactory.init(ks)
    val tmf = originalFactory.trustManagers
    // Uses the first X509TrustManager the factory returns; if there is none, the exception below
    // is thrown.
    tmf.filterIsInstance<X509TrustManager>().firstOrNull()?.let { return it }

    throw IllegalStateException("Failed to build X509TrustManager from keystore")
  }

  private fun normalizeChain(chain: Array<out X509Certificate?>?): Array<X509Certificate> {
    if (chain.isNullOrEmpty()) {
      throw CertificateException("Certificate chain is null or empty")
    }
    // Null entries are dropped, so [null, cert] becomes [cert].
    val notNullChain = chain.filterNotNull()
    if (notNullChain.isEmpty()) {
      throw CertificateException("Certificate chain contains only null entries")
    }
    return notNullChain.toTypedArray()
  }

  private fun normalizeAuthType(authType: String?): String {
    // Trimmed, so " RSA " becomes "RSA"; null or blank input throws CertificateException.
    return authType?.trim()?.takeIf { it.isNotEmpty() }
      ?: throw CertificateException("authType must not be null or empty")
  }
}
