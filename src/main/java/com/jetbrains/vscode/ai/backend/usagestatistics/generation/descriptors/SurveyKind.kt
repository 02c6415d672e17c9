/*
 * Two survey kinds, CSAT and DETAILED_FEEDBACK, used to tag survey notification events.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors

enum class SurveyKind {
    CSAT,
    DETAILED_FEEDBACK
}
