/*
 * Records the AI assistant's authorization and licensing UI actions as counter events in the
 * "vscai.authorization" usage-statistics group, version 1. When the object is built, it creates
 * the group and registers each event against it. The public log methods then send one of those
 * events through the injected logger. Some events also carry an enum field telling where the
 * action happened. Logging is optional: every log method uses a safe call, so with no logger
 * injected the calls send nothing and return null. The companion holds the field definitions used
 * by the login error event.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics

import com.jetbrains.fus.reporting.lion3.FeatureUsageLogger
import com.jetbrains.fus.reporting.schema.EventFields
import com.jetbrains.fus.reporting.schema.EventLogGroup
import com.jetbrains.fus.reporting.schema.FieldListDescription
import com.jetbrains.fus.reporting.schema.StringEventField
import com.jetbrains.vscode.ai.backend.usagestatistics.collectors.CounterUsagesCollector
import org.springframework.context.annotation.Lazy
import org.springframework.stereotype.Component

/**
 * Spring creates this bean only when it is first requested rather than at context startup. With no
 * scope annotation it stays a singleton, so the group and its events are registered once per
 * context.
 */
@Lazy
@Component
class AuthorizationCollector(private val featureUsageLogger: FeatureUsageLogger?) : CounterUsagesCollector() {
    /**
     * Must stay above the event properties: Kotlin runs property initializers top to bottom, and
     * each registerEvent call below reads GROUP.
     */
    private val GROUP = EventLogGroup("vscai.authorization", 1, EventLogGroup.Type.COUNTER)

    /**
     * Values are sent as the "result" field of the auto-activation finished event, so renaming or
     * removing one changes the reported data.
     */
    enum class AutoActivationResult {
        SUCCESS,

        AI_BLOCKED_BY_ORGANIZATION,
        LICENSES_ALREADY_EXIST,
        UNEXPECTED_TOS_STATE,
        ALREADY_ACTIVATED,
        TIMEOUT,

        ACCEPT_TOS_FAILED,
        TRIAL_REQUEST_FAILED,
        TRIAL_REQUEST_LICENSE_DENIED,
    }

    /**
     * Field list for the login error event. Each property delegates to a field defined in the
     * companion, so one logged event carries an error name, a kill-switch level and an integer
     * status.
     */
    private open class ErrorOnLoginOptions : FieldListDescription() {
        var error by field(ERROR)
        var errorLevel by field(ERROR_LEVEL)
        var statusCode by field(STATUS_CODE)
    }

    private val goToActivationClicked = GROUP.registerEvent("goToActivationClicked")
    private val howToDisableAiClicked = GROUP.registerEvent("howToDisableAiClicked")
    private val manageSubscriptionsClicked = GROUP.registerEvent("manageSubscriptionsClicked")
    /**
     * The enum field records where the click came from. Two public methods share this event and
     * differ only in the place value they pass.
     */
    private val unlimitedAiClicked = GROUP.registerEvent("unlimitedAiClicked", EventFields.Enum<AuthorizationFlowPlace>("authFlowPlace"))
    private val activateSubscriptionClicked = GROUP.registerEvent("activateSubscriptionClicked", EventFields.Enum<AuthorizationFlowPlace>("authFlowPlace"))
    private val logInToJbAccount = GROUP.registerEvent("logInToJbAccountClicked")
    private val logInManualToken = GROUP.registerEvent("logInManualTokenClicked")
    private val showHowToEnableAi = GROUP.registerEvent("showHowToEnableAiClicked")
    private val verifyAccessToAiLicense = GROUP.registerEvent("verifyAccessToAiLicenseClicked")
    private val activateLicense = GROUP.registerEvent("activateLicenseClicked")
    private val refreshLicenseList = GROUP.registerEvent("refreshLicenseListClicked")
    private val startFreeTrialClicked = GROUP.registerEvent("startFreeTrialClicked")
    private val licenseReloginClicked = GROUP.registerEvent("licenseReloginClicked")
    private val linkPaymentMethodClicked = GROUP.registerEvent("linkPaymentMethodClicked")
    private val paymentMethodLinkedClicked = GROUP.registerEvent("paymentMethodLinkedClicked")
    private val startUsingAiAssistantClicked = GROUP.registerEvent("startAiAssistantClicked")
    private val tosAccepted = GROUP.registerEvent("tosAccepted")
    private val autoActivationStarted = GROUP.registerEvent("autoActivationStarted")
    private val autoActivationFinished = GROUP.registerEvent("autoActivationFinished", EventFields.Enum<AutoActivationResult>("result"))
    private val errorOnLogin = GROUP.registerEvent("errorOnLogIn", ::ErrorOnLoginOptions)

