/*
 * Serializable set of ten screen kinds; by default kotlinx.serialization encodes each constant by
 * its name.
 */
package com.jetbrains.vscode.ai.backend.services.licensing

import kotlinx.serialization.Serializable

@Serializable
enum class ScreenKind {
    INITIALIZING,
    AIE_BLOCKED,
    MAIN_SCREEN,
    ACTIVATION_PENDING,
    JBA_USER_LOGIN,
    AIP_LICENSE_MISSING,
    AIP_LICENSE_PICKER,
    AIP_LICENSE_AGREEMENT,
    PRE_FLIGHT_CHECK,
    LINK_PAYMENT_METHOD
}
