/*
 * Checks how the command-line parser treats --key=value, bare flags, an empty value and a key
 * given twice.
 */
package com.jetbrains.vscode.ai.backend.cli

import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class CommandLineArgumentsProviderImplTest {
  /**
   * The port given twice covers duplicates, and "--empty=" covers an empty value.
   */
  private val cli = CommandLineArgumentsProviderImpl(
    arrayOf("--logDirectory=/tmp/log", "--staging", "--port=1", "--port=2", "--empty=")
  )

  @Test
  fun `a value key is --key=value and a key given twice counts as absent`() {
    assertEquals("/tmp/log", cli.getCliArgument("logDirectory"))
    assertEquals("", cli.tryGetCliArgument("empty"))
    assertNull(cli.tryGetCliArgument("port"))
    // Where tryGetCliArgument gives null, getCliArgument throws with this message.
    assertEquals("Argument port not found", assertThrows<Exception> { cli.getCliArgument("port") }.message)
  }

  @Test
  fun `a bare flag is not a value and a value is not a flag`() {
    assertTrue(cli.hasCliFlag("staging"))
    assertNull(cli.tryGetCliArgument("staging"))
    assertFalse(cli.hasCliFlag("logDirectory"))
  }
}
