package core2.maz.com.core2

import android.os.Looper
import core2.maz.com.core2.constants.AppConfig
import core2.maz.com.core2.data.api.AppFeedManager
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import stubs.StubServer

/** The stub server for the app tests, and waiting on the main looper for the app's answers. */
object TestServer {
    private val server: StubServer by lazy { StubServer.start(0) }

    fun point() {
        AppConfig.serverUrl = server.url()
    }

    fun <T> waitFor(what: String, value: () -> T?): T {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(5)
        }
        fail("timed out waiting for $what")
        throw AssertionError()
    }

    /** Loads the feed from the stub server into AppFeedManager, as the splash screen does. */
    fun loadFeed() {
        point()
        var done = false
        AppFeedManager.loadAppFeed { done = true }
        waitFor("the feed") { if (done) true else null }
    }
}
