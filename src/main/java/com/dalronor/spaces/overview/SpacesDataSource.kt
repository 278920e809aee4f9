package com.dalronor.spaces.overview

import com.dalronor.apollo.spaces.SpacesQuery
import com.dalronor.response.Result
import com.dalronor.smartspaces.sdk.GraphQl
import com.dalronor.spaces.BuildConfig

/**
 * The user's spaces: the accessible units that have IoT devices (GraphQL Spaces), only the one of
 * BuildConfig.TEST_SPACE_FILTER_BY_ID when that is set.
 */
class SpacesDataSource(private val graphQl: GraphQl) {
    suspend fun getSpaces(): Result<List<SpaceItem>> =
        graphQl.query(SpacesQuery()).mapData { data ->
            data.viewer?.accessibleUnits?.nodes.orEmpty().filterNotNull()
                .filter { !it.iotDevices.nodes.isNullOrEmpty() }
                .filter { BuildConfig.TEST_SPACE_FILTER_BY_ID == null || it.id == BuildConfig.TEST_SPACE_FILTER_BY_ID }
                .mapIndexed { index, unit -> SpaceItem(index.toLong(), unit.name ?: unit.id, unit.id) }
        }
}
