/*
 * Shows the languageNames and languages lists side by side: names as row text, codes for comparing
 * and storing. A row is checked when its code equals the language getAppLanguage derives from the
 * saved signature info. A tap saves that row's code through PersistentManager and redraws every
 * row, so the check moves to the new choice.
 */
package core2.maz.com.core2.ui.themes.recycler.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import core2.maz.com.core2.R
import core2.maz.com.core2.managers.PersistentManager
import core2.maz.com.core2.utills.getAppLanguage

/** One row per language name; the app's language is checked, and a tap makes its code the app's language. */
class SelectLanguageAdapter(
    private val context: Context,
    private val languageNames: List<String>,
    private val languages: List<String>
) : RecyclerView.Adapter<SelectLanguageAdapter.LanguageViewHolder>() {

    class LanguageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvLanguage: CheckedTextView = view.findViewById(R.id.tvLanguage)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        LanguageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_select_language, parent, false))

    /**
     * Taking the shorter size keeps an extra entry in either list from ever being indexed out of
     * range.
     */
    override fun getItemCount() = minOf(languageNames.size, languages.size)

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        holder.tvLanguage.text = languageNames[position]
        // The saved language is read again on every bind. A rebind after setAppLanguage therefore
        // sees the new value.
        holder.tvLanguage.isChecked = languages[position] == getAppLanguage(PersistentManager.getSignatureInfo())
        holder.itemView.setOnClickListener {
            // The position is read at tap time, because the holder may since have been reused or
            // moved. NO_POSITION means it is being removed, and the tap is ignored.
            if (holder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            PersistentManager.setAppLanguage(languages[holder.adapterPosition])
            // A full refresh is needed to uncheck the previously chosen row as well as check the
            // new one.
            notifyDataSetChanged()
        }
    }
}
