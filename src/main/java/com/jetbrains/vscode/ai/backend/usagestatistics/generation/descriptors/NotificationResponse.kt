/*
 * Responses to a notification: open the survey, never show again, later, or dismissed.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors

enum class NotificationResponse {
    ShowSurveyView,
    DoNotShowAgain,
    MaybeLater,
    Dismissed
}
