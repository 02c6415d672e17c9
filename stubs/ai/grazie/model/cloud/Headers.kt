// Stand-in for the Grazie header helpers (outside code).
package ai.grazie.model.cloud

/** Each header with its values joined by commas. */
fun Map<String, List<String>>.toMap(): Map<String, String> = mapValues { (_, values) -> values.joinToString(",") }
