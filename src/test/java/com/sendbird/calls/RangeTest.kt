/*
 * Lists three rooms by creation-time range: both bounds are inclusive, results come newest first,
 * and a range from r2's time to itself selects only r2.
 */
package com.sendbird.calls

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RangeTest {
    @Test
    fun boundsSelectRoomsByCreationTime() {
        val app = TestApp().signIn("ann")
        val (r1, r2, r3) = List(3) { app.createRoom() }
        fun ids(range: Range) = next(app.main.createRoomListQuery(RoomListQuery.Params().setRangeForCreatedAt(range)))
            .value!!.map { it.roomId }

        assertEquals(listOf(r3.roomId, r2.roomId), ids(Range.greaterThanOrEqualTo(r2.createdAt)))
        assertEquals(listOf(r2.roomId, r1.roomId), ids(Range.lessThanOrEqualTo(r2.createdAt)))
        assertEquals(listOf(r2.roomId), ids(Range.range(r2.createdAt, r2.createdAt)))
    }
}
