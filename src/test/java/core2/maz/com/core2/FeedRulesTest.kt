/*
 * Checks rules read from the stub feed: parent and child lookups by identifier, and that a failed
 * page request leaves paging state untouched. It also checks when PurchaseHelper reports items
 * locked, depending on the billing in use.
 */
package core2.maz.com.core2

import core2.maz.com.core2.data.api.AppFeedManager
import core2.maz.com.core2.data.model.Menu
import core2.maz.com.core2.features.purchases.PurchaseHelper
import core2.maz.com.core2.ui.pagination.PaginationUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.billing.Billing

@RunWith(RobolectricTestRunner::class)
class FeedRulesTest {
    @After
    fun unpaid() {
        // PurchaseHelper is a shared instance, so the billing swapped in by the lock test is
        // replaced after each test to keep it from leaking into others.
        PurchaseHelper.getInstance().billing = Billing()
    }

    @Test
    fun theFeedParsesToSectionsWithTheirChildrenAndParents() {
        TestServer.loadFeed()
        assertEquals("videoGrid", AppFeedManager.getParent("vg-new")!!.identifier)
        assertEquals("vg-new", AppFeedManager.getParent("vgnew-v1")!!.identifier)
        assertNull(AppFeedManager.getParent("videoGrid"))
        // A top section has no parent, and an item without children answers null rather than an
        // empty list.
        assertNull(AppFeedManager.getMenus("list-v1"))
    }

    @Test
    fun aFailedPageChangesNothing() {
        TestServer.loadFeed()
        val gone = Menu().apply { identifier = "gone" }
        var answered = false
        // The identifier gone is in no feed, so page 2 of it fails and the callback is answered
        // with null menus.
        PaginationUtils.getPageItemFeed(gone, 2, false) { menus, _ -> answered = true; assertNull(menus) }
        TestServer.waitFor("the failed page") { if (answered) true else null }
        assertFalse(AppFeedManager.pageNumMap.containsKey("gone"))
    }

    @Test
    fun lockedContentNeedsAPurchaseOfItsOwnOrItsParentsAccess() {
        TestServer.loadFeed()
        val premium = AppFeedManager.getItem("vg-premium")
        val episode = AppFeedManager.getItem("vgprem-v1")
        assertTrue(PurchaseHelper.getInstance().isLocked(premium))
        assertTrue(PurchaseHelper.getInstance().isLocked(episode))
        assertFalse(PurchaseHelper.getInstance().isLocked(episode, false))
        assertFalse(PurchaseHelper.getInstance().isLocked(AppFeedManager.getItem("vgnew-v1")))
        // Billing that reports only monthly as purchased is enough to unlock the episode.
        PurchaseHelper.getInstance().billing = object : Billing() {
            override fun isPurchased(productId: String) = productId == "monthly"
        }
        assertFalse(PurchaseHelper.getInstance().isLocked(episode))
    }
}
