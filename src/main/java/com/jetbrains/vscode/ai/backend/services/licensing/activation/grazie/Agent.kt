/*
 * Supplies a fixed agent name and version, built anew on each read.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.activation.grazie

import ai.grazie.model.auth.GrazieAgent

val grazieUserAgent: GrazieAgent
    get() = GrazieAgent(
        name = "vscode-ai-plugin",
        version = "1.0"
    )
