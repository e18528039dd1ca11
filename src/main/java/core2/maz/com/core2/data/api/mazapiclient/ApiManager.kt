package core2.maz.com.core2.data.api.mazapiclient

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import core2.maz.com.core2.constants.AppConfig
import core2.maz.com.core2.data.model.SignatureInfo
import core2.maz.com.core2.managers.PersistentManager
import core2.maz.com.core2.utills.OnApiSuccessListener
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/** Calls to the app's server (AppConfig.serverUrl): each runs on a worker thread and answers on the main thread. */
object ApiManager {
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Deletes the logged-in account (the request names it; the session token goes along). */
    @JvmStatic
    fun sendDeleteAccountCall(listener: OnApiSuccessListener) {
        call("/app/account/delete", JSONObject().put("account", PersistentManager.getAccountId()).toString()) { status, _ ->
            if (status == HttpURLConnection.HTTP_OK) listener.onSuccess() else listener.onError()
        }
    }

    /** Ends the session on the server, then forgets it on the device. */
    @JvmStatic
    fun logoutFromApp(context: Context, listener: OnApiSuccessListener) {
        call("/app/account/logout", "{}") { status, _ ->
            if (status == HttpURLConnection.HTTP_OK) {
                PersistentManager.clearSession()
                listener.onSuccess()
            } else {
                listener.onError()
            }
        }
    }

    /** Loads the app's signature info (languages, delete screen texts) into PersistentManager; the start calls it. */
    @JvmStatic
    fun loadSignatureInfo(listener: OnApiSuccessListener) {
        call("/app/signature.json", null) { status, body ->
            val info = try { if (status == HttpURLConnection.HTTP_OK) Gson().fromJson(body, SignatureInfo::class.java) else null } catch (e: Exception) { null }
            if (info != null) {
                PersistentManager.setSignatureInfo(info)
                listener.onSuccess()
            } else {
                listener.onError()
            }
        }
    }

    /**
     * Sends a GET (no body) or a POST of the JSON body with the session token, and hands the
     * status and body to answer on the main thread; a server that can't be reached (or any failure) gives -1.
     */
    fun call(path: String, json: String?, answer: (Int, String) -> Unit) {
        thread {
            var status = -1
            var body = ""
            try {
                val connection = URL(AppConfig.serverUrl + path).openConnection() as HttpURLConnection
                PersistentManager.getSessionToken()?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
                if (json != null) {
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json")
                    connection.outputStream.use { it.write(json.toByteArray()) }
                }
                status = connection.responseCode
                val stream = if (status < 400) connection.inputStream else connection.errorStream
                body = stream?.bufferedReader()?.use { it.readText() } ?: ""
                connection.disconnect()
            } catch (e: Exception) {
                status = -1
            }
            mainHandler.post { answer(status, body) }
        }
    }
}
