// Stand-in for the Grazie HTTP client type (outside code). The gateway stand-in reaches no server,
// so nothing is sent through it.
package ai.grazie.client.common

interface SuspendableHTTPClient