    companion object {
        // Error names accepted by the "error" field of the login error event
        private val allowedErrors = arrayListOf(
            "BadRequest",
            "Unauthorized",
            "Forbidden",
            "NotFound",
            "Conflict",
            "LengthRequired",
            "PreconditionFailed",
            "ContentTooLarge",
            "UnprocessableContent",
            "TooManyRequests",
            "UnavailableForLegalReasons",
            "ClosedRequest",
            "InternalServerError",
            "HTTPStatusException",
            "ContentLengthExceeded",
            "UnresolvedAddressException",
            "HttpConnectTimeoutException",
            "AccessProhibited",
            "GraziePolicyForbiddenException",
            "UnknownError",
            "GrazieAuthorizationException",
            "TokenLimitExceededException",
            "AIAssistantForbiddenException",
            "RequestTimeout"
        )

        // Declared against the names in allowedErrors, so reporting a new error name means adding
        // it to that list first.
        val ERROR: StringEventField = EventFields.String("error", allowedErrors)
        val ERROR_LEVEL = EventFields.Enum<AIAssistantKillSwitchLevel>("level")
        val STATUS_CODE = EventFields.Int("status")
    }

    /**
     * Returns the same GROUP instance the events were registered on, so the reporting side sees
     * all of them under one group.
     */
    override val group: EventLogGroup get() {
        return GROUP
    }

    /**
     * Like every log method below, this yields null and sends nothing when no logger was injected.
     */
    fun logGoToActivationClicked() = featureUsageLogger?.log(goToActivationClicked)

    fun logHowToDisableAiClicked() = featureUsageLogger?.log(howToDisableAiClicked)

    fun logManageSubscriptionsClicked() = featureUsageLogger?.log(manageSubscriptionsClicked)

    /**
     * Tool window variant of this event; logUnlimitedAiClickedInSettings sends the same event with
     * AI_SETTINGS instead.
     */
    fun logUnlimitedAiClicked() = featureUsageLogger?.log(unlimitedAiClicked, AuthorizationFlowPlace.AI_TOOLWINDOW)

    fun logUnlimitedAiClickedInSettings() = featureUsageLogger?.log(unlimitedAiClicked, AuthorizationFlowPlace.AI_SETTINGS)

    /**
     * Same pairing as the unlimited AI click: this method sends AI_TOOLWINDOW, and the settings
     * variant sends AI_SETTINGS for the same event.
     */
    fun logActivateSubscriptionClicked() = featureUsageLogger?.log(activateSubscriptionClicked, AuthorizationFlowPlace.AI_TOOLWINDOW)

    fun logActivateSubscriptionClickedInSettings() = featureUsageLogger?.log(activateSubscriptionClicked, AuthorizationFlowPlace.AI_SETTINGS)

    fun logLogInToJBAccountClicked() = featureUsageLogger?.log(logInToJbAccount)

    fun logInManualTokenClicked() = featureUsageLogger?.log(logInManualToken)

    fun logShowHowToEnableClicked() = featureUsageLogger?.log(showHowToEnableAi)

    fun logVerifyAccessToAiLicenseClicked() = featureUsageLogger?.log(verifyAccessToAiLicense)

    fun logActivateLicenseClicked() = featureUsageLogger?.log(activateLicense)

    fun logRefreshLicenseListClicked() = featureUsageLogger?.log(refreshLicenseList)

    fun logStartFreeTrialClicked() = featureUsageLogger?.log(startFreeTrialClicked)

    fun logLicenseReloginClicked() = featureUsageLogger?.log(licenseReloginClicked)

    fun logLinkPaymentMethodClicked() = featureUsageLogger?.log(linkPaymentMethodClicked)

    fun logPaymentMethodLinkedClicked() = featureUsageLogger?.log(paymentMethodLinkedClicked)

    fun logStartUsingAiAssistantClicked() = featureUsageLogger?.log(startUsingAiAssistantClicked)

    /**
     * Sends a plain counter event with no fields, like most events in this group.
     */
    fun logTosAccepted() = featureUsageLogger?.log(tosAccepted)
}
