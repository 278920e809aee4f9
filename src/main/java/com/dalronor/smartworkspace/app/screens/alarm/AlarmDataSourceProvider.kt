/*
 * Picks the alarm data source once, when the provider is constructed, from the build
 * configuration's alarm feature flag. A later flag change does not swap the held instance.
 */
package com.dalronor.smartworkspace.app.screens.alarm

import com.dalronor.core.BuildConfiguration
import com.dalronor.smartspaces.sdk.GraphQl
import com.dalronor.smartspaces.sdk.UserManager

class AlarmDataSourceProvider(
    buildConfiguration: BuildConfiguration,
    userManager: UserManager,
    graphQl: GraphQl
) {

    val alarmDataSource: AlarmDataSource =
        if (buildConfiguration.hasAlarmFeatureEnabled) {
            DefaultAlarmDataSource(userManager, graphQl)
        } else {
            NoOpAlarmDataSource()
        }
}
