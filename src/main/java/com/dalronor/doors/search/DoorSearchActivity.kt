/*
 * A door search screen: the activity collects the view model's search state and passes text,
 * history and results down to stateless composables. User actions go back up as view model method
 * references. SearchBarUI picks one body from the current text and result count: the history list,
 * a "no results" message, or a header with the results list. When the view model emits an openDoor
 * event, the chosen IotUnit is returned to the caller as the activity result and the screen
 * closes. Only the list scroll state and the focus requester live inside the composables.
 */
package com.dalronor.doors.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.IconToggleButton
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalronor.core.indicesOf
import com.dalronor.doors.R
import com.dalronor.smartspaces.sdk.model.IotUnit
import com.google.accompanist.appcompattheme.AppCompatTheme
import kotlin.reflect.KFunction1
import kotlinx.coroutines.delay
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Hosts the search screen and hands the picked unit back to whoever started it for a result.
 */
class DoorSearchActivity : ComponentActivity() {

    /**
     * The view model comes from the Koin viewModel delegate, so it is resolved on first access and
     * scoped to this activity.
     */
    private val viewModel by viewModel<DoorSearchViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AppCompatTheme {
                // Starting from Empty gives the first frame a state before the flow emits; each
                // later emission recomposes the tree.
                val observed = viewModel.doorSearchState.collectAsState(initial = DoorSearchViewModel.DoorSearchState.Empty).value
                // The trailing lambda is the results slot, which SearchBarUI invokes only when the
                // text is non-empty and the result count is above zero.
                SearchBarUI(searchText = observed.searchText,
                            searchHistory = observed.searchHistory,
                            onHistoryItemClicked = viewModel::onHistoryItemClicked,
                            onSearchTextChanged = { newText -> viewModel.onSearchTextChanged(newText) },
                            onSearchDoneClicked = viewModel::onSearchDoneClicked,
                            onClearClicked = viewModel::onClearClicked,
                            onNavigateBack = { finish() },
                            numOfResults = observed.searchResults.size) {
                    // Only the raw string is needed here, to highlight matches inside each result
                    // name.
                    SearchResults(searchText = observed.searchText.text,
                                  searchResults = observed.searchResults,
                                  onItemClick = viewModel::onItemClicked,
                                  onFavoriteToggled = viewModel::toggleFavorite)

                }
            }
        }

        // The observer is bound to the activity's lifecycle; the result is built inside consume,
        // so it is set only when the event hands over a unit.
        viewModel.openDoor.observe(this) { doorEvent ->
            doorEvent.consume { iotUnit ->
                val resultIntent = Intent()
                // The caller must read the same "iot_unit" key; the putExtra overload that accepts
                // it implies IotUnit is Parcelable or Serializable.
                resultIntent.putExtra("iot_unit", iotUnit)
                // The result is set before finish so that it is delivered when the activity
                // closes.
                setResult(Activity.RESULT_OK, resultIntent)
                finish()
            }
        }
    }
}

