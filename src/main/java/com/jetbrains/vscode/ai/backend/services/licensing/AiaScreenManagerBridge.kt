/*
 * Mirrors the activation screen manager to a JSON-RPC client. Once the client sends initialized,
 * ScreenFlowMapper turns the active screen flow into one flow of descriptors per screen.
 * ScreenFlowCollector sends each descriptor as a notification, and the old screen's flow is
 * dropped when a new screen arrives. Serializing a UI state swaps each callback for a random uuid
 * kept in uuid2Action, and that map is cleared on every screen change. Incoming intents act on
 * whichever screen is active at that moment, either through its view model or by running the
 * action stored under a uuid.
 */
package com.jetbrains.vscode.ai.backend.services.licensing

import com.intellij.ml.llm.activation.data.model.AipLicenseId
import com.intellij.ml.llm.activation.platform.AiaPlatformLogger
import com.intellij.ml.llm.activation.platform.info
import com.intellij.ml.llm.activation.platform.platformAccess
import com.intellij.ml.llm.activation.presentation.AiaScreen
import com.intellij.ml.llm.activation.presentation.AiaScreenManager
import com.intellij.ml.llm.activation.presentation.vm.ActivationPendingUiState
import com.intellij.ml.llm.activation.presentation.vm.AipLicenseAgreementIntent
import com.intellij.ml.llm.activation.presentation.vm.AipLicenseAgreementUiState
import com.intellij.ml.llm.activation.presentation.vm.AipLicenseMissingUiState
import com.intellij.ml.llm.activation.presentation.vm.AipLicensePickerIntent
import com.intellij.ml.llm.activation.presentation.vm.AipLicensePickerUiState
import com.intellij.ml.llm.activation.presentation.vm.AipLicenseTypeUi
import com.intellij.ml.llm.activation.presentation.vm.JbaUserLoginIntent
import com.intellij.ml.llm.activation.presentation.vm.JbaUserLoginUiState
import com.intellij.ml.llm.activation.presentation.vm.LinkPaymentMethodIntent
import com.intellij.ml.llm.activation.presentation.vm.LinkPaymentMethodUiState
import com.intellij.ml.llm.activation.presentation.vm.PreFlightCheckUiState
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
import java.lang.invoke.MethodHandles
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import org.eclipse.lsp4j.jsonrpc.RemoteEndpoint
import org.springframework.context.annotation.Lazy
import org.springframework.stereotype.Component

/**
 * Logger for the class that holds this file's top-level code, since lookupClass runs in a
 * top-level initializer.
 */
private val LOG: AiaPlatformLogger = platformAccess.getLogger(MethodHandles.lookup().lookupClass().kotlin)
/**
 * In this file JSON only encodes UI states, and ignoreUnknownKeys takes effect only when decoding.
 */
private val JSON = Json(builderAction = ::configureJson)

private fun configureJson(builder: JsonBuilder) {
  builder.ignoreUnknownKeys = true
}

/**
 * Shows the activation screens in the client: each screen, with its state, goes to the client as
 * `screenManager/screen`; the user's actions come back as `screenManager/intent`. A screen's
 * actions reach the client as uuids, which the client sends back with BY_ACTION_UUID.
 */
