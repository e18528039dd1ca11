/*
 * Shows the languages listed in the stored signature info in a list under a toolbar with a back
 * arrow. onCreate inflates the view binding and then calls setUI, which styles the toolbar and
 * fills the RecyclerView with a SelectLanguageAdapter built from the language_names and languages
 * lists.
 */
package core2.maz.com.core2.ui.activities

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import core2.maz.com.core2.R
import core2.maz.com.core2.databinding.ActivityLanguageBinding
import core2.maz.com.core2.managers.PersistentManager
import core2.maz.com.core2.ui.themes.recycler.adapters.SelectLanguageAdapter
import core2.maz.com.core2.utills.AppUtils
import core2.maz.com.core2.utills.ColorUtils
import core2.maz.com.core2.utills.customviews.EdgeViewCenterLayoutManager
import core2.maz.com.core2.utills.showToolbarShadow

class LanguageActivity : AppCompatActivity() {
    private var binding: ActivityLanguageBinding? = null
    private var selectLanguageAdapter: SelectLanguageAdapter ?= null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLanguageBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        setUI()
        showToolbarShadow(binding?.tabBarShadowView)
    }

    private fun setUI() {
        AppUtils.setToolBarAndStatusBarColor(binding?.toolbarContainer, this)
        setSupportActionBar(binding?.toolbarContainer)
        // The action bar's own title is blanked because the visible title is set on toolbarTitle
        // below.
        if (supportActionBar != null) {
            supportActionBar?.setTitle("")
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)
            supportActionBar?.setHomeAsUpIndicator(R.drawable.back)
        }
        binding?.toolbarTitle?.text = this.getString(R.string.kLanguage)
        ColorUtils.setLightThemeColors(
            binding?.toolbarTitle,
            null,
            null,
            null
        )

        binding?.rvLanguages?.setLayoutManager(EdgeViewCenterLayoutManager(this))
        // Missing lists in the signature info become empty lists, so the adapter gets no rows
        // rather than null.
        selectLanguageAdapter = SelectLanguageAdapter(this, PersistentManager.getSignatureInfo().language_names ?: listOf(),PersistentManager.getSignatureInfo().languages ?: listOf())
        // With no item animator, rows redraw without the default change animation when the adapter
        // updates them.
        binding?.rvLanguages?.setItemAnimator(null)
        binding?.rvLanguages?.setAdapter(selectLanguageAdapter)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home arrow finishes the activity, and the event still goes on to the superclass,
            // whose result is returned.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
