/*
 * Runs four repeating background jobs once start is called: baseline logging for counter
 * collectors, logging of application-state metrics, sending statistics, and refreshing the
 * sensitive-data validation rules. Each job waits a startup delay, then repeats on its own
 * interval in a scope tied to the parent scope's Job. Collector failures are caught per collector,
 * so the rest of the pass still runs.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.reporting

import com.jetbrains.vscode.ai.backend.configuration.Startable
import com.jetbrains.vscode.ai.backend.usagestatistics.FeatureUsageLogger
import com.jetbrains.vscode.ai.backend.usagestatistics.FusData
import com.jetbrains.vscode.ai.backend.usagestatistics.validation.VSCodeAISensitiveDataValidator
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

@Component
@Profile("real")
class StatisticsJobsScheduler(
  parent: CoroutineScope,
  private val sender: StatisticsSender,
  private val featureUsageLogger: FeatureUsageLogger,
  private val sensitiveDataValidator: VSCodeAISensitiveDataValidator,
  private val fusData: FusData,
) : Startable {

  /**
   * Parented to the injected scope's Job, so cancelling that scope cancels every job here. A
   * failing child does not cancel this supervisor. If the parent context has no Job, this is a
   * root job.
   */
  private val job: CompletableJob = SupervisorJob(parent.coroutineContext[Job])
  private val cs: CoroutineScope = CoroutineScope(Dispatchers.Default + job)

  companion object {
    private val logger = Logger.getLogger(this::class.qualifiedName)
  }

  override fun start() {
    // awaitCancellation keeps this coroutine, and so its four child loops, running until the scope
    // is cancelled.
    cs.launch(Dispatchers.Default + SupervisorJob(job)) {
      launch { runCounterCollectorRegistration() }
      launch { runStatesLogging() }
      launch { runStatisticsSend() }
      launch { runValidationRulesUpdate() }

      awaitCancellation()
    }
  }

  internal suspend fun runCounterCollectorRegistration() {
    // The first pass runs after 4 minutes, then every 24 hours. A collector that throws is only
    // logged.
    delay(4.minutes)
    while (true) {
      fusData.counterUsagesCollectors.forEach { collector ->
        try {
          featureUsageLogger.logBaseline(collector.group)
        } catch (e: Exception) {
          logger.log(Level.WARNING, "Failed to register counter collector: ${collector::class.simpleName}", e)
        }
      }
      delay(24.hours)
    }
  }

  internal suspend fun runStatesLogging() {
    delay(3.minutes)
    while (true) {
      logApplicationStates()
      delay(24.hours)
    }
  }

  /**
   * Metrics are fetched first, then logged as raw events. The baseline is logged only if every
   * event succeeded. A fetch failure, or a throw while reporting invocation.failed, reaches the
   * outer catch and is only logged.
   */
  internal suspend fun logApplicationStates() {
    fusData.applicationUsagesCollectors.forEach { collector ->
      try {
        val metrics = collector.getMetricsAsync()

        // A failure while logging the collected metrics is reported as an event of the collector's group
        try {
          metrics.forEach { metric ->
            featureUsageLogger.logRawEvent(collector.group, metric.eventId, metric.data)
          }
          featureUsageLogger.logBaseline(collector.group)
        } catch (e: Exception) {
          featureUsageLogger.logRawEvent(collector.group, "invocation.failed", emptyMap())
        }
      } catch (e: Exception) {
        logger.log(Level.WARNING, "Error while invoking state collector: ${collector::class.simpleName}", e)
      }
    }
  }

  internal suspend fun runStatisticsSend() {
    // The first send is after 5 minutes, then one every hour.
    delay(5.minutes)
    while (true) {
      sender.send()
      delay(1.hours)
    }
  }

  internal suspend fun runValidationRulesUpdate() {
    delay(3.minutes)
    while (true) {
      updateValidationRules()
      // The rules refresh every 3 hours, after a 3-minute startup delay.
      delay(180.minutes)
    }
  }

  fun updateValidationRules() {
    sensitiveDataValidator.update()
  }
}
