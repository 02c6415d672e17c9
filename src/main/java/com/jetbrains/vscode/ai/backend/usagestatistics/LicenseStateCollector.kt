/*
 * Reports one state event per collection that pairs the quota state with the licence kind. Both
 * managers are injected lazily and are only read when getMetricsAsync runs, so each report
 * reflects their values at that moment. The two enums are rendered through the transforms named in
 * the event's registration.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics

import com.intellij.ml.llm.activation.state.manager.AiaActivationManager
import com.intellij.ml.llm.activation.state.model.AiEnterpriseActivation
import com.intellij.ml.llm.activation.state.model.AiProJbaActivation
import com.jetbrains.fus.reporting.schema.EventFields
import com.jetbrains.fus.reporting.schema.EventLogGroup
import com.jetbrains.vscode.ai.backend.services.QuotaManager
import com.jetbrains.vscode.ai.backend.usagestatistics.collectors.ApplicationUsagesCollector
import com.jetbrains.vscode.ai.backend.usagestatistics.collectors.MetricEvent
import org.springframework.context.annotation.Lazy
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

/**
 * The state of the licence and the quota.
 */
@Component
@Profile("real")
class LicenseStateCollector(
  @Lazy private val quotaManager: QuotaManager,
  @Lazy private val activationManager: AiaActivationManager,
) : ApplicationUsagesCollector() {
  override val group: EventLogGroup get() = GROUP

  enum class LicenseKind { NONE, AI_PRO, ENTERPRISE }

  override suspend fun getMetricsAsync(): List<MetricEvent> {
    val quota = quotaManager.quotaInfo.value
    // A null quota is UNKNOWN if no quota was ever fetched successfully, and ERROR if one was.
    // Otherwise 9 of 10 used is AVAILABLE, while 10 of 10 (or more) is REACHED.
    val quotaState = when {
      quota == null -> if (quotaManager.lastSuccessfulQuota.value == null) QuotaInfoEnum.UNKNOWN else QuotaInfoEnum.ERROR
      quota.current < quota.maximum -> QuotaInfoEnum.AVAILABLE
      else -> QuotaInfoEnum.REACHED
    }
    // An AI Pro activation counts only with an active licence. Any other activation, including
    // none, is NONE.
    val license = when (val activation = activationManager.activation) {
      is AiProJbaActivation -> if (activation.activeLicense != null) LicenseKind.AI_PRO else LicenseKind.NONE
      is AiEnterpriseActivation -> LicenseKind.ENTERPRISE
      else -> LicenseKind.NONE
    }
    // The map keys are the same QUOTA and LICENSE constants the event's fields are registered
    // with, so the names stay in step.
    return listOf(MetricEvent(stateEvent.eventId, mapOf(QUOTA to quotaState.toString(), LICENSE to license.toString())))
  }

  companion object {
    private const val QUOTA = "quota"
    private const val LICENSE = "license"
    val GROUP = EventLogGroup("vscai.license.state", 1, EventLogGroup.Type.STATE, "Licence and quota")
    /**
     * The event is registered on GROUP when the companion is initialized, before any collection
     * reads stateEvent.eventId.
     */
    val stateEvent = GROUP.registerEvent(
      "state",
      EventFields.Enum(QUOTA, QuotaInfoEnum::class.java, "Quota state", QuotaStateTransform),
      EventFields.Enum(LICENSE, LicenseKind::class.java, "Licence kind", LicenseKindTransform),
    )
  }
}
