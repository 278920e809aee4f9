/*
 * Overview entry pairing a numeric id with a name and string spaceId.
 */
package com.dalronor.spaces.overview

data class SpaceItem(
    override val id: Long,
    val name: String,
    val spaceId: String
) : Space()
