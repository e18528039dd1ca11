package core2.maz.com.core2.utills

import android.app.Activity

/** Shell (issue 7 writes the player): the player screen's class. */
fun getPlayerActivity(): Class<out Activity> = Activity::class.java
