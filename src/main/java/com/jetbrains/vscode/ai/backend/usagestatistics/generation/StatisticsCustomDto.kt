package com.jetbrains.vscode.ai.backend.usagestatistics.generation

import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Target

/**
 * Runtime retention keeps eventId readable through reflection.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
/**
 * Marks a data model class with the id of the statistics event it belongs to
 */
annotation class StatisticsCustomDto(val eventId: String)
