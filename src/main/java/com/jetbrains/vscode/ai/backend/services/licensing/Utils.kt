/*
 * Fetches a URL on the IO dispatcher with repeated GET attempts, lengthening and randomizing the
 * wait between failures and logging each failure.
 */
package com.jetbrains.vscode.ai.backend.services.licensing

import com.intellij.ml.llm.activation.platform.AiaPlatformLogger
import com.intellij.ml.llm.activation.platform.getPlatformAccess
import com.intellij.ml.llm.activation.platform.warn
import java.lang.invoke.MethodHandles
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlin.random.Random
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * The lookup class is this file's generated class, which names it as the log source.
 */
private val LOG: AiaPlatformLogger = getPlatformAccess().getLogger(MethodHandles.lookup().lookupClass().kotlin)

/**
 * Fetches [url] as text, retrying failed requests with exponential backoff and random jitter
 * until it succeeds, [maxAttempts] is reached or the coroutine is cancelled.
 */
suspend fun HttpClient.readText(
    url: String,
    initialDelay: Duration = 1.seconds,
    maxDelay: Duration = 30.seconds,
    factor: Double = 2.0,
    jitter: Double = 0.2,
    maxAttempts: Int = Int.MAX_VALUE
): String = withContext(Dispatchers.IO) {
    var currentDelay = initialDelay
    var attempt = 0
    var lastException: Exception? = null

    while (true) {
        // Growth happens only before retries, so with defaults the waits run about 1s, 2s, 4s, 8s,
        // 16s, then stay at the 30s cap.
        if (attempt > 0) {
            currentDelay = (currentDelay * factor).coerceAtMost(maxDelay)
        }

        if (!isActive || attempt >= maxAttempts) {
            break
        }

        attempt++

        try {
            val request = HttpRequest.newBuilder()
                .uri(URI.create(url))
                .GET()
                .build()

            // Any response status is returned as success; only thrown exceptions lead to a retry.
            return@withContext send(
                request,
                HttpResponse.BodyHandlers.ofString()
            ).body()
        } catch (e: Exception) {
            lastException = e
            if (isActive) {
                // Scales by a factor in [1 - jitter, 1 + jitter): at 2s with 0.2, the wait falls
                // between 1.6s and 2.4s.
                val jittered =
                    (currentDelay * (1.0 - jitter + Random.nextDouble() * (2 * jitter)))
                        .coerceIn(Duration.ZERO, maxDelay)
                LOG.warn("Attempt #$attempt failed for $url; retrying in ${jittered.inWholeMilliseconds} ms", e)
                delay(jittered)
            }
        }
    }

    // lastException is null only when no request was made, which happens on cancellation before
    // the first attempt or a non-positive maxAttempts.
    throw lastException
        ?: IllegalStateException("failed to read $url after $attempt attempts or coroutine was cancelled")
}