/**
 * Draws the results as a lazy list and hides the soft keyboard while the user scrolls it.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun SearchResults(
    searchText: String = "",
    searchResults: List<SearchViewItem>,
    onItemClick: KFunction1<IotUnit, Unit>,
    onFavoriteToggled: (searchItem: SearchViewItem) -> Unit = {}
) {
    val listState = rememberLazyListState()
    val keyboardController = LocalSoftwareKeyboardController.current

    // This runs during composition; isScrollInProgress is observable state, so starting a scroll
    // triggers a recomposition that reaches hide().
    if (listState.isScrollInProgress) keyboardController?.hide()

    LazyColumn(
        modifier = Modifier
            .fillMaxSize(),
        state = listState
    ) {
        // No key is given, so list slots are matched by position when the results change.
        items(searchResults) { searchViewItem ->
            SearchResultEntry(
                searchText = searchText,
                searchViewItem = searchViewItem,
                onItemClick = onItemClick,
                onFavoriteToggled = onFavoriteToggled
            )
        }
    }
}

@Composable
fun NoSearchResults(searchText: String) {
    Column(
        modifier = Modifier.padding(24.dp).fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The no-results string gets the current query as its format argument.
        Text(text = stringResource(id = R.string.search_no_results, searchText))
    }
}

@Composable
fun SearchResultEntry(
    searchText: String = "",
    searchViewItem: SearchViewItem,
    onItemClick: (hwUniqueAndroidId: IotUnit) -> Unit,
    onFavoriteToggled: (item: SearchViewItem) -> Unit = {}
) {
    // Units that are not nearby still show, but their row ignores taps; the favorite toggle stays
    // active either way.
    Row(
        modifier = Modifier
            .padding(start = 32.dp, top = 20.dp, end = 32.dp, bottom = 0.dp)
            .fillMaxWidth()
            .clickable(enabled = searchViewItem.isNearby) { onItemClick(searchViewItem.iotUnit) },
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(
                id = when (searchViewItem.hardwareType) {
                    // As an expression this when must be exhaustive, so a new hardware type needs
                    // icons here before the code compiles; each type has a greyed variant for
                    // units that are out of range.
                    IotUnit.HardwareType.SB_GATEWAY -> if (searchViewItem.isNearby) R.drawable.gateway else R.drawable.gateway_disabled
                    IotUnit.HardwareType.BLUE_ID -> if (searchViewItem.isNearby) R.drawable.cylinder else R.drawable.cylinder_disabled
                }
            ),
            modifier = Modifier.size(40.dp),
            contentDescription = stringResource(
                R.string.content_description_hardware_type,
                searchViewItem.hardwareType
            )
        )
        Text(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 16.dp, vertical = 8.dp),
            text = getHighlightedSearchResult(searchViewItem.name, searchText),
            fontSize = 22.sp,
            color = if (searchViewItem.isNearby) {
                // Nearby units use the tertiary color and distant ones the secondary color, so
                // text color and the clickable state agree.
                Color(colorResource(id = R.color.tertiary).value)
            } else {
                Color(colorResource(id = R.color.secondary).value)
            }
        )
        // The new checked value is ignored; the whole item goes to the callback, and the view
        // model decides the new favorite state.
        IconToggleButton(
            checked = searchViewItem.isFavorite,
            modifier = Modifier.wrapContentSize(Alignment.CenterEnd),
            onCheckedChange = { onFavoriteToggled(searchViewItem) },
            content = {
                val iconResId = if (searchViewItem.isFavorite) {
                    R.drawable.ic_favorite_nonempty
                } else {
                    R.drawable.ic_favorite_empty
                }
                Icon(
                    modifier = Modifier.size(32.dp),
                    painter = painterResource(id = iconResId),
                    contentDescription = if (searchViewItem.isFavorite) {
                        stringResource(
                            id = R.string.content_description_remove_unit_from_favorites,
                            searchViewItem.name
                        )
                    } else {
                        stringResource(
                            id = R.string.content_description_add_unit_to_favorites,
                            searchViewItem.name
                        )
                    }
                )
            }
        )
    }
}

/**
 * Builds the name with every match of the query colored primary; it must be composable because
 * colorResource reads the composition.
 */
@Composable
private fun getHighlightedSearchResult(text: String, searchText: String): AnnotatedString =
    buildAnnotatedString {
        append(text)

        // Each index from indicesOf starts a span as long as the query: if it yields 5 for "door"
        // in "Main door", characters 5 until 9 are colored.
        text.indicesOf(searchText).forEach {
            addStyle(
                style = SpanStyle(
                    color = colorResource(id = R.color.primary)
                ),
                start = it,
                end = it + searchText.length
            )
        }
    }

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun SearchHistory(
    searchHistory: List<String>,
    keyboardController: SoftwareKeyboardController?,
    onHistoryItemClicked: (searchText: String) -> Unit
) {
    // With no history, nothing is drawn at all, not even the header.
    if (searchHistory.isEmpty()) return
    Header(headerText = stringResource(id = R.string.search_history_label))
    LazyColumn(modifier = Modifier.fillMaxSize(), content = {
        items(searchHistory) { SearchHistoryEntry(it, keyboardController, onHistoryItemClicked) }
    })
}

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun SearchHistoryEntry(
    searchText: String,
    keyboardController: SoftwareKeyboardController?,
    onHistoryItemClicked: (searchText: String) -> Unit
) {
    Row(
        modifier = Modifier
            .padding(start = 32.dp, top = 20.dp, end = 32.dp, bottom = 0.dp)
            .fillMaxWidth()
            .clickable {
                // The callback runs first, then the keyboard is hidden, because the chosen history
                // text replaces the query.
                onHistoryItemClicked(searchText)
                keyboardController?.hide()
            },
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painter = painterResource(id = R.drawable.ic_search),
            contentDescription = stringResource(id = R.string.content_description_search_history_icon)
        )
        Text(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 16.dp, vertical = 8.dp),
            text = searchText,
            fontSize = 22.sp,
            color = colorResource(id = R.color.primary)
        )
    }
}

