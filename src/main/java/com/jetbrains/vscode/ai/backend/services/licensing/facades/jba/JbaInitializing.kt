/*
 * Singleton status; as a data object it has a readable toString.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.facades.jba

data object JbaInitializing : JbaStatus()
