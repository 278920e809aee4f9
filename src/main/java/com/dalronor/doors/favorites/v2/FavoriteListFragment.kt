/*
 * Hosts the favorites screen in Compose inside a Fragment. The fragment collects the view model's
 * list of view items and passes it to FavoriteList. FavoriteList splits the items into a favorites
 * section and an others section, each under a Header, and renders each item with FavoriteItem. Row
 * clicks and favorite toggles go back to the view model as method references. The view model
 * answers through navigation and error LiveData, which the fragment observes to navigate or to
 * show a short message.
 */
package com.dalronor.doors.favorites.v2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconToggleButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.dalronor.core.message.MessagePresenter
import com.dalronor.doors.R
import com.dalronor.smartspaces.domain.accesspoint.AccessPoint
import com.google.accompanist.appcompattheme.AppCompatTheme
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class FavoriteListFragment : Fragment() {

    /**
     * Koin scopes this to the fragment and resolves it on first access, which happens inside
     * setContent.
     */
    private val viewModel by viewModel<FavoriteListViewModel>()
    private val messagePresenter: MessagePresenter by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // collectAsState starts from an empty list, so the first frame shows the "no doors" text
        // until the flow emits. Each later emission recomposes FavoriteList.
        return ComposeView(requireContext()).apply {
            setContent {
                AppCompatTheme {
                    FavoriteList(
                        favoriteViewItemList = viewModel.favoriteViewsFlow.collectAsState(listOf()).value,
                        onItemClicked = viewModel::onAccessPointClicked,
                        onFavoriteChanged = viewModel::toggleFavorite,
                    )
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The observers use viewLifecycleOwner, so they stop when the view is destroyed. LiveData
        // replays its last value to a new observer, and events arrive wrapped and are opened
        // through consume.
        viewModel.navigation.observe(viewLifecycleOwner) { event ->
            event.consume { findNavController().navigate(it) }
        }

        viewModel.error.observe(viewLifecycleOwner) { event ->
            event.consume {
                // The when covers the sealed Error type with no else branch, so adding a new Error
                // subtype fails to compile until it gets a label here.
                @StringRes
                val labelRes = when (it) {
                    FavoriteListViewModel.Error.AccessPointNotNearby -> R.string.error_door_not_nearby
                    FavoriteListViewModel.Error.AccessPointNotAvailable -> R.string.label_locker_error
                }
                // The root view is passed to the presenter as the view the message attaches to.
                messagePresenter.show(labelRes, view.rootView, MessagePresenter.Duration.Short)
            }
        }
    }
}

/**
 * Draws one row with a hardware icon, the unit name and a favorite toggle. The row is clickable
 * only while isNearby is true, so a distant unit's row sends no click. testTag uses the item id so
 * tests can find the row.
 */
@Composable
fun FavoriteItem(
    favoriteViewItem: FavoriteViewItem,
    onClickItem: (FavoriteViewItem) -> Unit,
    onFavoriteChanged: (FavoriteViewItem) -> Unit
) {
    Row(
        modifier = Modifier
            .padding(start = 32.dp, top = 20.dp, end = 32.dp, bottom = 0.dp)
            .fillMaxWidth()
            .clickable(
                enabled = favoriteViewItem.isNearby,
                onClick = {
                    onClickItem(favoriteViewItem)
                }
            )
            .testTag(favoriteViewItem.id),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Unknown uses the cylinder artwork. isNearby picks between the normal image and the
        // disabled image.
        val iconId = when (favoriteViewItem.iconType) {
            AccessPoint.IconType.AccessHub ->
                if (favoriteViewItem.isNearby) R.drawable.gateway else R.drawable.gateway_disabled
            AccessPoint.IconType.Cylinder, AccessPoint.IconType.Unknown ->
                if (favoriteViewItem.isNearby) R.drawable.cylinder else R.drawable.cylinder_disabled
        }
        Image(
            painter = painterResource(id = iconId),
            contentDescription = stringResource(id = R.string.content_description_hardware_type, favoriteViewItem.iconType),
            modifier = Modifier
                .size(40.dp)
        )

        // Title
        val textColorId =
            if (favoriteViewItem.isNearby) R.color.tertiary
            else R.color.secondary
        // Nearby units get the tertiary color and others get the secondary color, matching the
        // disabled icon variants.
        val textColor = colorResource(id = textColorId)
        Text(
            text = favoriteViewItem.name,
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 16.dp, vertical = 8.dp),
            fontSize = 22.sp,
            color = textColor
        )

        // The toggle does not depend on isNearby, so a unit that is out of range can still be
        // favorited. The new checked value is ignored and the whole item is passed on, so the view
        // model decides the new state.
        IconToggleButton(
            checked = favoriteViewItem.isFavorite,
            onCheckedChange = { onFavoriteChanged(favoriteViewItem) },
            modifier = Modifier
                .wrapContentWidth(align = Alignment.End)
                .testTag("favorite-toggle-${favoriteViewItem.id}")
        ) {
            val iconId =
                if (favoriteViewItem.isFavorite) R.drawable.ic_favorite_nonempty
                else R.drawable.ic_favorite_empty

            // The description names the action a tap would perform: remove when the item is
            // already a favorite, add otherwise.
            val contentDescription = if (favoriteViewItem.isFavorite) {
                stringResource(id = R.string.content_description_remove_unit_from_favorites, favoriteViewItem.name)
            } else {
                stringResource(id = R.string.content_description_add_unit_to_favorites, favoriteViewItem.name)
            }
            Icon(
                painter = painterResource(id = iconId),
                contentDescription = contentDescription,
                modifier = Modifier
                    .size(32.dp)
            )
        }
    }
}

@Composable
fun FavoriteList(
    favoriteViewItemList: List<FavoriteViewItem>,
    onItemClicked: (FavoriteViewItem) -> Unit,
    onFavoriteChanged: (FavoriteViewItem) -> Unit
) {
    // An empty list shows only this message. That includes the moment before the view model's flow
    // first emits.
    if (favoriteViewItemList.isEmpty()) {
        Text(
            modifier = Modifier
                .padding(start = 32.dp, top = 64.dp, end = 32.dp, bottom = 32.dp)
                .fillMaxWidth(),
            text = stringResource(id = R.string.no_doors),
            fontSize = 22.sp,
            textAlign = TextAlign.Center,
            color = colorResource(id = R.color.tertiary)
        )
    } else {
        // Grouping keeps the input order inside each group. For example, [A fav, B not, C fav]
        // gives true→[A, C] and false→[B]. A key is missing when its group is empty, hence the
        // emptyList fallbacks below.
        val favoritesList =
            favoriteViewItemList
                .groupBy { it.isFavorite }

        val allFavoriteDoors = favoritesList[true] ?: emptyList()
        val allNonFavoriteDoors = favoritesList[false] ?: emptyList()
        LazyColumn(
            modifier = Modifier
                .testTag("list")
        ) {
            // The favorites header appears only when at least one favorite exists. The others
            // header appears only when both groups are non-empty. So a list with no favorites
            // shows its items with no headers at all.
            if (allFavoriteDoors.isNotEmpty()) {
                item {
                    Header(text = stringResource(R.string.section_label_favorites))
                }

                // No key is given, so items are identified by position. Toggling a favorite moves
                // a row between sections and shifts the positions of the rows after it.
                items(allFavoriteDoors) { favoriteViewItem ->
                    FavoriteItem(favoriteViewItem, onItemClicked, onFavoriteChanged)
                }

                if (allNonFavoriteDoors.isNotEmpty()) item {
                    Header(text = stringResource(R.string.section_label_others))
                }
            }

            if (allNonFavoriteDoors.isNotEmpty()) {
                items(allNonFavoriteDoors) { favoriteViewItem ->
                    FavoriteItem(favoriteViewItem, onItemClicked, onFavoriteChanged)
                }
            }

        }
    }
}

/**
 * Places a small label on the left and lets a faint divider fill the rest of the row.
 */
@Composable
fun Header(text: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            modifier = Modifier
                .padding(12.dp),
            text = text,
            fontSize = 12.sp,
            color = colorResource(id = R.color.primary)
        )
        // The divider's fillMaxWidth takes only the width left after the label. The divider is
        // drawn at 20% opacity.
        Divider(
            color = colorResource(id = R.color.interaction),
            modifier = Modifier
                .alpha(0.2f)
                .padding(12.dp)
                .fillMaxWidth()
                .height(1.dp)
        )
    }
}
