/*
 * Binds a possibly null list of download actions into a RecyclerView, one inflated row per action,
 * in the given typeface with white or black text by theme. The owner supplies the click callback,
 * which gets the row's adapter position at tap time, so the owner maps that index back into its
 * own actions list.
 */
package core2.maz.com.core2.ui.themes.downloads

import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import core2.maz.com.core2.R
import core2.maz.com.core2.data.api.responsemodel.DownloadActionItemModel

/** The download actions sheet's rows: each action's title; a tap reports the row's position. */
class DownloadActionsAdapter(
    private val actions: ArrayList<DownloadActionItemModel>?,
    private val typeface: Typeface?,
    private val isDarkTheme: Boolean,
    private val onClick: (Int) -> Unit
) : RecyclerView.Adapter<DownloadActionsAdapter.ActionViewHolder>() {

    class ActionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvAction: TextView = itemView.findViewById(R.id.tvAction)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ActionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_download_action, parent, false))

    /**
     * A null list counts as zero rows, which is why binding reads it only with safe calls.
     */
    override fun getItemCount() = actions?.size ?: 0

    override fun onBindViewHolder(holder: ActionViewHolder, position: Int) {
        holder.tvAction.text = actions?.get(position)?.title
        holder.tvAction.typeface = typeface
        holder.tvAction.setTextColor(if (isDarkTheme) Color.WHITE else Color.BLACK)
        // The position is read when the tap happens, not at bind time, so a row that moved since
        // binding reports its current index; during a layout change it can be
        // RecyclerView.NO_POSITION (-1).
        holder.itemView.setOnClickListener { onClick(holder.adapterPosition) }
    }
}
