/*
 * Tests the room endpoint's life cycle (connect, reconnect after a failure, close) and attaching
 * to another participant. Each callback of the endpoint appends its name to the shared events
 * list. The helpers build endpoints for the test's one room and drive the Robolectric main looper
 * clock, so that the timing of delays can be asserted to the millisecond. Each test starts from a
 * new room, because JUnit makes a new instance of the class for each test method.
 */
package com.sendbird.calls.internal.room.endpoint

import android.os.Looper
import com.sendbird.calls.LocalParticipant
import com.sendbird.calls.TestApp
import com.sendbird.calls.internal.pc.Direction
import com.sendbird.calls.internal.room.ParticipantCollection
import com.sendbird.calls.internal.room.RoomContext
import com.sendbird.calls.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EndpointTest {
    private val app = TestApp().signIn("ann")
    private val roomId = app.createRoom().roomId
    private val events = mutableListOf<String>()

    /**
     * Audio and every flag passed to the Endpoint are fixed, and only the video direction can be
     * changed. Every endpoint built here shares the one events list.
     */
    private fun endpoint(participantId: String, video: Direction = Direction.SEND_RECV) = Endpoint(
        RoomContext(RuntimeEnvironment.getApplication(), app.sender, roomId, LocalParticipant(participantId), ParticipantCollection()),
        Direction.SEND_RECV, video, true, true, true
    ).apply {
        onConnected = { events += "connected" }
        onDisconnected = { events += "disconnected" }
        onReconnecting = { events += "reconnecting" }
        onReconnected = { events += "reconnected" }
        onClosed = { events += "closed" }
    }

    /**
     * Waits for both the endpoint id and the connected event, then clears the events list. The
     * test therefore sees only what happens after the connection.
     */
    private fun connected(participantId: String) = endpoint(participantId).apply {
        connect()
        until { endpointId != null && "connected" in events }
        events.clear()
    }

    /**
     * Moves the main looper's clock ahead and runs the tasks that fall due in that time.
     */
    private fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun participants() = app.fetchRoom(roomId).value!!.participantIds

    @Test
    fun connectsReconnectsAfterItsDelayAndCloses() {
        val endpoint = connected("p1")
        val endpointId = endpoint.endpointId
        assertEquals(listOf("p1"), participants())

        // disconnected is reported at once, but the retry waits. After 4999 ms nothing has
        // happened yet, and by 6000 ms the endpoint has reconnected.
        endpoint.onConnectionFailed()
        assertEquals(listOf("disconnected"), events)
        assertTrue(endpoint.isReconnecting())
        idleFor(4999)
        assertEquals(listOf("disconnected"), events)
        idleFor(1001)
        until { "reconnected" in events }
        assertEquals(listOf("disconnected", "reconnecting", "reconnected"), events)
        // The endpoint reconnects under the same endpoint id.
        assertEquals(endpointId, endpoint.endpointId)
        assertFalse(endpoint.isReconnecting())

        endpoint.close(true)
        until { "closed" in events }
        // Closing with true removes the participant from the room on the server.
        assertEquals(emptyList<String>(), participants())
    }

    @Test
    fun closingAnIdleEndpointDeletesNothing() {
        val endpoint = endpoint("p1")
        // The endpoint is closed before it ever connects. After that, connect does nothing: no
        // events and no endpoint id.
        endpoint.close(true)
        until { "closed" in events }
        endpoint.connect()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("closed"), events)
        assertNull(endpoint.endpointId)
    }

    @Test
    fun attachGivesUpAfterThreeTries() {
        val results = mutableListOf<Boolean>()
        // An endpoint that is not connected answers false at once, on the calling thread.
        endpoint("p0").attach("p2") { results += it }
        assertEquals(listOf(false), results)

        connected("p1").attach("p2") { results += it }
        until { true }
        // p2 never sends, so attaching fails at exactly 3000 ms of looper time, and not at 2999.
        idleFor(2999)
        assertEquals(listOf(false), results)
        idleFor(1)
        until { results.size == 2 }
        assertEquals(listOf(false, false), results)
    }

    @Test
    fun attachSucceedsOnceTheParticipantSends() {
        val results = mutableListOf<Boolean>()
        val endpoint = connected("p1")
        endpoint.attach("p2") { results += it }
        until { true }
        connected("p2")

        // p2 starts sending after the attach began, and within 1000 ms the attach succeeds and
        // records p2.
        idleFor(1000)
        until { results.isNotEmpty() }
        assertEquals(listOf(true), results)
        assertEquals("p2", endpoint.attachedTo)
    }
}
