package com.dalronor.doors.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import com.google.accompanist.appcompattheme.AppCompatTheme
import org.koin.androidx.viewmodel.ext.android.viewModel

class DoorSearchActivity : ComponentActivity() {

    private val viewModel by viewModel<DoorSearchViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AppCompatTheme {
                // Until the flow first emits, the screen renders the empty state, so the first
                // frame shows no text, history or results.
                val observed = viewModel.doorSearchState.collectAsState(initial = DoorSearchViewModel.DoorSearchState.empty).value
                // Dismissing through finish() sets no result, so the caller receives
                // RESULT_CANCELED.
                SearchBarUI(searchText = observed.searchText,
                            searchHistory = observed.searchHistory,
                            onSearchHistoryItemClicked = viewModel::onHistoryItemClicked,
                            onSearchTextChanged = { newText -> viewModel.onSearchTextChanged(newText) },
                            onSearchDoneClicked = viewModel::onSearchDoneClicked,
                            onClearClicked = viewModel::onClearClicked,
                            dismissSearchBar = { finish() },
                            numberOfResults = observed.searchResults.size) {
                    SearchResults(query = observed.searchText.text,
                                  searchResults = observed.searchResults,
                                  onSearchResultClicked = viewModel::onItemClicked,
                                  onFavoriteClicked = viewModel::toggleFavorite)

                }
            }
        }

        // Tied to this activity's lifecycle, so events are delivered only while it is at least
        // started.
        viewModel.openDoor.observe(this) { doorEvent ->
            doorEvent.consume { iotUnit ->
                val resultIntent = Intent()
                resultIntent.putExtra("iot_unit", iotUnit)
                // The result has to be set before finish(); one set afterwards does not reach the
                // caller.
                setResult(Activity.RESULT_OK, resultIntent)
                finish()
            }
        }
    }
}
