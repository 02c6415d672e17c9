// Stand-in for the usage-statistics scheme library (outside code): event fields with their
// validation rules and the values they turn into.
package com.jetbrains.fus.reporting.schema

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** A value of a field as it is written to the event log. */
class FieldValue private constructor(val value: Any) {
  companion object {
    fun of(value: Int) = FieldValue(value)
    fun of(value: Long) = FieldValue(value)
    fun of(value: Double) = FieldValue(value)
    fun of(value: Boolean) = FieldValue(value)
    fun of(value: String) = FieldValue(value)
    fun ofStringList(value: List<String>) = FieldValue(value)
  }
}

abstract class EventField<T> {
  abstract val name: String
  abstract val description: String?

  /** The rules a written value must match, such as `{enum:a|b}` or `{regexp#integer}`. */
  abstract val validationRule: List<String>
  abstract fun getValue(value: T): FieldValue?
}

abstract class PrimitiveEventField<T> : EventField<T>()

open class IntEventField(override val name: String, override val description: String? = null) : PrimitiveEventField<Int?>() {
  override val validationRule get() = listOf("{regexp#integer}")
  override fun getValue(value: Int?) = value?.let { FieldValue.of(it) }
}

open class LongEventField(override val name: String, override val description: String? = null) : PrimitiveEventField<Long?>() {
  override val validationRule get() = listOf("{regexp#integer}")
  override fun getValue(value: Long?) = value?.let { FieldValue.of(it) }
}

open class FloatEventField(override val name: String, override val description: String? = null) : PrimitiveEventField<Float?>() {
  override val validationRule get() = listOf("{regexp#float}")
  override fun getValue(value: Float?) = value?.let { FieldValue.of(it.toDouble()) }
}

open class DoubleEventField(override val name: String, override val description: String? = null) : PrimitiveEventField<Double?>() {
  override val validationRule get() = listOf("{regexp#float}")
  override fun getValue(value: Double?) = value?.let { FieldValue.of(it) }
}

open class BooleanEventField(override val name: String, override val description: String? = null) : PrimitiveEventField<Boolean?>() {
  override val validationRule get() = listOf("{enum#boolean}")
  override fun getValue(value: Boolean?) = value?.let { FieldValue.of(it) }
}

open class StringEventField(override val name: String, override val validationRule: List<String>, override val description: String? = null) :
  PrimitiveEventField<String?>() {
  override fun getValue(value: String?) = value?.let { FieldValue.of(it) }
}

open class EnumEventField<T : Enum<*>>(
  override val name: String,
  override val description: String?,
  val enumClass: Class<T>,
  val transform: (T) -> String,
) : PrimitiveEventField<T?>() {
  override val validationRule get() = listOf("{enum:${enumClass.enumConstants.joinToString("|") { transform(it) }}}")
  override fun getValue(value: T?) = value?.let { FieldValue.of(transform(it)) }
}

abstract class LongListEventField : EventField<List<Long>>()

abstract class StringListEventField : EventField<List<String>>()

object EventFields {
  fun String(name: String, allowedValues: List<String>, description: String? = null) =
    StringEventField(name, listOf("{enum:${allowedValues.joinToString("|")}}"), description)

  fun StringValidatedByRegexp(name: String, regexpRef: String, description: String? = null) =
    StringEventField(name, listOf("{regexp#$regexpRef}"), description)

  fun Boolean(name: String, description: String? = null) = BooleanEventField(name, description)

  fun Int(name: String, description: String? = null) = IntEventField(name, description)

  fun <E : Enum<E>> Enum(name: String, enumClass: Class<E>, description: String? = null, transform: (E) -> String = { it.toString() }) =
    EnumEventField(name, description, enumClass, transform)

  inline fun <reified E : Enum<E>> Enum(name: String, description: String? = null, noinline transform: (E) -> String = { it.toString() }) =
    Enum(name, E::class.java, description, transform)
}

/** The fields of an event that takes them by name; a field left unset is not written. */
open class FieldListDescription {
  private val declared = mutableListOf<EventField<*>>()
  private val values = mutableMapOf<EventField<*>, Any?>()

  val fields: List<EventField<*>> get() = declared

  fun valueOf(field: EventField<*>): Any? = values[field]

  protected fun <T> field(field: EventField<T>): ReadWriteProperty<FieldListDescription, T?> {
    declared += field
    return object : ReadWriteProperty<FieldListDescription, T?> {
      @Suppress("UNCHECKED_CAST")
      override fun getValue(thisRef: FieldListDescription, property: KProperty<*>): T? = values[field] as T?
      override fun setValue(thisRef: FieldListDescription, property: KProperty<*>, value: T?) {
        values[field] = value
      }
    }
  }
}
