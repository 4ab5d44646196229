/*
 * Tests RoomListQuery: Params clamps the limit, next() pages rooms newest first until hasNext is
 * false, and a second next() while one is loading is refused.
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
class RoomListQueryTest {
    @Test
    fun limitIsClampedTo1To100() {
        assertEquals(10, RoomListQuery.Params().limit)
        // Unlike the call log query, 0 is raised to 1 rather than replaced by the default 10.
        assertEquals(1, RoomListQuery.Params().setLimit(0).limit)
        assertEquals(100, RoomListQuery.Params().setLimit(250).limit)
    }

    @Test
    fun nextPagesNewestFirstUntilNoTokenIsLeft() {
        val app = TestApp().signIn("ann")
        val newestFirst = List(5) { app.createRoom().roomId }.reversed()
        val query = app.main.createRoomListQuery(RoomListQuery.Params().setLimit(2))

        val pages = mutableListOf<List<String>>()
        while (query.hasNext()) pages += next(query).value!!.map { it.roomId }

        // Five rooms in pages of 2 give chunked(2) = [[5th,4th],[3rd,2nd],[1st]], one list per
        // next() call.
        assertEquals(newestFirst.chunked(2), pages)
        // A next() after the last page succeeds with an empty list, not an error.
        assertEquals(emptyList<Room>(), next(query).value)
    }

    @Test
    fun nextWhileLoadingIsRefused() {
        val app = TestApp().signIn("ann")
        app.createRoom()
        val query = app.main.createRoomListQuery(RoomListQuery.Params())
        val first = Reply<List<Room>>()
        val second = Reply<List<Room>>()

        query.next { rooms, e -> first.set(rooms, e) }
        query.next { rooms, e -> second.set(rooms, e) }

        // Still loading right after both calls, since replies only come once await idles the main
        // looper.
        assertTrue(query.isLoading)
        assertEquals(1800206, second.await().error!!.code)
        assertNull(first.await().error)
        assertEquals(1, first.value!!.size)
        assertFalse(query.isLoading)
    }
}
