/*
 * Registers two cloud config keys with CloudManager and a listener for their updates. It also
 * opens a private preferences file and registers a receiver for package-added broadcasts. When
 * either key updates, the listener reads ids from CloudConfig attributes, tags them with a label
 * source and passes the set to XalLogUtil.RefreshPreferencesKey. The getters read
 * CloudConfig.attributes directly, not the preferences file.
 */
package org.cylato.recommend.cloudv5

import android.content.Context
import android.content.IntentFilter
import android.content.SharedPreferences
import core.cloud.CloudManager
import org.dorravio.library.CloudConfig
import org.cylato.recommend.receiver.AppInstallReceiver

object GameCenterCloudHelper {

    /**
     * Stays null until Init runs, so getEditor returns null before that.
     */
    var preferences : SharedPreferences? = null

    fun Init() {
        val arrayOfUpdateKeys = arrayOf("g_trade_game_app_v1", "game_promote")
        CloudManager.registerKeys(*arrayOfUpdateKeys)

        CloudManager.registerListener(CloudUpdateListener, *arrayOfUpdateKeys)

        preferences = CloudManager.getContext().getSharedPreferences("promote", Context.MODE_PRIVATE)



        val appInstallReceiver = AppInstallReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED")
        intentFilter.addDataScheme("package")
        CloudManager.getContext().registerReceiver(appInstallReceiver, intentFilter)
    }

    /**
     * A missing key falls back to 0, so only a stored value of exactly 1 gives true.
     */
    fun getBoolean(key: String) = getInt(key) == 1

    fun getEditor(): SharedPreferences.Editor? {
        return preferences?.edit()
    }

    fun getInt(key: String, default: Int = 0): Int{
        return CloudConfig.attributes.getInt(key, default)
    }

    fun getString(key: String): String {
        // A missing key yields an empty string.
        return CloudConfig.attributes.getString(key, "").toString()
    }

    private object CloudUpdateListener: CloudManager.AttributeUpdateListener {

        override fun onCloudAttributeUpdated(updateKey: String?, params: MutableMap<String, String>?) {
            val gamePromotes = HashSet<String>()
            if (updateKey == "g_trade_game_app_v1") {
                // The non-null assertion throws if an update arrives with null params.
                if (params!!.containsKey("AHBJfm7")) {
                    val ids = getString("AHBJfm7")
                    // A value such as "a;b" yields two entries, each id followed by an underscore
                    // and the SqCard label; an empty value still yields one entry.
                    val strings = ids.split(";")
                    for (item in strings) {
                        gamePromotes.add("${item}_${XalLogUtil.LabelSource.SqCard}")
                    }
                }
            }
            if (updateKey == "game_promote") {
                if (params!!.containsKey("MaUZDJ0")) {
                    val ids = getString("MaUZDJ0")
                    // This value is used whole, not split on semicolons.
                    gamePromotes.add("${ids}_${XalLogUtil.LabelSource.Splash}")
                }
            }
            // Runs on every update, passing an empty set when neither key added an id.
            XalLogUtil.RefreshPreferencesKey(gamePromotes)
        }
    }
}
