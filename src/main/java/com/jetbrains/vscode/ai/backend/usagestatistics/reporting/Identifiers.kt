package com.jetbrains.vscode.ai.backend.usagestatistics.reporting

import com.jetbrains.vscode.ai.backend.services.Utils
import java.io.File
import java.net.InetAddress
import java.security.MessageDigest
import java.util.UUID

/** A random id kept in the persistent folder under [name], made on first use. */
private fun persistentId(name: String): String = synchronized(Utils) {
  val file = File(Utils.getPersistentPath(name))
  file.takeIf { it.isFile }?.readText()?.trim()?.takeIf { it.isNotEmpty() }
    ?: UUID.randomUUID().toString().also { file.parentFile.mkdirs(); file.writeText(it) }
}

private fun sha256(text: String): String = MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

/**
 * The machine's id, anonymized: a hash of it with the purpose and a salt, so that ids for
 * different purposes cannot be joined.
 */
object MachineIdManager {
  fun getAnonymizedMachineId(purpose: String, salt: String): String? {
    val machineId = listOf("/etc/machine-id", "/var/lib/dbus/machine-id")
      .map(::File).firstOrNull { it.isFile }?.readText()?.trim()?.takeIf { it.isNotEmpty() }
      ?: runCatching { InetAddress.getLocalHost().hostName }.getOrNull()
      ?: return null
    return sha256("$purpose:$salt:$machineId")
  }
}

/** The id of this installation, the same for as long as the persistent folder is kept. */
object PermanentInstallationID {
  fun get(): String = persistentId("PermanentInstallationID")
}

/** A device id for a purpose, kept in the persistent folder. */
object DeviceIdManager {
  /** Marks who asks for a device id. */
  interface DeviceIdToken

  fun getOrGenerateId(token: DeviceIdToken, purpose: String): String = persistentId("device-$purpose.id")
}
