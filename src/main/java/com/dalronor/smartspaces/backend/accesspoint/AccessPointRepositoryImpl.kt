/*
 * Fetches access points and Tapkey credentials over GraphQL and turns the generated query types
 * into domain objects for the AccessPointRepository contract. Both public methods switch to
 * Dispatchers.background and run one query through graphQlDataSource. They map a Success result
 * and return an Error result unchanged. In getAccessPoints, unit permissions are first mapped into
 * a lookup by id, and each access point then takes its permissions from that lookup through its
 * permissionsIds, so the lookup must be built before the points are mapped.
 */
package com.dalronor.smartspaces.backend.accesspoint

import org.threeten.bp.DayOfWeek

import com.dalronor.response.Result
import com.dalronor.smartspaces.apollo.accesspoint.GetAccessPointsQuery
import com.dalronor.smartspaces.apollo.accesspoint.GetAccessPointsTapkeyCredentialsQuery
import com.dalronor.smartspaces.backend.transport.graphql.GraphQlDataSource
import com.dalronor.smartspaces.domain.Encrypted
import com.dalronor.smartspaces.domain.accesspoint.AccessPoint
import com.dalronor.smartspaces.domain.accesspoint.internal.AccessPointRepository
import com.dalronor.smartspaces.domain.accesspoint.internal.InternalAccessPoint
import com.dalronor.smartspaces.domain.accesspoint.internal.permission.AccessPermission
import com.dalronor.smartspaces.domain.accesspoint.internal.permission.PermissionRule
import com.dalronor.util.couroutine.BackgroundDispatcher.background

import java.util.EnumMap

import kotlin.reflect.KClass

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds no state besides the data source, so each call issues a fresh query.
 */
class AccessPointRepositoryImpl(
    private val graphQlDataSource: GraphQlDataSource,
) : AccessPointRepository {

    /**
     * Returns null for a null node; otherwise builds one inclusive minute range per weekday, so a
     * start of 480 and an end of 1020 gives 480..1020, and a start above the end yields an empty
     * range.
     */
    private fun mapUnitPermission(unitPermission: GetAccessPointsQuery.Node1?) =
        unitPermission?.let { node ->
            val permissionsMap = EnumMap<DayOfWeek, IntRange>(DayOfWeek::class.java)
            permissionsMap[DayOfWeek.MONDAY] = IntRange(node.mondaysStartTimeInMinutes, node.mondaysEndTimeInMinutes)
            permissionsMap[DayOfWeek.TUESDAY] = IntRange(node.tuesdaysStartTimeInMinutes, node.tuesdaysEndTimeInMinutes)
            permissionsMap[DayOfWeek.WEDNESDAY] = IntRange(node.wednesdaysStartTimeInMinutes, node.wednesdaysEndTimeInMinutes)
            permissionsMap[DayOfWeek.THURSDAY] = IntRange(node.thursdaysStartTimeInMinutes, node.thursdaysEndTimeInMinutes)
            permissionsMap[DayOfWeek.FRIDAY] = IntRange(node.fridaysStartTimeInMinutes, node.fridaysEndTimeInMinutes)
            permissionsMap[DayOfWeek.SATURDAY] = IntRange(node.saturdaysStartTimeInMinutes, node.saturdaysEndTimeInMinutes)
            permissionsMap[DayOfWeek.SUNDAY] = IntRange(node.sundaysStartTimeInMinutes, node.sundaysEndTimeInMinutes)
            AccessPermission(
                id = node.id,
                permissionRule = PermissionRule.of(node.rule),
                permissionsMap,
            )
        }

    /**
     * Only the Tapkey variant is handled, so the map is empty when the exploration node is not
     * Tapkey; keying by KClass allows at most one entry per variant.
     */
    private fun GetAccessPointsQuery.NearByExploration.toNearbyExplorationMap(): Map<KClass<out InternalAccessPoint.NearbyExploration>, InternalAccessPoint.NearbyExploration> {
        val nearbyExploration = mutableMapOf<KClass<out InternalAccessPoint.NearbyExploration>, InternalAccessPoint.NearbyExploration>()
        asTapkey?.let {
            nearbyExploration[InternalAccessPoint.NearbyExploration.Tapkey::class] = InternalAccessPoint.NearbyExploration.Tapkey.from(it.physicalLockIdBase64)
        }
        return nearbyExploration
    }

    override suspend fun getAccessPoints(): Result<List<InternalAccessPoint>> =
        withContext(Dispatchers.background) {
            when (val result = graphQlDataSource.query(GetAccessPointsQuery())) {
                is Result.Success -> {
                    val onSuccess = result.data
                    // Null nodes are dropped, and if two permissions share an id, associateBy
                    // keeps the last one; a missing permissions list gives an empty lookup.
                    val unitPermissions = onSuccess.unitPermissions?.nodes?.mapNotNull {
                        mapUnitPermission(it)
                    }?.associateBy { it.id } ?: emptyMap()

                    // A missing viewer or access point list yields an empty successful list rather
                    // than an error; permission ids with no entry in the lookup are skipped, and
                    // toSet removes repeated permissions.
                    val accessPoints = (onSuccess.viewer?.accessPoints?.nodes?.filterNotNull() ?: emptyList()).map {
                        InternalAccessPoint(
                            id = it.id,
                            name = it.displayName ?: "no name",
                            iconType = AccessPoint.IconType.from(it.iconType),
                            nearbyExplorationMap = it.nearByExploration.toNearbyExplorationMap(),
                            timezone = it.timezone?.value,
                            accessPermissions = it.permissionsIds.mapNotNull { id ->
                                unitPermissions[id]
                            }.toSet()
                        )
                    }
                    Result.Success(accessPoints)
                }
                is Result.Error -> result
            }
        }

    override suspend fun getTapkeyCredentials(): Result<InternalAccessPoint.Credentials.Tapkey> =
        withContext(Dispatchers.background) {
            when (val result = graphQlDataSource.query(GetAccessPointsTapkeyCredentialsQuery())) {
                is Result.Success -> {
                    // A null anywhere along the chain from viewer to credentials makes tapkeyToken
                    // null, which leads to an error instead of a partial credential.
                    val tapkeyToken = result.data.viewer?.accessPointDomain?.config?.tapkey?.credentials

                    if (tapkeyToken == null) {
                        Result.Error("")
                    } else {
                        // Each of the three encrypted fields is wrapped in Encrypted, and no
                        // decryption happens in this method.
                        Result.Success(
                            InternalAccessPoint.Credentials.Tapkey(
                                accessToken = Encrypted(tapkeyToken.encryptedAccessToken),
                                iv = Encrypted(tapkeyToken.encryptedCipherIv),
                                key = Encrypted(tapkeyToken.encryptedCipherKey),
                            )
                        )
                    }
                }
                is Result.Error -> result
            }
        }
}
