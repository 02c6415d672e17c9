/*
 * Keeps the active AI Pro license under hourly validation for as long as the parent scope lives. A
 * collector watches the activation state, reduces it to its license or null, and skips repeats.
 * Each new value replaces the running loop with one that passes the license fields to the license
 * client and logs the result.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.facades.jba

import com.intellij.ml.llm.activation.platform.debug
import com.intellij.ml.llm.activation.state.manager.AiaActivationManager
import com.intellij.ml.llm.activation.state.model.AiProJbaActivation
import com.jetbrains.vscode.ai.backend.services.licensing.activation.utils.catch
import fleet.common.E.LicenseClient
import kotlin.time.Duration.Companion.hours
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

@Profile("real")
@Component
class ValidateLicenseService(
    parent: CoroutineScope,
    activationManager: AiaActivationManager,
    licenseClient: LicenseClient,
) {
    /**
     * A child of the parent's Job, so cancelling the parent stops these coroutines, while a failed
     * child leaves its siblings running.
     */
    private val job = SupervisorJob(parent.coroutineContext[Job])
    private val cs = CoroutineScope(Dispatchers.Default + job)

    init {
        cs.launch {
            // The loop is launched on cs rather than inside the collect block, so collectLatest
            // cannot cancel it and it must be cancelled by hand.
            var validationJob: Job? = null
            activationManager.activationState
                .map {
                    // Any other state maps to null, so later values make no calls;
                    // distinctUntilChanged keeps an equal license from restarting the hourly
                    // timer.
                    when (it) {
                        is AiProJbaActivation -> it.activeLicense
                        else -> null
                    }
                }
                .distinctUntilChanged()
                .collectLatest { license ->
                    validationJob?.cancel()
                    // Re-validates the current license every hour until it changes
                    validationJob = cs.launch {
                        while (isActive) {
                            if (license != null) {
                                LOG.catch {
                                    val result = licenseClient.l(
                                        license.productType.productCode,
                                        license.jbaUserId,
                                        license.assetId!!,
                                        license.hash!!,
                                    )
                                    LOG.debug("License validation result: $result")
                                }
                            }
                            // The first check runs at once, then once an hour; a null license
                            // still waits here, where cancellation takes effect.
                            delay(1.hours)
                        }
                    }
                }
        }
    }
}


