// Stand-in for the activation library's window id (outside code).
package com.intellij.ml.llm.activation.presentation.model

data class WindowId(val id: String)
