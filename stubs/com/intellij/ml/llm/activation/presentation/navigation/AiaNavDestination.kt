// Stand-in for the activation library's navigation targets (outside code).
package com.intellij.ml.llm.activation.presentation.navigation

sealed interface AiaNavDestination
