package com.gallabex.muban.page3

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gallabex.violin.R
import com.gallabex.violin.page3.Music

/**
 * Rows of score titles. The click callback gets the entry and its position in the list shown,
 * which after a search is the position among the matches.
 */
class MusicAdapter(
    private var musicList: List<Music>,
    private val onItemClick: (Music, Int) -> Unit
) : RecyclerView.Adapter<MusicAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.music_title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_music, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val music = musicList[position]
        holder.title.text = music.title
        // The position is read when the row is clicked, not when it was bound, so it follows later
        // inserts and removals. It is RecyclerView.NO_POSITION (-1) for a row already removed.
        holder.itemView.setOnClickListener { onItemClick(music, holder.bindingAdapterPosition) }
    }

    override fun getItemCount() = musicList.size

    fun updateList(list: List<Music>) {
        musicList = list
        // Every row is rebound, because no diff of the old and new list is made.
        notifyDataSetChanged()
    }
}
