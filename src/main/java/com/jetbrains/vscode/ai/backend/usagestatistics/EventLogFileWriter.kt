package com.jetbrains.vscode.ai.backend.usagestatistics

import java.io.File
import java.io.FileWriter
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID

enum class EventLogBuildType { EAP, RELEASE }

/** An event log file; its name tells the build type and number it was written by. */
class EventLogFile(val file: File) {
  companion object {
    fun create(directory: Path, type: EventLogBuildType, buildNumber: String): EventLogFile =
      EventLogFile(directory.resolve("${type.name.lowercase()}-$buildNumber-${System.currentTimeMillis()}-${UUID.randomUUID()}.log").toFile())
  }
}

/** The finished log files, waiting to be sent. */
interface EventLogFilesProvider {
  fun getLogFilesDir(): Path
  fun getLogFiles(): List<EventLogFile>
}

/** The log files of [dir], less the one being written. */
class DefaultEventLogFilesProvider(private val dir: Path, private val activeLogNameProvider: () -> String?) : EventLogFilesProvider {
  override fun getLogFilesDir(): Path = dir

  override fun getLogFiles(): List<EventLogFile> {
    val active = activeLogNameProvider()
    return dir.toFile().listFiles { file -> file.isFile && file.name.endsWith(".log") && file.name != active }
      .orEmpty().sortedBy { it.lastModified() }.map(::EventLogFile)
  }
}

/**
 * Appends lines to the active log file in [directory]; once the file reaches [maxFileSize] bytes
 * the next line goes to a new file from [fileProvider].
 */
class EventLogFileWriter(private val directory: Path, private val maxFileSize: Int, private val fileProvider: (Path) -> File) {
  private var file: File? = null
  private var writer: FileWriter? = null

  init {
    Files.createDirectories(directory)
  }

  val activeLogName: String? @Synchronized get() = file?.name

  @Synchronized
  fun log(line: String) {
    val current = file?.takeIf { it.length() < maxFileSize } ?: newFile()
    val out = writer ?: FileWriter(current, true).also { writer = it }
    out.write(line)
    out.write("\n")
    out.flush()
  }

  /** Closes the active file, so that it can be sent; the next line starts a new one. */
  @Synchronized
  fun rollOver() {
    writer?.close()
    writer = null
    file = null
  }

  /** Deletes all but the newest [MAX_FILES] finished files. */
  @Synchronized
  fun cleanUp() {
    val finished = directory.toFile().listFiles { f -> f.isFile && f.name != file?.name }.orEmpty().sortedByDescending { it.lastModified() }
    finished.drop(MAX_FILES).forEach { it.delete() }
  }

  @Synchronized
  fun close() = rollOver()

  private fun newFile(): File {
    rollOver()
    return fileProvider(directory).also { file = it }
  }

  private companion object {
    const val MAX_FILES = 100
  }
}
