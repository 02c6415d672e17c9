// Stand-in for the Grazie authentication kinds (outside code).
package ai.grazie.model.cloud

enum class AuthType { Application, User }
