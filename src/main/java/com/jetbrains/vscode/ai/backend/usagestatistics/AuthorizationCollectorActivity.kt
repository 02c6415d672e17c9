package com.jetbrains.vscode.ai.backend.usagestatistics

import com.intellij.ml.llm.activation.presentation.AiaScreenManager
import com.intellij.ml.llm.activation.presentation.vm.ActivationPendingViewModel
import com.intellij.ml.llm.activation.presentation.vm.AipLicenseAgreementViewModel
import com.intellij.ml.llm.activation.presentation.vm.AipLicenseMissingViewModel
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
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

/**
 * Spring creates this bean only when the "real" profile is active; under any other profile no
 * authorization events are collected.
 */
@Component
@Profile("real")
class AuthorizationCollectorActivity(
    parent: CoroutineScope,
    private val statisticsHandler: StatisticsHandler,
    private val screenManager: AiaScreenManager
) : Startable {
    /**
     * The job is a child of the parent's Job, so cancelling the parent stops collection. Because
     * it is a supervisor, a failing child leaves its siblings running. If the parent has no Job,
     * this job is a root.
     */
    private val job = SupervisorJob(parent.coroutineContext[Job])
    private val cs = CoroutineScope(Dispatchers.Default + job)

    /**
     * The collector is looked up on the first logged intent rather than at construction.
     */
    private val authorizationEventLogger: AuthorizationCollector by lazy {
        statisticsHandler.getCollector(AuthorizationCollector::class.java)
    }

    override fun start() {
        // Each call launches another collector, so calling start twice logs every event twice.
        cs.launch {
            // collectLatest cancels the previous screen's collection when a new screen is emitted,
            // so only the active screen's intents are logged.
            screenManager.activeScreenFlow.collectLatest { activeScreen ->
                activeScreen.collectActiveScreen(this@AuthorizationCollectorActivity)
            }
        }
    }

    //region collect Events
    private suspend fun collectActivationPendingEvents(viewModel: ActivationPendingViewModel) {
        // Intents are consumed without being logged
        viewModel.intentFlow.collect { }
    }

    private suspend fun collectLinkPaymentMethodEvents(viewModel: LinkPaymentMethodViewModel) {
        viewModel.intentFlow.collect { intent ->
            when (intent) {
                LinkPaymentMethodIntent.IntentPerformRequest -> authorizationEventLogger.logPaymentMethodLinkedClicked()
                // The same event is logged from the license request screens, so it does not show
                // which screen the click came from.
                LinkPaymentMethodIntent.IntentLinkPaymentMethod -> authorizationEventLogger.logLinkPaymentMethodClicked()
                LinkPaymentMethodIntent.IntentPurchase -> authorizationEventLogger.logUnlimitedAiClicked()
            }
        }
    }

    /**
     * coroutineScope returns only after every child launched in it finishes, and it cancels them
     * when collectLatest moves on.
     */
    private suspend fun collectJbaUserLoginEvents(viewModel: JbaUserLoginViewModel) = coroutineScope {
        viewModel.jbaUserLoginScope(this@AuthorizationCollectorActivity)
    }

    private suspend fun collectPreFlightCheckEvents(viewModel: PreFlightCheckViewModel) = coroutineScope {
        viewModel.preFlightCheckScope(this@AuthorizationCollectorActivity)
    }

    private suspend fun collectAiFlagEvents(viewModel: IdeLicenseAiFlagViewModel) {
        viewModel.intentFlow.collect { intent ->
            when (intent) {
                IdeLicenseAiFlagIntent.ShowHowToEnable -> authorizationEventLogger.logShowHowToEnableClicked()
                IdeLicenseAiFlagIntent.Refresh -> authorizationEventLogger.logVerifyAccessToAiLicenseClicked()
                IdeLicenseAiFlagIntent.LogIn -> authorizationEventLogger.logLogInToJBAccountClicked()
            }
        }
    }

    private suspend fun collectAipLicenseMissingEvents(viewModel: AipLicenseMissingViewModel) = coroutineScope {
        viewModel.aipLicenseMissingScope(this@AuthorizationCollectorActivity)
    }

    private suspend fun collectAipLicensePickerEvents(viewModel: AipLicensePickerViewModel) = coroutineScope {
        viewModel.aipLicensePickerScope(this@AuthorizationCollectorActivity)
    }

    /**
     * This differs from collectStartTrialRequestEvents only in the event logged for
     * IntentPerformRequest.
     */
    private suspend fun collectRefreshLicenseRequestEvents(viewModel: AipLicenseRequestViewModel) {
        viewModel.intentFlow.collect { intent ->
            when (intent) {
                // Intents with empty branches are consumed but produce no event.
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

    private suspend fun collectStartTrialRequestEvents(viewModel: AipLicenseRequestViewModel) {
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

    private suspend fun collectAipLicenseAgreementEvents(viewModel: AipLicenseAgreementViewModel) {
        // Intents are consumed without being logged
        viewModel.intentFlow.collect { }
    }
    //endregion
}
