/*
 * An Exception subclass that carries only a message and adds no fields.
 */
package com.jetbrains.vscode.ai.backend.mocks

class MockCommandNotFoundException(
    message: String,
) : Exception(message)
