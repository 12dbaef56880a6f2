package fr.renlatia.prefixblocker

import android.app.Application
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * Starts the real MainActivity, as the launcher does, once each test has set up the device, on a
 * phone-sized screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
abstract class UiTestBase {
    @get:Rule
    val compose = createEmptyComposeRule()

    val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Tests write device state through this before launch(), so the activity starts from it.
     */
    val prefixManager = PrefixManager(app)
    /**
     * Null until launch(), so reading activity before then throws.
     */
    private var controller: ActivityController<MainActivity>? = null
    val activity: MainActivity get() = controller!!.get()

    fun launch() {
        // Any earlier activity is torn down first, so a test can launch twice, as MainActivityTest
        // does.
        close()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @After
    fun close() {
        // Does nothing when the test never launched.
        controller?.pause()?.stop()?.destroy()
    }

    /**
     * Leaves the app and comes back, which is when the home screen re-reads its state. Compose's
     * dispatcher outlives the first test's looper under Robolectric, so the state written on resume
     * is applied here, as a phone's next frame would.
     */
    fun resume() {
        controller!!.pause().resume()
        Snapshot.sendApplyNotifications()
    }
}
