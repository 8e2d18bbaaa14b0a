/*
 * Sets the installed version name through the package manager shadow, then checks isNewVersion
 * against it.
 */
package com.galmetra.android.jyzx

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class ExtKtTest : AppTest() {

    @Test
    fun isNewVersionComparesTheFirstThreeParts() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.9.5"
        assertTrue(isNewVersion("1.10.0"))
        assertFalse(isNewVersion("1.9.5"))
        assertFalse(isNewVersion("1.9.4"))
        assertFalse(isNewVersion("1.9.5.1"))
        assertTrue(isNewVersion("2.0"))
        // The missing third part of "1.9" counts as 0, and 0 is below 5.
        assertFalse(isNewVersion("1.9"))
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "2.1"
        // Against app 2.1, the first two parts tie, then 1 is greater than the missing 0.
        assertTrue(isNewVersion("2.1.1"))
    }
}
