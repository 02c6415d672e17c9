// Stand-in for the Grazie string utilities (outside code).
package ai.grazie.utils

fun capitalize(text: String): String = text.replaceFirstChar { it.uppercaseChar() }
