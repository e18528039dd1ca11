package core2.maz.com.core2.utills.customviews

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/** A vertical list whose rows span the screen from edge to edge; edge images are 16:9. */
class EdgeViewCenterLayoutManager(private val context: Context) : LinearLayoutManager(context, VERTICAL, false) {

    fun getWidthOfItemView(): Int = context.resources.displayMetrics.widthPixels

    fun getHeightOfImageView(): Int = getWidthOfItemView() * 9 / 16
}
