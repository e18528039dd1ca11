package core2.maz.com.core2.ui.activities

import android.os.Looper
import core2.maz.com.core2.data.api.mazapiclient.ApiManager
import core2.maz.com.core2.utills.OnApiSuccessListener
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until the condition holds (server answers arrive on it), five seconds at most. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    assertTrue("timed out", condition())
}

/** Loads the signature info from the stub server, as the start does. */
fun loadSignatureInfo() {
    var done = false
    ApiManager.loadSignatureInfo(object : OnApiSuccessListener {
        override fun onSuccess() { done = true }
        override fun onError() = throw AssertionError("signature info not loaded")
    })
    waitUntil { done }
}
