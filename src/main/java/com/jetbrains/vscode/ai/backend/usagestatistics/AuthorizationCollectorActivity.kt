/*
 * Turns the user's clicks on AI activation and licensing screens into usage-statistics events.
 * start launches one long-lived coroutine that follows the screen manager's active-screen flow.
 * For each screen it dispatches through collectActiveScreen to a per-screen collector. That
 * collector reads the screen view model's intent flow and calls the matching
 * AuthorizationCollector log method. Because collectLatest is used, showing a new screen cancels
 * the previous screen's collectors, including child coroutines launched for nested license-request
 * view models, so events are logged only while their screen is active.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics

import com.intellij.ml.llm.activation.presentation.AiaScreen
import com.intellij.ml.llm.activation.presentation.AiaScreenManager
import com.intellij.ml.llm.activation.presentation.vm.ActivationPendingIntent
import com.intellij.ml.llm.activation.presentation.vm.ActivationPendingViewModel
import com.intellij.ml.llm.activation.presentation.vm.AipLicenseAgreementIntent
import com.intellij.ml.llm.activation.presentation.vm.AipLicenseAgreementViewModel
import com.intellij.ml.llm.activation.presentation.vm.AipLicenseMissingIntent
import com.intellij.ml.llm.activation.presentation.vm.AipLicenseMissingViewModel
import com.intellij.ml.llm.activation.presentation.vm.AipLicensePickerIntent
import com.intellij.ml.llm.activation.presentation.vm.AipLicensePickerViewModel
import com.intellij.ml.llm.activation.presentation.vm.JbaUserLoginViewModel
import com.intellij.ml.llm.activation.presentation.vm.LinkPaymentMethodIntent
import com.intellij.ml.llm.activation.presentation.vm.LinkPaymentMethodViewModel
import com.intellij.ml.llm.activation.presentation.vm.PreFlightCheckViewModel
import com.intellij.ml.llm.activation.presentation.vm.components.AipLicenseRequestIntent
import com.intellij.ml.llm.activation.presentation.vm.components.AipLicenseRequestViewModel
import com.intellij.ml.llm.activation.presentation.vm.components.IdeLicenseAiFlagIntent
import com.intellij.ml.llm.activation.presentation.vm.components.IdeLicenseAiFlagViewModel
import com.jetbrains.vscode.ai.backend.configuration.Startable
import com.jetbrains.vscode.ai.backend.features.StatisticsHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

@Component
@Profile("real")
class AuthorizationCollectorActivity(
    parent: CoroutineScope,
    private val statisticsHandler: StatisticsHandler,
    private val screenManager: AiaScreenManager
) : Startable {
    /**
     * The supervisor is a child of the parent's job, so cancelling the parent stops all collection
     * here. A failure in one child coroutine does not cancel its siblings.
     */
    private val job = SupervisorJob(parent.coroutineContext[Job])
    private val cs = CoroutineScope(Dispatchers.Default + job)

    /**
     * Looked up from the statistics handler on first use rather than at construction, then reused
     * for every later event.
     */
    private val authorizationEventLogger: AuthorizationCollector by lazy {
        statisticsHandler.getCollector(AuthorizationCollector::class.java)
    }

    /**
     * Exposes the collector to the top-level extension functions below, which cannot reach the
     * private property.
     */
    internal fun usageLogger(): AuthorizationCollector = authorizationEventLogger

    /**
     * Returns at once; the launched coroutine keeps collecting until the parent job is cancelled.
     */
    override fun start() {
        cs.launch {
            // collectLatest cancels the running per-screen collection when a new screen arrives.
            // For example, moving from the license picker to the agreement screen stops the
            // picker's intent collection and its launched refresh-request child before agreement
            // intents are collected.
            screenManager.activeScreenFlow.collectLatest { activeScreen ->
                activeScreen.collectActiveScreen(this@AuthorizationCollectorActivity)
            }
        }
    }

    //region collect Events
    internal suspend fun collectActivationPendingEvents(viewModel: ActivationPendingViewModel) {
        // Intents are consumed without being logged
        viewModel.intentFlow.collect(AuthorizationCollectorActivityCollectActivationPendingEvents)
    }

    /**
     * Suspends for as long as the intent flow runs or until the screen changes, mapping each of
     * the three intents to one click event.
     */
    internal suspend fun collectLinkPaymentMethodEvents(viewModel: LinkPaymentMethodViewModel) {
        viewModel.intentFlow.collect { intent ->
            when (intent) {
                LinkPaymentMethodIntent.IntentPerformRequest -> authorizationEventLogger.logPaymentMethodLinkedClicked()
                LinkPaymentMethodIntent.IntentLinkPaymentMethod -> authorizationEventLogger.logLinkPaymentMethodClicked()
                LinkPaymentMethodIntent.IntentPurchase -> authorizationEventLogger.logUnlimitedAiClicked()
            }
        }
    }

    /**
     * coroutineScope supplies a CoroutineScope receiver for the two-argument extension it calls,
     * so coroutines that extension launches belong to this call. This call does not return until
     * they finish, and they are cancelled along with it when the screen changes.
     */
    internal suspend fun collectJbaUserLoginEvents(viewModel: JbaUserLoginViewModel) = coroutineScope {
        collectJbaUserLoginEvents(this@AuthorizationCollectorActivity, viewModel)
    }

    internal suspend fun collectPreFlightCheckEvents(viewModel: PreFlightCheckViewModel) = coroutineScope {
        collectPreFlightCheckEvents(this@AuthorizationCollectorActivity, viewModel)
    }

    /**
     * Same pattern as the other collectors; each of the three AI-flag intents maps to exactly one
     * log call.
     */
    internal suspend fun handleAiFlag(viewModel: IdeLicenseAiFlagViewModel) {
        viewModel.intentFlow.collect { intent ->
            when (intent) {
                IdeLicenseAiFlagIntent.ShowHowToEnable -> authorizationEventLogger.logShowHowToEnableClicked()
                IdeLicenseAiFlagIntent.Refresh -> authorizationEventLogger.logVerifyAccessToAiLicenseClicked()
                IdeLicenseAiFlagIntent.LogIn -> authorizationEventLogger.logLogInToJBAccountClicked()
            }
        }
    }

    /**
     * Wrapped in coroutineScope so the refresh and trial child collectors launched by the
     * extension end when this screen's collection is cancelled.
     */
    internal suspend fun collectAipLicenseMissingEvents(viewModel: AipLicenseMissingViewModel) = coroutineScope {
        collectAipLicenseMissingEvents(this@AuthorizationCollectorActivity, viewModel)
    }

    internal suspend fun collectAipLicensePickerEvents(viewModel: AipLicensePickerViewModel) = coroutineScope {
        collectAipLicensePickerEvents(this@AuthorizationCollectorActivity, viewModel)
    }

    /**
     * Shared by the refresh-request view models of the license-missing and license-picker screens.
     * Here IntentPerformRequest is recorded as a refresh of the license list.
     */
    internal suspend fun refreshLicenseRequest(viewModel: AipLicenseRequestViewModel) {
        viewModel.intentFlow.collect { intent ->
            when (intent) {
                // The initial request, cancel and organization-help intents produce no event.
                AipLicenseRequestIntent.IntentPerformRequestInitial -> {}
                AipLicenseRequestIntent.IntentPerformRequest -> authorizationEventLogger.logRefreshLicenseListClicked()
                AipLicenseRequestIntent.IntentCancelRequest -> {}
                AipLicenseRequestIntent.IntentRelogin -> authorizationEventLogger.logLicenseReloginClicked()
                AipLicenseRequestIntent.IntentManageAccount -> authorizationEventLogger.logManageSubscriptionsClicked()
                AipLicenseRequestIntent.IntentLinkPaymentMethod -> authorizationEventLogger.logLinkPaymentMethodClicked()
                AipLicenseRequestIntent.IntentHelpPurchasingInOrganization -> {}
            }
        }
    }

    /**
     * Identical to refreshLicenseRequest except that IntentPerformRequest is logged as a
     * start-free-trial click, because this view model drives the trial request.
     */
    internal suspend fun trialLicenseRequest(viewModel: AipLicenseRequestViewModel) {
        viewModel.intentFlow.collect { intent ->
            when (intent) {
                AipLicenseRequestIntent.IntentPerformRequestInitial -> {}
                AipLicenseRequestIntent.IntentPerformRequest -> authorizationEventLogger.logStartFreeTrialClicked()
                AipLicenseRequestIntent.IntentCancelRequest -> {}
                AipLicenseRequestIntent.IntentRelogin -> authorizationEventLogger.logLicenseReloginClicked()
                AipLicenseRequestIntent.IntentManageAccount -> authorizationEventLogger.logManageSubscriptionsClicked()
                AipLicenseRequestIntent.IntentLinkPaymentMethod -> authorizationEventLogger.logLinkPaymentMethodClicked()
                AipLicenseRequestIntent.IntentHelpPurchasingInOrganization -> {}
            }
        }
    }

    /**
     * Collecting still keeps this coroutine suspended on the screen's flow until the screen
     * changes.
     */
    internal suspend fun collectAipLicenseAgreementEvents(viewModel: AipLicenseAgreementViewModel) {
        // Intents are consumed without being logged
        viewModel.intentFlow.collect(AuthorizationCollectorActivityCollectAipLicenseAgreementEvents)
    }
    //endregion
}

