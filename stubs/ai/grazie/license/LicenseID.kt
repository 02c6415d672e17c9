// Stand-in for the Grazie licence id (outside code).
package ai.grazie.license

data class LicenseID(val id: String)
