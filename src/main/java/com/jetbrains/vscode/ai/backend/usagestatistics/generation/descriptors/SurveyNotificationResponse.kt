/*
 * The same four responses as NotificationResponse, used by survey notification click events.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors

enum class SurveyNotificationResponse {
    ShowSurveyView,
    DoNotShowAgain,
    MaybeLater,
    Dismissed
}