/**
 * Logs the user's actions on this screen until the screen changes.
 */
internal suspend fun AiaScreen.collectActiveScreen(activity: AuthorizationCollectorActivity) {
    // Screens without a view model to observe fall through to the empty branch and return
    // immediately, leaving collectLatest idle until the next screen.
    when (this) {
        is AiaScreen.ActivationPending -> activity.collectActivationPendingEvents(viewModel)
        is AiaScreen.LinkPaymentMethod -> activity.collectLinkPaymentMethodEvents(viewModel)
        is AiaScreen.JbaUserLogin -> activity.collectJbaUserLoginEvents(viewModel)
        is AiaScreen.PreFlightCheck -> activity.collectPreFlightCheckEvents(viewModel)
        is AiaScreen.AipLicenseMissing -> activity.collectAipLicenseMissingEvents(viewModel)
        is AiaScreen.AipLicensePicker -> activity.collectAipLicensePickerEvents(viewModel)
        is AiaScreen.AipLicenseAgreement -> activity.collectAipLicenseAgreementEvents(viewModel)
        AiaScreen.AieBlocked, AiaScreen.Initializing, AiaScreen.MainScreen -> {}
    }
}

// Activation pending intents are consumed without being logged.
internal object AuthorizationCollectorActivityCollectActivationPendingEvents : FlowCollector<ActivationPendingIntent> {
  /**
   * Drops every intent; the collector exists only so the flow can be collected.
   */
  override suspend fun emit(intent: ActivationPendingIntent) = Unit
}

