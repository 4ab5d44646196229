/*
 * Checks DirectCallLogListQuery against a TestApp client: how Params treats its limit, and how
 * next() pages the logs of calls left behind by a sign-out. It also checks that a second next()
 * during a load is refused, and that a failed next() before sign-in leaves the query usable.
 */
package com.sendbird.calls

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DirectCallLogListQueryTest {
    @Test
    fun limitFallsBackTo10AndIsCappedAt100() {
        assertEquals(10, DirectCallLogListQuery.Params().limit)
        // A limit of 0 falls back to the default 10, not to a minimum of 1.
        assertEquals(10, DirectCallLogListQuery.Params().setLimit(0).limit)
        assertEquals(100, DirectCallLogListQuery.Params().setLimit(250).limit)
    }

    @Test
    fun nextPagesTheCallsEndedAtSignOut() {
        val app = TestApp().signIn("ann")
        val callIds = List(3) { app.dial("bob").value!!.callId }
        // The three dials are never answered, and signing out ends them, so they come back as
        // CANCELED logs.
        app.signOut().signIn("ann")
        val query = app.main.createDirectCallLogListQuery(DirectCallLogListQuery.Params().setLimit(2))

        // Three logs in pages of 2 give a page of 2, then a page of 1.
        val first = next(query).value!!
        assertTrue(query.hasNext())
        val second = next(query).value!!
        assertFalse(query.hasNext())

        assertEquals(2, first.size)
        assertEquals(callIds.toSet(), (first + second).map { it.callId }.toSet())
        assertEquals(setOf(DirectCallEndResult.CANCELED), (first + second).map { it.endResult }.toSet())
    }

    @Test
    fun nextWhileLoadingIsRefused() {
        val app = TestApp().signIn("ann")
        val query = app.main.createDirectCallLogListQuery(null)
        val first = Reply<List<DirectCallLog>>()
        val second = Reply<List<DirectCallLog>>()

        query.next { logs, e -> first.set(logs, e) }
        query.next { logs, e -> second.set(logs, e) }

        // The second call gets 1800206 while the first still completes cleanly.
        assertEquals(1800206, second.await().error!!.code)
        assertNull(first.await().error)
        assertFalse(query.isLoading)
    }

    @Test
    fun nextBeforeSignInFailsAndLeavesTheQueryUsable() {
        val app = TestApp()
        val query = app.main.createDirectCallLogListQuery(null)

        assertEquals(1800303, next(query).error!!.code)
        app.signIn("ann")
        assertNull(next(query).error)
    }
}
