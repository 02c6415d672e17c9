/*
 * Enumerates the seven intent kinds that an IntentDescriptor can carry.
 */
package com.jetbrains.vscode.ai.backend.services.licensing

enum class IntentKind {
    LOG_IN,

    ACTIVATE_LICENSE,

    ACCEPT,

    BY_ACTION_UUID,

    INTENT_PERFORM_REQUEST,

    INTENT_LINK_PAYMENT_METHOD,

    INTENT_PURCHASE,
}
