package com.dalronor.doors.search

import com.dalronor.util.provider.SharedPreferenceProvider
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONArray
import kotlin.math.max

private const val SEARCH_HISTORY = "search_history"
private const val SEARCH_LIST = "search_list"
private const val SEARCH_ORDER = "search_order"

class SearchHistoryHelper(sharedPreferenceProvider: SharedPreferenceProvider) {

    private val sharedPreferences =
        sharedPreferenceProvider.sharedPreferencesCompat(SEARCH_HISTORY, false)

    /**
     * Read from the JSON array under SEARCH_ORDER, newest first, as a stored string set keeps no order;
     * a history saved before it is read from the set under SEARCH_LIST. Copied into a new set so the
     * set handed out by SharedPreferences is never modified.
     */
    private var _searchHistory: MutableSet<String> = LinkedHashSet(
        sharedPreferences.getString(SEARCH_ORDER, null)?.let { JSONArray(it).run { List(length()) { i -> getString(i) } } }
            ?: sharedPreferences.getStringSet(SEARCH_LIST, HashSet()))

    val searchHistory = MutableStateFlow(_searchHistory.toList().reversed())

    private fun updateSearchHistoryList(set: Set<String>) {
        with(sharedPreferences.edit()) {
            putString(SEARCH_ORDER, JSONArray(set.reversed()).toString())
            apply()
        }
    }

    /**
     * Empty terms are ignored. A repeated term is moved to the end, so entries stay unique and the
     * newest is last.
     */
    fun addSearchText(searchTerm: String) {
        if (searchTerm.isEmpty())
            return
        val newList = arrayListOf<String>().apply {
            val oldSet = searchHistory.value
            addAll(oldSet)
            remove(searchTerm)
            add(searchTerm)
        }.toList()
        // Keep only the five most recent entries
        val finalList = newList.subList(fromIndex = max(newList.size - 5, 0), newList.size)
        updateSearchHistoryList(finalList.toSet())
        searchHistory.value = finalList
    }
}