// License agreement intents are consumed without being logged.
internal object AuthorizationCollectorActivityCollectAipLicenseAgreementEvents : FlowCollector<AipLicenseAgreementIntent> {
  /**
   * Same no-op collector as the activation-pending one, for license-agreement intents.
   */
  override suspend fun emit(intent: AipLicenseAgreementIntent) = Unit
}

/**
 * Runs three collections at once: the nested refresh and trial request view models each get a
 * launched child, while the screen's own intents are collected in the calling coroutine. All three
 * stop together when the enclosing scope is cancelled.
 */
internal suspend fun CoroutineScope.collectAipLicenseMissingEvents(
  activity: AuthorizationCollectorActivity,
  viewModel: AipLicenseMissingViewModel
) {
  launch { activity.refreshLicenseRequest(viewModel.refreshRequestViewModel) }
  launch { activity.trialLicenseRequest(viewModel.trialRequestViewModel) }
  viewModel.intentFlow.collect { internalEvent ->
    when (internalEvent) {
      // Logged as the same unlimited-AI event that purchase intents produce on the payment-method
      // and license-picker screens.
      AipLicenseMissingIntent.IntentPurchase -> activity.usageLogger().logUnlimitedAiClicked()
      AipLicenseMissingIntent.IntentDetailsPurchasingInOrganization -> Unit
    }
  }
}

/**
 * Unlike the license-missing screen, only a refresh-request child is launched here, because this
 * view model exposes no trial request.
 */
internal suspend fun CoroutineScope.collectAipLicensePickerEvents(
  activity: AuthorizationCollectorActivity,
  viewModel: AipLicensePickerViewModel
) {
  launch { activity.refreshLicenseRequest(viewModel.refreshRequestViewModel) }
  viewModel.intentFlow.collect { internalEvent ->
    when (internalEvent) {
      is AipLicensePickerIntent.IntentActivateLicense -> activity.usageLogger().logActivateLicenseClicked()
      // Closing the picker is not recorded.
      AipLicensePickerIntent.IntentClose -> Unit
      AipLicensePickerIntent.IntentManageAccount -> activity.usageLogger().logManageSubscriptionsClicked()
      AipLicensePickerIntent.IntentPurchase -> activity.usageLogger().logUnlimitedAiClicked()
    }
  }
}
