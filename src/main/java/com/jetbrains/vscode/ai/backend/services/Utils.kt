/*
 * Small helpers for the language server backend: a per-OS settings path, a repeating tick flow,
 * and a suspending wait on a blocking Future, plus top-level product and platform values read
 * through getters.
 */
package com.jetbrains.vscode.ai.backend.services

import java.io.File
import java.util.concurrent.Future
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.isActive
import org.apache.commons.lang3.SystemUtils

class Utils {
    companion object {
        /**
         * Example: on Linux without XDG_CONFIG_HOME and user.home "/home/u", "x" gives
         * "/home/u/.config/JetBrains/jetbrains-ai-lsp/x"; the directory is not created.
         */
        fun getPersistentPath(filename: String): String {
            val os = System.getProperty("os.name").lowercase()
            val userHome = System.getProperty("user.home")
            val appDataDir = when {
                os.contains("win") -> System.getenv("APPDATA") ?: userHome
                os.contains("mac") || os.contains("darwin") -> userHome + File.separator + "Library" + File.separator + "Application Support"
                else -> System.getenv("XDG_CONFIG_HOME") ?: (userHome + File.separator + ".config")
            }

            val persistentDir = appDataDir + File.separator + "JetBrains" + File.separator + "jetbrains-ai-lsp"

            return persistentDir + File.separator + filename
        }

        /**
         * The first tick comes immediately, and each delay starts only after the collector has
         * handled the previous one.
         */
        fun tickerFlow(duration: Duration) = flow {
            while(currentCoroutineContext().isActive) {
                emit(Unit)
                delay(duration)
            }
        }

/// waits until this Future is done
        suspend fun <T> wait(future: Future<T>, polling: Duration = 1.seconds): T {
            // Polling avoids blocking the coroutine thread, so get() below returns at once but
            // still throws if the Future failed or was cancelled.
            while (!future.isDone)
                delay(polling)
            return future.get()
        }

    }
}

val os: String get() = SystemUtils.OS_NAME
val arch: String get() = SystemUtils.OS_ARCH
val productCode: String get() = "VSCAI"
val productDisplayName: String get() = "JetBrains AI for Visual Studio Code"
val build: String get() = "2025.2.0"
val isEap: Boolean get() = true
