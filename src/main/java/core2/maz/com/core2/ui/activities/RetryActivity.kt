/*
 * Shows a retry button that restarts the app from SplashActivity with the clearing flags set. It
 * then resets the stored app-updated flag through PersistentManager and closes itself, so the
 * splash screen starts with that flag set to false.
 */
package core2.maz.com.core2.ui.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import core2.maz.com.core2.R
import core2.maz.com.core2.managers.PersistentManager

class RetryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_retry)
        Log.e("RetryActivity", "onCreate: ")
        findViewById<Button>(R.id.retryButton).setOnClickListener {
            // Close this activity and relaunch the app
            val intent = Intent(this, SplashActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            }
            startActivity(intent)
            PersistentManager.setIsAppUpdated(false)
            finish()

        }
    }
}
