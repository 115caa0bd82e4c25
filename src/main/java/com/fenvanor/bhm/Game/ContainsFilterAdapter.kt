/*
 * Supplies an ArrayAdapter whose filter keeps every item containing the typed text anywhere, not
 * only as a prefix. The filter replaces filteredList, and getCount and getItem read from it, so
 * positions always refer to the current filtered view.
 */
package com.fenvanor.bhm.Game

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.Filter

class ContainsFilterAdapter(
    context: Context,
    layout: Int,
    private val items: List<String>
) : ArrayAdapter<String>(context, layout, items) {

    /**
     * Starts as the full list, so an adapter that was never filtered shows every item.
     */
    private var filteredList = items

    override fun getCount(): Int = filteredList.size

    override fun getItem(position: Int): String? = filteredList[position]

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // A null constraint counts as empty and restores the full list; matching is
            // case-sensitive, so "ab" does not match "AB".
            val query = constraint?.toString() ?: ""
            val filtered = if (query.isEmpty()) {
                items
            } else {
                items.filter { it.contains(query) }
            }
            val results = FilterResults()
            results.values = filtered
            results.count = filtered.size
            return results
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            filteredList = results!!.values as List<String>
            notifyDataSetChanged()
        }
    }
}
