/*
 * Holds all entries in a map that is loaded from the file once and serves every read. Each commit
 * applies an editor's pending changes to that map and then rewrites the whole file. Every access
 * to the map or to the listener set takes the instance's lock. Listeners are told which keys an
 * editor touched only after that lock is released.
 */
package com.dalronor.filepreferences

import android.content.Context
import android.content.SharedPreferences
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * SharedPreferences kept in one JSON file of its own choosing (e.g. under noBackupFilesDir), each
 * entry stored with its type so that it reads back as it was put.
 */
class FilePreferences private constructor(private val file: File) : SharedPreferences {

    /**
     * Loaded when the instance is built; a file that is not valid JSON makes construction throw.
     */
    private val values: MutableMap<String, Any?> = load()
    private val listeners = mutableSetOf<SharedPreferences.OnSharedPreferenceChangeListener>()

    private fun load(): MutableMap<String, Any?> {
        if (!file.exists()) return mutableMapOf()
        val json = JSONObject(file.readText())
        return json.keys().asSequence().associateWith { key ->
            val entry = json.getJSONObject(key)
            // Floats come back through getDouble because JSON keeps them as plain numbers. Any tag
            // not listed, "string" included, is read as a string.
            when (entry.getString(TYPE)) {
                "int" -> entry.getInt(VALUE)
                "long" -> entry.getLong(VALUE)
                "float" -> entry.getDouble(VALUE).toFloat()
                "boolean" -> entry.getBoolean(VALUE)
                "set" -> entry.getJSONArray(VALUE).let { a -> (0 until a.length()).map(a::getString).toSet() }
                else -> entry.getString(VALUE)
            }
        }.toMutableMap()
    }

    private fun save() {
        val json = JSONObject()
        values.forEach { (key, value) ->
            val type = when (value) {
                is Int -> "int"
                is Long -> "long"
                is Float -> "float"
                is Boolean -> "boolean"
                is Set<*> -> "set"
                else -> "string"
            }
            // Sets go in as JSON arrays. The map never holds null, since commit removes any key
            // whose change is null.
            val stored = if (value is Set<*>) JSONArray(value) else value
            json.put(key, JSONObject().put(TYPE, type).put(VALUE, stored))
        }
        file.parentFile?.mkdirs()
        // The content is written to a sibling .tmp file and then renamed over the target, so a
        // failed write does not leave the target half-written.
        val temp = File(file.path + ".tmp")
        temp.writeText(json.toString())
        temp.renameTo(file)
    }

    override fun getAll(): Map<String, *> = synchronized(this) { values.toMap() }
    /**
     * An absent key yields the default. A key stored under another type makes the cast throw
     * ClassCastException.
     */
    override fun getString(key: String, defValue: String?) = get(key) as String? ?: defValue
    @Suppress("UNCHECKED_CAST")
    override fun getStringSet(key: String, defValues: Set<String>?) = get(key) as Set<String>? ?: defValues
    override fun getInt(key: String, defValue: Int) = get(key) as Int? ?: defValue
    override fun getLong(key: String, defValue: Long) = get(key) as Long? ?: defValue
    override fun getFloat(key: String, defValue: Float) = get(key) as Float? ?: defValue
    override fun getBoolean(key: String, defValue: Boolean) = get(key) as Boolean? ?: defValue
    override fun contains(key: String) = synchronized(this) { values.containsKey(key) }
    override fun edit(): SharedPreferences.Editor = Editor()

    private fun get(key: String): Any? = synchronized(this) { values[key] }

    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        synchronized(this) { listeners.add(listener) }
    }

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        synchronized(this) { listeners.remove(listener) }
    }

    private inner class Editor : SharedPreferences.Editor {
        /**
         * Pending changes by key: null marks a removal, and a later put for the same key replaces
         * an earlier one.
         */
        private val changes = mutableMapOf<String, Any?>()
        private var clear = false

        override fun putString(key: String, value: String?) = apply { changes[key] = value }
        /**
         * The set is copied, so changing the caller's set after the put does not alter what gets
         * stored.
         */
        override fun putStringSet(key: String, values: Set<String>?) = apply { changes[key] = values?.toSet() }
        override fun putInt(key: String, value: Int) = apply { changes[key] = value }
        override fun putLong(key: String, value: Long) = apply { changes[key] = value }
        override fun putFloat(key: String, value: Float) = apply { changes[key] = value }
        override fun putBoolean(key: String, value: Boolean) = apply { changes[key] = value }
        override fun remove(key: String) = apply { changes[key] = null }
        override fun clear() = apply { clear = true }

        /**
         * Clearing runs before the changes, so clear().putInt("a", 1).commit() leaves only "a".
         * The listener set is copied under the lock and called outside it, once per listener and
         * touched key, on the calling thread.
         */
        override fun commit(): Boolean {
            val changed = synchronized(this@FilePreferences) {
                if (clear) values.clear()
                changes.forEach { (key, value) -> if (value == null) values.remove(key) else values[key] = value }
                save()
                listeners.toList()
            }
            changed.forEach { listener -> changes.keys.forEach { listener.onSharedPreferenceChanged(this@FilePreferences, it) } }
            return true
        }

        /**
         * Runs the same synchronous commit on the caller's thread, file write included.
         */
        override fun apply() {
            commit()
        }
    }

    companion object {
        private const val TYPE = "type"
        private const val VALUE = "value"

        /**
         * Each call builds a separate instance with its own map, so two instances on the same file
         * do not see each other's commits.
         */
        fun create(file: File): SharedPreferences = FilePreferences(file)

        /**
         * Moves the entries of the legacy SharedPreferences [legacyName] into [target] and empties
         * the legacy ones; nothing happens when they hold nothing.
         */
        fun migrate(context: Context, legacyName: String, target: SharedPreferences) {
            val legacy = context.getSharedPreferences(legacyName, Context.MODE_PRIVATE)
            val entries = legacy.all
            // An empty legacy store returns here, so running the migration again after it
            // succeeded changes nothing.
            if (entries.isEmpty()) return
            val editor = target.edit()
            entries.forEach { (key, value) ->
                @Suppress("UNCHECKED_CAST")
                when (value) {
                    is String -> editor.putString(key, value)
                    is Int -> editor.putInt(key, value)
                    is Long -> editor.putLong(key, value)
                    is Float -> editor.putFloat(key, value)
                    is Boolean -> editor.putBoolean(key, value)
                    is Set<*> -> editor.putStringSet(key, value as Set<String>)
                }
            }
            // The target is committed before the legacy store is cleared, so a failure in between
            // leaves the entries in both places rather than in neither.
            editor.commit()
            legacy.edit().clear().commit()
        }
    }
}
