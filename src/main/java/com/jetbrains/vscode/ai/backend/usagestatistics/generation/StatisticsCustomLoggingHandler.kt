package com.jetbrains.vscode.ai.backend.usagestatistics.generation

import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Target

/**
 * Runtime retention keeps eventId readable through reflection.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
/**
 * Marks a function with the id of the statistics event it handles
 */
annotation class StatisticsCustomLoggingHandler(val eventId: String)
