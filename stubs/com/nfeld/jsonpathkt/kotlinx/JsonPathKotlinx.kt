// Stand-in for the kotlinx flavour of JsonPathKt (com.nfeld.jsonpathkt.kotlinx), not served by
// any reachable registry. The path is evaluated by the served Jayway JsonPath library on a
// java.util Map/List copy of the kotlinx tree, and its result is turned back into a JsonElement.
package com.nfeld.jsonpathkt.kotlinx

import com.jayway.jsonpath.JsonPath
import java.math.BigDecimal
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** The element at [path], or null when the path is invalid or leads nowhere. */
fun JsonElement.resolvePathOrNull(path: String): JsonElement? = try {
    fromPlain(JsonPath.parse(toPlain(this)).read<Any?>(path))
} catch (e: Exception) {
    null
}

/** The content of the string or value at [path]; an object or array is given as JSON text. */
fun JsonElement.resolvePathAsStringOrNull(path: String): String? =
    when (val element = resolvePathOrNull(path)) {
        null, JsonNull -> null
        is JsonPrimitive -> element.content
        else -> element.toString()
    }

private fun toPlain(element: JsonElement): Any? = when (element) {
    JsonNull -> null
    is JsonObject -> element.mapValuesTo(LinkedHashMap()) { toPlain(it.value) }
    is JsonArray -> element.mapTo(ArrayList()) { toPlain(it) }
    is JsonPrimitive -> when {
        element.isString -> element.content
        element.content == "true" -> true
        element.content == "false" -> false
        else -> element.content.toLongOrNull() ?: BigDecimal(element.content)
    }
}

private fun fromPlain(value: Any?): JsonElement = when (value) {
    null -> JsonNull
    is JsonElement -> value
    is Map<*, *> -> JsonObject(value.entries.associate { it.key.toString() to fromPlain(it.value) })
    is List<*> -> JsonArray(value.map { fromPlain(it) })
    is Number -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    else -> JsonPrimitive(value.toString())
}
