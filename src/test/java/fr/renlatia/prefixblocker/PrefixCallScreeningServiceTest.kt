/*
 * Tests PrefixCallScreeningService by creating it under Robolectric, screening a built call and
 * reading back the response it sent. Every test starts with +33162 on the block list. The tests
 * cover reject and silence modes, loosely formatted numbers, saved contacts, the master switch and
 * logging.
 */
package fr.renlatia.prefixblocker

import android.Manifest
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.telecom.CallScreeningService.CallResponse
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.CallDetailsBuilder
import org.robolectric.shadows.ShadowCallScreeningService

@RunWith(RobolectricTestRunner::class)
class PrefixCallScreeningServiceTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Settings written through this manager before screen() are the ones each test expects the
     * service to act on.
     */
    private val prefixManager = PrefixManager(app)

    /** Answers PhoneLookup for the one number saved in the contacts. */
    class Contacts : ContentProvider() {
        // Returns a cursor with one _ID row only when the number looked up, taken from the URI's
        // last path segment, is +33162000000. Any other number gets an empty cursor.
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(arrayOf(ContactsContract.PhoneLookup._ID)).apply {
                if (uri.lastPathSegment == "+33162000000") addRow(arrayOf(1))
            }
        // The remaining provider methods are stubs, since only query is used.
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /**
     * Builds a new service for each call and returns the CallResponse it last passed to
     * respondToCall. get() throws if no response was recorded.
     */
    private fun screen(number: String): CallResponse {
        val service = Robolectric.buildService(PrefixCallScreeningService::class.java).create().get()
        // The handle is a tel: URI, so the number reaches the service exactly as written, spaces
        // and brackets included.
        service.onScreenCall(CallDetailsBuilder.newBuilder().setHandle(Uri.fromParts("tel", number, null)).build())
        return Shadow.extract<ShadowCallScreeningService>(service).lastRespondToCallInput.get().callResponse
    }

    @Before
    fun listPrefix() {
        prefixManager.addPrefix("+33162")
    }

    @Test
    fun listedPrefixIsRejectedAndLogged() {
        // With default settings, a match is rejected, kept out of the call log and notifications,
        // and logged.
        val response = screen("+33162000000")
        assertTrue(response.disallowCall)
        assertTrue(response.rejectCall)
        assertFalse(response.silenceCall)
        assertTrue(response.skipCallLog)
        assertTrue(response.skipNotification)
        assertEquals(listOf("+33162000000"), prefixManager.getRejectedCalls().map { it.number })
    }

    @Test
    fun formattedNumberStillMatches() {
        // Spaces, brackets and dashes are expected to be ignored before matching +33162.
        assertTrue(screen("+33 (1) 62-00 00 00").disallowCall)
    }

    @Test
    fun silenceModeSilencesInsteadOfRejecting() {
        // setRejectMode(false) turns a match into a silenced call that is still allowed through.
        prefixManager.setRejectMode(false)
        val response = screen("+33162000000")
        assertTrue(response.silenceCall)
        assertFalse(response.disallowCall || response.rejectCall)
    }

    @Test
    fun otherCallsAreAllowed() {
        assertFalse(screen("+33612345678").disallowCall)

        // Granting contacts and registering the fake provider makes +33162000000 a saved contact,
        // which must pass even though it matches.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        assertFalse(screen("+33162000000").disallowCall)

        // With filtering off, a matching number passes and nothing is logged.
        prefixManager.setEnabled(false)
        assertFalse(screen("+33162000001").disallowCall)
        assertTrue(prefixManager.getRejectedCalls().isEmpty())
    }

    @Test
    fun loggingOffRecordsNothing() {
        // With logging off, only the log changes: the call is still blocked.
        prefixManager.setLoggingEnabled(false)
        assertTrue(screen("+33162000000").disallowCall)
        assertTrue(prefixManager.getRejectedCalls().isEmpty())
    }
}
