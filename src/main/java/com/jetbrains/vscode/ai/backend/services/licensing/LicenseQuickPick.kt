/*
 * Mirrors the AI activation state to a language-server client and passes the client's license
 * picks and refresh requests back to the activation manager. A coroutine started at construction
 * collects the activation state flow. For a JBA activation, it maps each available license to a
 * serializable record and sends a "licenseQuickPick/sync" notification that includes the active
 * license id. For any other state, it sends an empty sync. The select and refresh methods read the
 * current activation snapshot from the manager's singleton and act only when it is a JBA
 * activation.
 */
package com.jetbrains.vscode.ai.backend.services.licensing

import com.intellij.ml.llm.activation.data.model.AipLicenseId
import com.intellij.ml.llm.activation.data.model.AipLicenseProductType
import com.intellij.ml.llm.activation.presentation.vm.AipLicenseTypeUi
import com.intellij.ml.llm.activation.state.manager.AiaActivationManager
import com.intellij.ml.llm.activation.state.model.AiProJbaActivation
import com.intellij.ml.llm.activation.state.model.op.OpResult.OpCompleted.OpSucceeded
import com.jetbrains.vscode.ai.backend.services.licensing.AiaScreenManagerBridge.Companion.toSerializable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

import org.eclipse.lsp4j.jsonrpc.RemoteEndpoint
import org.springframework.context.annotation.Lazy
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

@Component
@Profile("real")
class LicenseQuickPick(
    parent: CoroutineScope,
    @Lazy private val clientEndpoint: RemoteEndpoint,
    @Lazy private val activationManager: AiaActivationManager,
) : LicenseQuickPickHandler {

    /**
     * The job is a child of the injected scope's job, so cancelling the parent stops the
     * collection, while the supervisor keeps one failed child from cancelling its siblings.
     */
    private val job = SupervisorJob(parent.coroutineContext[Job])
    private val cs = CoroutineScope(Dispatchers.Default + job)

    init {
        cs.launch {
            // collectLatest cancels the handling of an older state when a newer one arrives, so
            // the client ends up synced to the latest state.
            activationManager.activationState.collectLatest { activation ->
                when (activation) {
                    is AiProJbaActivation -> {
                        val available = activation.availableLicenses?.map {
                            // An AIP license with isTrial true is reported as the serializable
                            // name of AiProTrial; without the trial flag it is reported as AiPro.
                            val uiType = when (it.productType) {
                                AipLicenseProductType.AIP -> if (it.isTrial) AipLicenseTypeUi.AiProTrial else AipLicenseTypeUi.AiPro
                                AipLicenseProductType.AIF -> AipLicenseTypeUi.AiFreeTier
                                AipLicenseProductType.AIPU -> AipLicenseTypeUi.AiProUltimate
                                AipLicenseProductType.AIPEAP -> AipLicenseTypeUi.AiProTrialForEapIde
                            }
                            SyncRequest.License(
                                licenseId = it.licenseId.value,
                                licenseType = uiType.toSerializable().name,
                                licensedTo = it.licensedTo,
                                expiresOn = it.expiresOn.epochSeconds,
                            )
                        }
                        val active = activation.activeLicense?.licenseId?.value

                        clientEndpoint.notify(
                            "licenseQuickPick/sync",
                            SyncRequest(available = available, active = active)
                        )
                    }

                    else -> {
                        // Both fields default to null here, which tells the client there is no
                        // license list and no active license.
                        clientEndpoint.notify("licenseQuickPick/sync", SyncRequest())
                    }
                }
            }
        }
    }

    override fun select(licenseId: String) {
        val activation = AiaActivationManager.getInstance().activation
        if (activation !is AiProJbaActivation) return

        val activeLicenseId = activation.activeLicense?.licenseId?.value
        // Choosing the license that is already active changes nothing.
        if (activeLicenseId == licenseId) return

        val licenseChoiceStep = activation.licenseJourney?.licenseChoiceStep ?: return
        // The id is passed to the choice step only if the journey exposes a choice callback;
        // otherwise the method simply returns.
        licenseChoiceStep.onUserChoiceUpdated?.invoke(AipLicenseId(licenseId)) ?: return
    }

    override fun refresh() {
        // Requests a license fetch and waits for the operation to complete
        cs.launch {
            val activation = AiaActivationManager.getInstance().activation
            if (activation !is AiProJbaActivation) return@launch

            // The coroutine triggers the fetch and suspends until its operation result arrives; if
            // any link in the chain is null, nothing happens.
            activation.licenseJourney?.licenseFetchStep?.onFetchRequested?.invoke()
                ?.awaitOpResult() is OpSucceeded
        }
    }

    /**
     * The payload of the sync notification, carrying the available licenses and the id of the
     * active one.
     */
    internal data class SyncRequest(
        val available: List<License>? = null,
        val active: String? = null,
    ) {
        internal data class License(
            val licenseId: String,
            val licenseType: String,
            val licensedTo: String,
            val expiresOn: Long,
        )
    }
}
