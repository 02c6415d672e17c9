/*
 * Checks server chains first against the JDK default trust store and, only when that check throws
 * CertificateException, against the client-managed certificate set. Issuers from both sources are
 * reported together.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.ssl

import com.intellij.ml.llm.activation.platform.platformAccess
import java.lang.invoke.MethodHandles
import java.security.KeyStore
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

private val LOG = platformAccess.getLogger(MethodHandles.lookup().lookupClass().kotlin)

/**
 * Trusts what the JDK trusts by default, and the certificates the client adds through the
 * certificate manager.
 */
class TrustManager : ClientOnlyTrustManager {
  private val systemTrustManager: X509TrustManager = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
    .apply { init(null as KeyStore?) }
    .trustManagers.filterIsInstance<X509TrustManager>().first()
  private val mutableTrustManager = MutableTrustManagerImpl()

  // Certificates added or removed through the returned instance apply to later trust checks.
  fun getMutableTrustManager(): MutableTrustManager = mutableTrustManager

  override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {
    try {
      systemTrustManager.checkServerTrusted(chain, authType)
    } catch (e: CertificateException) {
      LOG.debug("Not trusted by default, checking the added certificates: ${e.message}")
      // If this check also fails, its exception goes to the caller; the first failure is only
      // logged at debug level.
      mutableTrustManager.checkServerTrusted(chain, authType)
    }
  }

  override fun getAcceptedIssuers(): Array<X509Certificate> =
    systemTrustManager.acceptedIssuers + mutableTrustManager.acceptedIssuers
}
