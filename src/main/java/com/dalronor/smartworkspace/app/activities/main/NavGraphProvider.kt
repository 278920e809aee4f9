package com.dalronor.smartworkspace.app.activities.main

import androidx.navigation.NavGraph

/**
 * Gives the main screen's navigation graph (nav_graph), inflated by the activity's NavController.
 */
fun interface NavGraphProvider {
    fun provideNavGraph(): NavGraph
}
