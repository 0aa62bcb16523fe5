/*
 * Shows saved history URLs as a RecyclerView list with one text row per entry, and passes the URL
 * of a tapped row to the HistoryUrlListener given to setListener. Rows are built in
 * onCreateViewHolder and filled in onBindViewHolder. clearHistory empties the display by replacing
 * the list and redrawing every row. If no listener has been set, taps do nothing.
 */
package com.facebook.video.downloader.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.video.downloader.R
import com.facebook.video.downloader.model.HistoryBean

class HistoryAdapter(private val context: Context?, var historyList: ArrayList<HistoryBean>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var listener: HistoryUrlListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_history, parent, false)
        return HistoryViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return historyList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The position is taken once at bind time and reused by the click listener
        val p = (holder as HistoryViewHolder).adapterPosition
        holder.urlView.text = historyList[p].url
        holder.urlView.setOnClickListener {
            listener?.onUrlSelected(historyList[p].url)
        }
    }

    class HistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val urlView: TextView = itemView.findViewById(R.id.url)
    }

    fun setListener(listener: HistoryUrlListener) {
        this.listener = listener
    }

    interface HistoryUrlListener {
        fun onUrlSelected(url: String)
    }

    fun clearHistory() {
        // This assigns a new empty list instead of clearing the old one, so the list object passed
        // to the constructor keeps its entries.
        historyList = ArrayList()
        notifyDataSetChanged()
    }
}
