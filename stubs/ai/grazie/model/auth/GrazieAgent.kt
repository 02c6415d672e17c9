// Stand-in for the Grazie client agent description (outside code).
package ai.grazie.model.auth

data class GrazieAgent(val name: String, val version: String)
