/*
 * Turns each RecordItem of the shared list into a row of item_record. It reads the list at bind
 * time, so the owner's in-place changes show after a notify.
 */
package com.syrafen.kangbaitest.ksf

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrafen.kangbaitest.R
import com.syrafen.kangbaitest.ksf.db.RecordItem

/**
 * Shows the records of list, which the owner refills in place. With full, each row also shows
 * the company, camera model, sn and picture name.
 */
class ItemAdapter(private val list: List<RecordItem>, private val full: Boolean) :
    RecyclerView.Adapter<ItemAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_item_title)
        val detail: TextView = view.findViewById(R.id.tv_item_detail)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_record, parent, false))

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        val res = holder.itemView.resources
        // Null text fields become empty strings, and status indexes R.array.status. So status 2
        // shows the array's third entry, while a status with no entry, such as -1, shows an empty
        // label.
        holder.title.text = res.getString(
            R.string.item_title, item.number, item.freezerModel ?: "",
            res.getStringArray(R.array.status).getOrElse(item.status) { "" }
        )
        // Visibility is set on every bind because holders are reused between rows.
        holder.detail.visibility = if (full) View.VISIBLE else View.GONE
        holder.detail.text = res.getString(
            R.string.item_detail, item.customerCompany ?: "", item.cameraModel ?: "", item.sn ?: "", item.imgName ?: ""
        )
    }
}