@Component
class AiaScreenManagerBridge(
  private val cs: CoroutineScope,
  @Lazy val clientEndpoint: RemoteEndpoint,
  @Lazy private val screenManager: AiaScreenManager,
) : AiaScreenManagerBridgeHandler {
  /**
   * Maps each uuid handed to the client to its callback. Entries are added during serialization
   * and removed only by the clear in ScreenFlowMapper on a screen change, so uuids from earlier
   * states of the same screen still resolve until then.
   */
  val uuid2Action: MutableMap<String, () -> Unit> = ConcurrentHashMap()

  /**
   * A notification gets no reply, so nothing confirms that the client received the screen.
   */
  fun sendScreen(endpoint: RemoteEndpoint, descriptor: ScreenDescriptor) = endpoint.notify("screenManager/screen", descriptor)

  /**
   * The outer collectLatest cancels sending the previous screen's states as soon as the next
   * screen's flow is emitted, so states of a screen that has been left are not sent. Each call
   * launches a separate collection in cs.
   */
  override fun initialized() {
    cs.launch {
      ScreenFlowMapper(screenManager.activeScreenFlow, this@AiaScreenManagerBridge).collectLatest {
        ScreenFlowCollector(this@AiaScreenManagerBridge).collect(it)
      }
    }
  }

  /**
   * Reads the active screen at call time. When it is not the screen type an intent expects, the
   * safe cast yields null and the intent is dropped without error.
   */
  override fun intent(intent: IntentDescriptor) {
    LOG.info("Intent ${intent.kind}")
    val screen = screenManager.activeScreenFlow.value
    when (intent.kind) {
      IntentKind.LOG_IN -> (screen as? AiaScreen.JbaUserLogin)?.viewModel?.onIntent(JbaUserLoginIntent.LogIn())
      // Needs the license id in data, and null data does nothing. For example, data "abc" reaches
      // the picker's view model as AipLicenseId("abc").
      IntentKind.ACTIVATE_LICENSE -> intent.data?.let {
        (screen as? AiaScreen.AipLicensePicker)?.viewModel?.onIntent(AipLicensePickerIntent.IntentActivateLicense(AipLicenseId(it)))
      }
      IntentKind.ACCEPT -> (screen as? AiaScreen.AipLicenseAgreement)?.viewModel?.onIntent(AipLicenseAgreementIntent.Accept)
      // Runs the callback stored under the uuid in data. A uuid from a previous screen was cleared
      // and does nothing. For example, sending the acceptAction value of the license agreement
      // screen runs its onAccept.
      IntentKind.BY_ACTION_UUID -> intent.data?.let { uuid2Action[it] }?.invoke()
      // All three payment intents go to the same LinkPaymentMethod view model and differ only in
      // the intent object.
      IntentKind.INTENT_PERFORM_REQUEST -> (screen as? AiaScreen.LinkPaymentMethod)?.viewModel?.onIntent(LinkPaymentMethodIntent.IntentPerformRequest)
      IntentKind.INTENT_LINK_PAYMENT_METHOD -> (screen as? AiaScreen.LinkPaymentMethod)?.viewModel?.onIntent(LinkPaymentMethodIntent.IntentLinkPaymentMethod)
      IntentKind.INTENT_PURCHASE -> (screen as? AiaScreen.LinkPaymentMethod)?.viewModel?.onIntent(LinkPaymentMethodIntent.IntentPurchase)
    }
  }

  /** Keeps [action] for the client under a new uuid. */
  private fun action(action: () -> Unit): String = UUID.randomUUID().toString().also { uuid2Action[it] = action }

  /**
   * These are member extensions, so callers need the bridge in scope, which ScreenFlowMapper gets
   * through with(bridge). Each call that has callbacks registers fresh uuids, so every
   * re-serialized state carries new action ids.
   */
  fun ActivationPendingUiState.toSerializable() = ActivationPendingUiSerializable(message)
  fun AipLicenseAgreementUiState.toSerializable() = AipLicenseAgreementUiSerializable(action(onAccept))
  /**
   * Three callbacks give three distinct uuids, one per callback.
   */
  fun AipLicenseMissingUiState.toSerializable() =
    AipLicenseMissingUiStateSerializable(action(onRefresh), action(onStartTrial), action(onPurchase))
  /**
   * Each license is flattened to strings, and its type is sent as the enum constant name. For
   * example, AiFreeTier becomes "AI_FREE".
   */
  fun AipLicensePickerUiState.toSerializable() = AipLicensePickerUiSerializable(
    licenses.map { AipLicensePickerUiSerializable.License(it.id.value, it.type.toSerializable().name, it.licensedTo) },
    action(onRefresh),
  )
  fun JbaUserLoginUiState.toSerializable() = JbaUserLoginUiSerializable(isLoggingIn, action(onLogIn))
  fun LinkPaymentMethodUiState.toSerializable() = LinkPaymentMethodUiSerializable(action(onLinkPaymentMethod))
  fun PreFlightCheckUiState.toSerializable() = PreFlightCheckUiStateSerializable(message)

  /**
   * Each of these classes fixes the JSON that a descriptor carries, with property names as keys,
   * e.g. {"acceptAction":"<uuid>"}.
   */
  @Serializable
  data class ActivationPendingUiSerializable(val message: String)

  @Serializable
  data class AipLicenseAgreementUiSerializable(val acceptAction: String)

  @Serializable
  data class AipLicenseMissingUiStateSerializable(val refreshAction: String, val startTrialAction: String, val purchaseAction: String)

  @Serializable
  data class AipLicensePickerUiSerializable(val licenses: List<License>, val refreshAction: String) {
    @Serializable
    data class License(val licenseId: String, val licenseType: String, val licensedTo: String)
  }

  @Serializable
  data class JbaUserLoginUiSerializable(val isLoggingIn: Boolean, val logInAction: String)

  @Serializable
  data class LinkPaymentMethodUiSerializable(val linkPaymentMethodAction: String)

  @Serializable
  data class PreFlightCheckUiStateSerializable(val message: String)

  /**
   * Only the constant names reach the client, so renaming a constant changes what the client
   * receives.
   */
  enum class LicenseTypeSerializable { AI_PRO_TRIAL, AI_PRO, AI_FREE, AI_ULTIMATE, AI_PRO_TRIAL_FOR_EAP_IDE }

  companion object {
    /**
     * Used as an expression, so the when must cover every AipLicenseTypeUi case.
     */
    fun AipLicenseTypeUi.toSerializable(): LicenseTypeSerializable = when (this) {
      AipLicenseTypeUi.AiProTrial -> LicenseTypeSerializable.AI_PRO_TRIAL
      AipLicenseTypeUi.AiPro -> LicenseTypeSerializable.AI_PRO
      AipLicenseTypeUi.AiFreeTier -> LicenseTypeSerializable.AI_FREE
      AipLicenseTypeUi.AiProUltimate -> LicenseTypeSerializable.AI_ULTIMATE
      AipLicenseTypeUi.AiProTrialForEapIde -> LicenseTypeSerializable.AI_PRO_TRIAL_FOR_EAP_IDE
    }
  }
}

