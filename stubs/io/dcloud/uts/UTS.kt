/*
 * Stand-in for the uni-app UTS runtime (no registry serves it): the JS-like types and helpers that
 * the keepalive plugin calls. JSON hands on to fastjson.
 */
package io.dcloud.uts

import android.content.Context
import android.util.Log

/** A map whose forEach passes value then key, as in JS. */
class Map<K, V> : LinkedHashMap<K, V>() {
    fun forEach(callback: (value: V, key: K) -> Unit) {
        for ((key, value) in entries) {
            callback(value, key)
        }
    }
}

class UTSArray<E> : ArrayList<E>()

class UTSJSONObject : com.alibaba.fastjson.JSONObject(true) {
    fun set(key: String, value: Any?) {
        put(key, value)
    }

    fun toMap(): Map<String, Any?> {
        val map = Map<String, Any?>()
        map.putAll(this)
        return map
    }
}

object JSON {
    fun parse(text: String): Any? = fromFastjson(com.alibaba.fastjson.JSON.parse(text))

    fun stringify(value: Any?): String = com.alibaba.fastjson.JSON.toJSONString(value)

    private fun fromFastjson(value: Any?): Any? = when (value) {
        is kotlin.collections.Map<*, *> -> UTSJSONObject().apply { value.forEach { (k, v) -> set(k.toString(), fromFastjson(v)) } }
        is List<*> -> UTSArray<Any?>().apply { value.forEach { add(fromFastjson(it)) } }
        is java.math.BigDecimal -> value.toDouble()
        else -> value
    }
}

abstract class UTSCallback {
    /** The function that the plugin made for this callback, kept so that it is made once. */
    var fnJS: Any? = null

    abstract fun invoke(vararg args: Any?)
}

object UTSAndroid {
    /** The running application. */
    fun getAppContext(): Context? =
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context?

    fun `typeof`(value: Any?): String = when (value) {
        null -> "object"
        is String -> "string"
        is Boolean -> "boolean"
        is Number -> value::class.simpleName!!
        else -> "object"
    }
}

object console {
    fun log(vararg args: Any?) {
        Log.i("console", args.joinToString(" "))
    }
}

fun String.toLowerCase(): String = lowercase()

/** A number in the given radix as JS prints it (3.0 as "3"); any other value as its text. */
fun toString_number_nullable(value: Any?, radix: Int): String {
    if (value is Number) {
        val d = value.toDouble()
        return if (d % 1.0 == 0.0) d.toLong().toString(radix) else d.toString()
    }
    return value.toString()
}
