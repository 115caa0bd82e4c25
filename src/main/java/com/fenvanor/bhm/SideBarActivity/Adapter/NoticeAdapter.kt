/*
 * Shows a fixed list of NoticeModel items in a RecyclerView, with one notice_layout row per item
 * and an item count equal to the list size. Rows are inflated once and then recycled. Each bind
 * copies the title, the content and a combined date into views that the ViewHolder looked up once.
 */
package com.fenvanor.bhm.SideBarActivity.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenvanor.bhm.R
import com.fenvanor.bhm.SideBarActivity.Model.NoticeModel

class NoticeAdapter(private val noticelist: List<NoticeModel>) : RecyclerView.Adapter<NoticeAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.notice_layout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val noticeModel=noticelist.get(position)
        holder.title.text=noticeModel.title
        holder.content.text=noticeModel.content
        // Date and time are joined by a single space into one TextView, with no formatting applied
        // to either part.
        holder.date.text=noticeModel.notice_date+" "+noticeModel.notice_time
    }

    override fun getItemCount(): Int {
        return noticelist.size
    }

    class ViewHolder(ItemView: View) : RecyclerView.ViewHolder(ItemView) {
        val title: TextView
        val content: TextView
        val date:TextView

        init {
            title = itemView.findViewById(R.id.notice_title)
            content = itemView.findViewById(R.id.notice_content)
            date = itemView.findViewById(R.id.notice_date)
        }
    }
}
