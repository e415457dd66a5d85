/*
 * Holds one app record, built from an install callback, from stored column values or from a
 * package name alone, and converts it to ContentValues for storage. The package name is stored
 * through encode, which XORs the bytes and then Base64-encodes them. XOR with the same value
 * undoes itself, so decode reverses encode. Ids are kept as one comma-joined string, which
 * parseIds turns back into an IntArray.
 */
package org.dorravio.library.store

import android.content.ContentValues
import android.text.TextUtils
import android.util.Base64
import core.install.InstallCallback

class AppRecord {
    companion object {
        fun decode(text: String): String {
            val bytes = Base64.decode(text, Base64.DEFAULT)
            return String(xorBytes(bytes))
        }

        fun encode(text: String): String {
            val bytes = text.toByteArray()
            // Base64.DEFAULT wraps long output and ends it with a newline, so stored values carry
            // that trailing line break.
            return Base64.encodeToString(xorBytes(bytes), Base64.DEFAULT)
        }

        // XORs every byte with 0x23 in place; used on both the encode and decode path
        private fun xorBytes(data: ByteArray): ByteArray {
            for (i in data.indices) {
                data[i] = (data[i].toInt() xor 0x23).toByte()
            }
            return data
        }
    }

    val packageName: String
    var priority: Int = 0
    var installType: Int = 0
    var installTime: Long = 0
    /**
     * Comma-joined ids, for example ids 3 and 7 give "3,7".
     */
    private var encodedIds: String = ""
    var lastSeenTime: Long = 0

    constructor(callback: InstallCallback) {
        this.packageName = callback.packageName()
        this.priority = callback.priority()
        this.installType = callback.installType()
        this.installTime = callback.installTime()

        val idCount = callback.idCount()
        val idBuilder = StringBuilder()
        for (i in 0 until idCount) {
            // The separator is added only before the second and later ids, so a single id gives no
            // comma.
            if (idBuilder.isNotEmpty()) {
                idBuilder.append(",")
            }
            idBuilder.append(callback.idAt(i))
        }
        this.encodedIds = idBuilder.toString()
    }

    /**
     * installTime is not taken here and stays 0.
     */
    constructor(packageName: String, priority: Int, encodedIds: String, lastSeenTime: Long, installType: Int) {
        this.packageName = packageName
        this.priority = priority
        this.encodedIds = encodedIds
        this.lastSeenTime = lastSeenTime
        this.installType = installType
    }

    constructor(packageName: String) {
        this.packageName = packageName
        this.encodedIds = ""
    }

    fun toContentValues(): ContentValues {
        return ContentValues().apply {
            // Only the package name is encoded; the ids string is stored as it is.
            put("m_n", encode(packageName))
            put("c3", priority)
            put("d", encodedIds)
            put("l_s_t", lastSeenTime)
            put("m_i", installType)
        }
    }

    fun parseIds(): IntArray? {
        // An empty string returns null rather than an empty array.
        if (TextUtils.isEmpty(encodedIds)) return null

        // A trailing comma is tolerated: "3,7," gives [3, 7]. Any non-numeric piece makes toInt
        // throw NumberFormatException.
        return encodedIds.split(",")
            .dropLastWhile { it.isEmpty() }
            .map { it.toInt() }
            .toIntArray()
    }

    override fun toString(): String = ""
}
