// Stand-in for the activation library's lazy logging extension (outside code).
package com.intellij.ml.llm.activation.platform

fun AiaPlatformLogger.info(message: () -> String) = info(message())
