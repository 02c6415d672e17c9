/*
 * Gathers the injected usage-statistics collectors into read-only lists, split by kind (counter or
 * application) and by side (frontend or backend). It also builds one combined list for each kind,
 * with backend entries first. Every list is built once, in the constructor. Because the class is
 * marked @Lazy, Spring creates the bean only when it is first requested, not at startup.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics

import com.jetbrains.vscode.ai.backend.usagestatistics.collectors.ApplicationUsagesCollector
import com.jetbrains.vscode.ai.backend.usagestatistics.collectors.CounterUsagesCollector
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors.ActionCollector
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors.ActionEventsCollector
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors.ChatErrorFallbackCollector
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors.ChatMessageActionsCollector
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors.ChatUsagesCollector
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors.ContactSupportCollector
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors.CsatFeedbackFormUsagesCollector
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors.LLMToolsUsagesCollector
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors.SurveyNotificationCollector
import org.springframework.context.annotation.Lazy
import org.springframework.stereotype.Component

@Lazy
@Component
class FusData(
    chatUsagesCollector: ChatUsagesCollector,
    actionEventsCollector: ActionEventsCollector,
    csatFeedbackFormUsagesCollector: CsatFeedbackFormUsagesCollector,
    actionCollector: ActionCollector,
    chatErrorFallbackCollector: ChatErrorFallbackCollector,
    chatMessageActionsCollector: ChatMessageActionsCollector,
    contactSupportCollector: ContactSupportCollector,
    eventLogSystemCollector: EventLogSystemCollector,
    authorizationCollector: AuthorizationCollector,
    llmToolsUsagesCollector: LLMToolsUsagesCollector,
    @Lazy vscInfoCollector: VscInfoCollector,
    licenseStateCollector: LicenseStateCollector?,
    surveyNotificationCollector: SurveyNotificationCollector,
) {
    /**
     * Each entry must be an LspFrontendCounterUsagesCollector for this list to compile; it holds
     * eight collectors.
     */
    val frontendCounterUsagesCollectors: List<LspFrontendCounterUsagesCollector> = listOf(
        actionCollector,
        actionEventsCollector,
        chatErrorFallbackCollector,
        chatMessageActionsCollector,
        chatUsagesCollector,
        contactSupportCollector,
        csatFeedbackFormUsagesCollector,
        surveyNotificationCollector,
    )
    /**
     * Three backend collectors, typed only as CounterUsagesCollector.
     */
    val backendCounterUsagesCollectors: List<CounterUsagesCollector> = listOf(
        eventLogSystemCollector,
        authorizationCollector,
        llmToolsUsagesCollector,
    )

    /**
     * Backend collectors come before frontend ones, so eventLogSystemCollector is first and
     * surveyNotificationCollector is last, eleven in all.
     */
    val counterUsagesCollectors: List<CounterUsagesCollector> = backendCounterUsagesCollectors + frontendCounterUsagesCollectors

    val frontendApplicationUsagesCollectors: List<LspFrontendApplicationUsagesCollector> = listOf(vscInfoCollector)

    /**
     * licenseStateCollector may be null; listOfNotNull then gives an empty list, and the combined
     * list holds only vscInfoCollector.
     */
    val backendApplicationUsagesCollectors: List<ApplicationUsagesCollector> = listOfNotNull(licenseStateCollector)

    val applicationUsagesCollectors: List<ApplicationUsagesCollector> = backendApplicationUsagesCollectors + frontendApplicationUsagesCollectors
}
