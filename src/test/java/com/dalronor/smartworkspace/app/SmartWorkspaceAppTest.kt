package com.dalronor.smartworkspace.app

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmartWorkspaceAppTest {
    @Test fun applicationFromTheManifestStartsKoin() {
        assertTrue(ApplicationProvider.getApplicationContext<android.app.Application>() is SmartWorkspaceApp)
        assertTrue(GlobalContext.getOrNull() != null)
    }
}
