/*
 * Defines the account service contract: an observable status, refresh, login and logout. It also
 * holds settings shared by implementations: lenient JSON, UTF-8, refresh timings, a SHA-256
 * digest, a random source and a logger.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.facades.jba

import com.intellij.ml.llm.activation.platform.AiaPlatformLogger
import com.intellij.ml.llm.activation.platform.platformAccess
import java.lang.invoke.MethodHandles
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.SecureRandom
import kotlin.text.Charsets
import kotlin.time.Duration
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.StateFlow
import kotlinx.datetime.Instant
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

interface JbaService {
  val jbaStatus: StateFlow<JbaStatus?>

  suspend fun refresh()

  suspend fun login(): JbaStatus

  fun logout()
}

internal val json = Json { configureJson() }
internal val utf8: Charset = Charsets.UTF_8
private const val defaultError = "Incorrect data received from the authentication server"
internal val trustPeriod: Duration = 1.days
internal val tryRefreshEvery: Duration = 30.seconds
internal val tryRefreshBefore: Duration = 30.seconds
private const val tryRefreshBeforeSpreadSeconds = 5
/**
 * A MessageDigest instance is not thread-safe, so callers sharing this one must not use it at the
 * same time.
 */
internal val sha256: MessageDigest = MessageDigest.getInstance("SHA-256")
internal val secureRandom = SecureRandom()

private fun JsonBuilder.configureJson() {
    // Unknown keys are skipped during decoding instead of causing a failure.
    ignoreUnknownKeys = true
}

/**
 * For example, obtainedAt 12:00:00 with expiresIn 3600 gives 13:00:00.
 */
fun JbaAuthenticated.expires(): Instant = obtainedAt + jbAccount.expiresIn.seconds

internal val LOG: AiaPlatformLogger = platformAccess.getLogger(MethodHandles.lookup().lookupClass().kotlin)
