// Stand-in for the Compose runtime's observable state holder (outside code); nothing here
// recomposes, so it only holds the value.
package androidx.compose.runtime

interface MutableState<T> {
  var value: T
}

fun <T> mutableStateOf(value: T): MutableState<T> = object : MutableState<T> {
  @Volatile
  override var value: T = value
}
