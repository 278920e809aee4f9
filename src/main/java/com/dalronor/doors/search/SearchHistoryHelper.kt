package com.dalronor.doors.search

import com.dalronor.util.provider.SharedPreferenceProvider
import kotlinx.coroutines.flow.MutableStateFlow
import kotlin.math.max

private const val SEARCH_HISTORY = "search_history"
private const val SEARCH_LIST = "search_list"

class SearchHistoryHelper(sharedPreferenceProvider: SharedPreferenceProvider) {

    private val sharedPreferences =
        sharedPreferenceProvider.sharedPreferencesCompat(SEARCH_HISTORY, false)

    /**
     * Copied into a new HashSet so the set handed out by SharedPreferences is never modified.
     */
    private var _searchHistory: MutableSet<String> =
        HashSet(sharedPreferences.getStringSet(SEARCH_LIST, HashSet()))

    val searchHistory = MutableStateFlow(_searchHistory.toList().reversed())

    private fun updateSearchHistoryList(set: Set<String>) {
        with(sharedPreferences.edit()) {
            putStringSet(SEARCH_LIST, HashSet(set))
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
