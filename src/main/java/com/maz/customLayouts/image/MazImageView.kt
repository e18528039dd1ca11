package com.maz.customLayouts.image

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import core2.maz.com.core2.constants.AppConfig
import java.net.URL
import java.util.concurrent.Executors

/** An image view that loads its picture from an address (a path is taken on the app's server). */
class MazImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    /** The address last asked for; a late answer for an older one is dropped. */
    var url: String? = null
        private set

    fun loadImage(path: String?) {
        url = path?.let { if (it.startsWith("/")) AppConfig.serverUrl + it else it }
        setImageDrawable(null)
        val asked = url ?: return
        loader.execute {
            val bitmap = try {
                URL(asked).openStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                null
            }
            main.post { if (asked == url && bitmap != null) setImageBitmap(bitmap) }
        }
    }

    private companion object {
        val loader = Executors.newFixedThreadPool(2)
        val main = Handler(Looper.getMainLooper())
    }
}
