/*
 * Enumerates seven regions plus NOT_SET, which is declared first and so has ordinal zero.
 */
package com.jetbrains.vscode.ai.backend.services.licensing

enum class Region {
    NOT_SET,
    AFRICA,
    AMERICAS,
    ASIA,
    CHINA,
    EUROPE,
    MIDDLE_EAST,
    OCEANIA,
}
