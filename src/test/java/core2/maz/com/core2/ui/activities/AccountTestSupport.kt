package core2.maz.com.core2.ui.activities

import core2.maz.com.core2.TestServer
import core2.maz.com.core2.data.api.mazapiclient.ApiManager
import core2.maz.com.core2.utills.OnApiSuccessListener

/** Loads the signature info from the stub server, as the start does. */
fun loadSignatureInfo() {
    var done = false
    ApiManager.loadSignatureInfo(object : OnApiSuccessListener {
        override fun onSuccess() { done = true }
        override fun onError() = throw AssertionError("signature info not loaded")
    })
    TestServer.waitFor("the signature info") { done.takeIf { it } }
}
