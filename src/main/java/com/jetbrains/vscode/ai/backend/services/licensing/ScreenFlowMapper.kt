package com.jetbrains.vscode.ai.backend.services.licensing

import com.intellij.ml.llm.activation.platform.info
import com.intellij.ml.llm.activation.presentation.AiaScreen
import com.jetbrains.vscode.ai.backend.services.licensing.AiaScreenManagerBridge.ActivationPendingUiSerializable
import com.jetbrains.vscode.ai.backend.services.licensing.AiaScreenManagerBridge.AipLicenseAgreementUiSerializable
import com.jetbrains.vscode.ai.backend.services.licensing.AiaScreenManagerBridge.AipLicenseMissingUiStateSerializable
import com.jetbrains.vscode.ai.backend.services.licensing.AiaScreenManagerBridge.AipLicensePickerUiSerializable
import com.jetbrains.vscode.ai.backend.services.licensing.AiaScreenManagerBridge.JbaUserLoginUiSerializable
import com.jetbrains.vscode.ai.backend.services.licensing.AiaScreenManagerBridge.LinkPaymentMethodUiSerializable
import com.jetbrains.vscode.ai.backend.services.licensing.AiaScreenManagerBridge.PreFlightCheckUiStateSerializable
import com.jetbrains.vscode.ai.backend.services.licensing.ScreenKind.ACTIVATION_PENDING
import com.jetbrains.vscode.ai.backend.services.licensing.ScreenKind.AIE_BLOCKED
import com.jetbrains.vscode.ai.backend.services.licensing.ScreenKind.AIP_LICENSE_AGREEMENT
import com.jetbrains.vscode.ai.backend.services.licensing.ScreenKind.AIP_LICENSE_MISSING
import com.jetbrains.vscode.ai.backend.services.licensing.ScreenKind.AIP_LICENSE_PICKER
import com.jetbrains.vscode.ai.backend.services.licensing.ScreenKind.INITIALIZING
import com.jetbrains.vscode.ai.backend.services.licensing.ScreenKind.JBA_USER_LOGIN
import com.jetbrains.vscode.ai.backend.services.licensing.ScreenKind.LINK_PAYMENT_METHOD
import com.jetbrains.vscode.ai.backend.services.licensing.ScreenKind.MAIN_SCREEN
import com.jetbrains.vscode.ai.backend.services.licensing.ScreenKind.PRE_FLIGHT_CHECK
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

/**
 * Emits one nested descriptor flow per source screen, so a screen change replaces the whole inner
 * flow rather than adding a state to it.
 */
class ScreenFlowMapper(
    private val source: Flow<AiaScreen>,
    private val bridge: AiaScreenManagerBridge,
) : Flow<Flow<ScreenDescriptor>> {
    override suspend fun collect(collector: FlowCollector<Flow<ScreenDescriptor>>) {
        source
            .collect {
                // Cleared before the new screen's flow is emitted, so entries left from the
                // previous screen never carry over into the next one.
                bridge.uuid2Action.clear()
                info(LOG, "Screen changed to $it")
                collector.emit(it.screenFlow())
            }
    }

    /**
     * Screens backed by a view model re-encode their payload on every uiState change. Screens
     * without one yield a single descriptor with no payload.
     */
    private fun AiaScreen.screenFlow(): Flow<ScreenDescriptor> = when (this) {
        is AiaScreen.ActivationPending -> viewModel.uiState.map {
            // toSerializable is resolved with the bridge as receiver, so it is reachable only
            // inside this scope.
            val serializable = with(bridge) { it.toSerializable() }
            ScreenDescriptor(ACTIVATION_PENDING, JSON.encodeToString(ActivationPendingUiSerializable.serializer(), serializable))
        }
        // A state flow hands its one value to every collector and never completes, so the inner
        // flow stays open until the screen changes.
        AiaScreen.AieBlocked -> MutableStateFlow(ScreenDescriptor(AIE_BLOCKED))
        is AiaScreen.AipLicenseAgreement -> viewModel.uiState.map {
            val serializable = with(bridge) { it.toSerializable() }
            ScreenDescriptor(AIP_LICENSE_AGREEMENT, JSON.encodeToString(AipLicenseAgreementUiSerializable.serializer(), serializable))
        }
        is AiaScreen.AipLicenseMissing -> viewModel.uiState.map {
            val serializable = with(bridge) { it.toSerializable() }
            ScreenDescriptor(AIP_LICENSE_MISSING, JSON.encodeToString(AipLicenseMissingUiStateSerializable.serializer(), serializable))
        }
        is AiaScreen.AipLicensePicker -> viewModel.uiState.map {
            val serializable = with(bridge) { it.toSerializable() }
            ScreenDescriptor(AIP_LICENSE_PICKER, JSON.encodeToString(AipLicensePickerUiSerializable.serializer(), serializable))
        }
        is AiaScreen.JbaUserLogin -> viewModel.uiState.map {
            val serializable = with(bridge) { it.toSerializable() }
            ScreenDescriptor(JBA_USER_LOGIN, JSON.encodeToString(JbaUserLoginUiSerializable.serializer(), serializable))
        }
        is AiaScreen.PreFlightCheck -> viewModel.uiState.map {
            val serializable = with(bridge) { it.toSerializable() }
            ScreenDescriptor(PRE_FLIGHT_CHECK, JSON.encodeToString(PreFlightCheckUiStateSerializable.serializer(), serializable))
        }
        AiaScreen.Initializing -> MutableStateFlow(ScreenDescriptor(INITIALIZING))
        is AiaScreen.LinkPaymentMethod -> viewModel.uiState.map {
            val serializable = with(bridge) { it.toSerializable() }
            ScreenDescriptor(
                LINK_PAYMENT_METHOD,
                JSON.encodeToString(
                    LinkPaymentMethodUiSerializable.serializer(),
                    serializable
                )
            )
        }
        AiaScreen.MainScreen -> MutableStateFlow(ScreenDescriptor(MAIN_SCREEN))
    }
}
