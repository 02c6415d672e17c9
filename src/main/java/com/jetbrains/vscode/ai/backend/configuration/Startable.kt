/*
 * Contract for a component that is brought up by an explicit start call.
 */
package com.jetbrains.vscode.ai.backend.configuration

interface Startable {
  fun start()
}