/**
 * A top app bar with an empty title; the back arrow is its navigation icon, and the text field
 * takes the actions slot.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun SearchBar(
    searchText: TextFieldValue,
    keyboardController: SoftwareKeyboardController?,
    onSearchTextChanged: (TextFieldValue) -> Unit = {},
    onSearchDoneClicked: (String) -> Unit,
    onClearClick: () -> Unit = {},
    onNavigateBack: () -> Unit = {}
) {
    TopAppBar(
        title = {},
        navigationIcon = {
            IconButton(onClick = { onNavigateBack() }) {
                Icon(Icons.Default.ArrowBack, contentDescription = null)
            }
        },
        actions = {
            SearchTextField(
                searchText,
                onSearchTextChanged,
                onClearClick,
                onSearchDoneClicked,
                keyboardController
            )
        },
        backgroundColor = colorResource(id = R.color.background)
    )
}

@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun SearchTextField(
    searchText: TextFieldValue,
    onSearchTextChanged: (TextFieldValue) -> Unit,
    onClearClick: () -> Unit,
    onSearchDoneClicked: (String) -> Unit,
    keyboardController: SoftwareKeyboardController?
) {
    // remember keeps one requester across recompositions; as the LaunchedEffect key, it makes the
    // focus effect run only once.
    val focusRequester = remember { FocusRequester() }

    // The field is fully hoisted: it shows only the value the view model sends back through
    // searchText, so edits appear only after the callback updates the state.
    TextField(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 2.dp)
            .focusRequester(focusRequester),
        value = searchText,
        onValueChange = { onSearchTextChanged(it) },
        placeholder = {},
        trailingIcon = {
            AnimatedVisibility(
                visible = searchText.text.isNotEmpty(),
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                IconButton(onClick = { onClearClick() }) {
                    Icon(Icons.Default.Clear, contentDescription = null)
                }
            }
        },
        keyboardOptions = KeyboardOptions.Default.copy(imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(
            onDone = {
                onSearchDoneClicked(searchText.text)
                keyboardController?.hide()
            }
        ),
        singleLine = true,
        maxLines = 1,
        colors = TextFieldDefaults.textFieldColors(
            textColor = Color.Black,
            backgroundColor = Color.Transparent,
            cursorColor = LocalContentColor.current.copy(alpha = LocalContentAlpha.current),
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent
        )
    )

    // Focus the field, then give it a moment before showing the keyboard
    LaunchedEffect(focusRequester) {
        // This works because the effect runs after composition is applied, when the requester is
        // already attached through the modifier above.
        focusRequester.requestFocus()
        delay(100)
        keyboardController?.show()
    }
}

/**
 * Lays out the search bar above one body chosen from the query and the result count.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun SearchBarUI(
    searchText: TextFieldValue,
    searchHistory: List<String>,
    onHistoryItemClicked: (search: String) -> Unit,
    onSearchTextChanged: (TextFieldValue) -> Unit,
    onSearchDoneClicked: (searchText: String) -> Unit,
    onClearClicked: () -> Unit = {},
    onNavigateBack: () -> Unit = {},
    numOfResults: Int,
    results: @Composable () -> Unit = {}
) {
    val keyboardController = LocalSoftwareKeyboardController.current
    Box(
        contentAlignment = Alignment.TopStart
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            SearchBar(
                searchText,
                keyboardController,
                onSearchTextChanged,
                onSearchDoneClicked,
                onClearClicked,
                onNavigateBack
            )

            // Branch order matters: an empty query always shows history, whatever the count. For
            // example, query "ab" with 0 results shows the no-results text, and with 3 results
            // shows the header and the results slot.
            when {
                searchText.text.isEmpty() -> SearchHistory(searchHistory, keyboardController, onHistoryItemClicked)
                (numOfResults <= 0) -> {
                    if (searchText.text.isNotEmpty()) {
                        NoSearchResults(searchText = searchText.text)
                    }
                }
                else -> {
                    Header(
                        headerText = pluralResource(
                            R.plurals.search_results_label,
                            numOfResults,
                            numOfResults
                        )
                    )
                    results()
                }
            }
        }
    }
}

/**
 * A small primary-colored label followed by a faint divider line that fills the rest of the row.
 */
@Composable
fun Header(headerText: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = headerText,
            modifier = Modifier
                .padding(12.dp),
            color = colorResource(id = R.color.primary),
            fontSize = 12.sp
        )
        // At 0.2 alpha the interaction-colored line stays subtle.
        Divider(
            modifier = Modifier
                .alpha(0.2f)
                .padding(12.dp)
                .fillMaxWidth()
                .height(1.dp),
            color = colorResource(id = R.color.interaction)
        )
    }
}

/**
 * A composable wrapper for getQuantityString: quantity picks the plural form and formatArgs fill
 * its placeholders, with none by default.
 */
@Composable
private fun pluralResource(id: Int, quantity: Int, vararg formatArgs: Any = emptyArray()): String {
    return LocalContext.current.resources.getQuantityString(id, quantity, *formatArgs)
}
