package core2.maz.com.core2.features.tvod

import core2.maz.com.core2.data.api.mazapiclient.ApiManager
import core2.maz.com.core2.managers.PersistentManager
import org.json.JSONObject
import java.net.HttpURLConnection

/** Calls to the TVOD service (under the app's server, path /tvod), which holds the TVOD builds' accounts. */
object TvodApiManager {
    /** Deletes the logged-in account; the callback gets the success flag and the server's message. */
    @JvmStatic
    fun callDeleteAccount(callback: (Boolean, String) -> Unit) {
        ApiManager.call("/tvod/account/delete", JSONObject().put("account", PersistentManager.getAccountId()).toString()) { status, body ->
            callback(status == HttpURLConnection.HTTP_OK, runCatching { JSONObject(body).optString("message") }.getOrDefault(""))
        }
    }
}
