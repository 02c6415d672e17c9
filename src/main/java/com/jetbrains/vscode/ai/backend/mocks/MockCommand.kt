/*
 * Serializable abstract base for the mock commands decoded from incoming instruction text.
 */
package com.jetbrains.vscode.ai.backend.mocks

import kotlinx.serialization.Serializable

@Serializable
abstract class MockCommand
