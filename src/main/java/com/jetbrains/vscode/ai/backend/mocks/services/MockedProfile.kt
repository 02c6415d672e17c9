/*
 * Holds a profile's id and name as an immutable value with structural equality.
 */
package com.jetbrains.vscode.ai.backend.mocks.services

data class MockedProfile(val id: String, val name: String) {
}
