package core2.maz.com.core2

import android.os.Looper
import core2.maz.com.core2.constants.AppConfig
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import core2.maz.com.core2.data.api.AppFeedManager
import core2.maz.com.core2.ui.activities.MainActivity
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
        repeat(2000) {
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

    /** Shows the main screen's section at that index and answers its section fragment. */
    fun section(main: MainActivity, index: Int): Fragment {
        main.findViewById<ViewPager2>(R.id.viewpager).setCurrentItem(index, false)
        return waitFor("section $index") {
            main.getSectionFragment(index)?.childFragmentManager?.findFragmentById(R.id.sectionContainer)?.takeIf { it.view != null }
        }
    }

    /** The section's list, laid out on a phone-sized screen once its adapter is set. */
    fun list(fragment: Fragment): RecyclerView {
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the adapter") { list.adapter }
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
            android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list
    }
}