/**
 * A hand-written Flow that turns each active screen into a cold flow of its serialized states.
 * Nothing is serialized or registered until that inner flow is collected.
 */
class ScreenFlowMapper(
    private val source: Flow<AiaScreen>,
    private val bridge: AiaScreenManagerBridge,
) : Flow<Flow<ScreenDescriptor>> {
    /**
     * Runs as long as the source emits, and each screen change emits one new inner flow.
     */
    override suspend fun collect(collector: FlowCollector<Flow<ScreenDescriptor>>) {
        source
            .collect {
                // Clearing before emitting means the previous screen's uuids stop resolving before
                // the new screen's actions are registered.
                bridge.uuid2Action.clear()
                info(LOG, "Screen changed to $it")
                collector.emit(it.screenFlow())
            }
    }

    /**
     * Screens with a view model re-serialize on every uiState emission. Screens without state emit
     * one descriptor holding only the kind.
     */
    private fun AiaScreen.screenFlow(): Flow<ScreenDescriptor> = when (this) {
        is AiaScreen.ActivationPending -> viewModel.uiState.map {
            val serializable = with(bridge) { it.toSerializable() }
            ScreenDescriptor(ACTIVATION_PENDING, JSON.encodeToString(ActivationPendingUiSerializable.serializer(), serializable))
        }
        // A state flow holding one value emits it once and never completes, so its collection
        // waits until the next screen cancels it.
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

/**
 * Pushes every descriptor of one screen to the client endpoint, and is cancelled by the outer
 * collectLatest when the screen changes.
 */
class ScreenFlowCollector(private val bridge: AiaScreenManagerBridge) {
    suspend fun collect(flow: Flow<ScreenDescriptor>) = flow.collectLatest {
        info(LOG, "Sending screen $it")
        bridge.sendScreen(bridge.clientEndpoint, it)
    }
}
