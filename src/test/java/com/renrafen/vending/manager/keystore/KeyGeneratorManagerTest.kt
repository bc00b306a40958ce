/*
 * Checks KeyGeneratorManager.transformKey against a SHA-256 hex digest computed here.
 */
package com.renrafen.vending.manager.keystore

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class KeyGeneratorManagerTest {
    private fun sha256(text: String) = MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    /** The id's quarters (cut at length/4, /2, 3/4) are reordered second, fourth, third, first, then hashed. */
    @Test
    fun transformKeyHashesTheReorderedQuarters() {
        assertEquals(sha256("cdghefab"), KeyGeneratorManager.getInstance().transformKey("abcdefgh"))
        // For "abc" the cuts fall at 0, 1 and 2, so the quarters are "", "a", "b" and "c", and the
        // reordered text is "acb".
        assertEquals(sha256("acb"), KeyGeneratorManager.getInstance().transformKey("abc"))
    }
}
