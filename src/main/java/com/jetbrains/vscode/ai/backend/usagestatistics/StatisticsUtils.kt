package com.jetbrains.vscode.ai.backend.usagestatistics

import com.jetbrains.fus.reporting.configuration.ConfigurationClient
import com.jetbrains.vscode.ai.backend.services.productCode

object StatisticsUtils {
  fun createClient(context: StatisticsServiceContext): ConfigurationClient =
    ConfigurationClient(context.configurationUrl, productCode, context.buildNumber)

  /** The nearest power of two at or above the value (0 and negatives stay as they are). */
  fun roundToPowerOfTwo(value: Int): Int = roundToPowerOfTwo(value.toLong()).toInt()

  fun roundToPowerOfTwo(value: Long): Long {
    if (value <= 0) return value
    val highest = java.lang.Long.highestOneBit(value)
    return if (highest == value) value else highest shl 1
  }

  /**
   * The bucket of [value] among the ascending [steps]: `<first` below the first step, otherwise
   * `<step>+` of the largest step reached, thousands written with K (`10K+`).
   */
  fun getCountingStepName(value: Int, steps: List<Int>): String {
    if (steps.isEmpty() || value < steps.first()) return "<${steps.firstOrNull() ?: 0}"
    val step = steps.last { value >= it }
    return (if (step >= 1000 && step % 1000 == 0) "${step / 1000}K" else step.toString()) + "+"
  }
}
