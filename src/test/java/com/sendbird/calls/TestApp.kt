/*
 * Test helpers for the calls SDK under Robolectric. Each TestApp owns a SendBirdCallMain with its
 * own CommandRouter and a random app id. Each helper turns a callback API into a blocking call: it
 * records the callback in a Reply, then spins the main looper with until() until the callback
 * fires. The next() overloads do the same for one page of a room or call log query.
 */
package com.sendbird.calls

import android.os.Looper
import com.sendbird.calls.internal.SendBirdCallMain
import com.sendbird.calls.internal.client.CommandRouter
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/** Runs the main looper until [done] holds (server replies and callbacks arrive there). */
internal fun until(done: () -> Boolean) {
    // Gives up after 5 seconds of wall time, when check throws IllegalStateException("timed out").
    val end = System.currentTimeMillis() + 5000
    while (true) {
        // Idles before testing done, so callbacks already posted to the main looper run first.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(2)
    }
}

/** What a handler was given. */
internal class Reply<T> {
    /**
     * Volatile, and set writes value and error before it, so a reader that sees done true also
     * sees both.
     */
    @Volatile var done = false
    var value: T? = null
    var error: SendBirdException? = null

    fun set(value: T?, error: SendBirdException?) {
        this.value = value
        this.error = error
        done = true
    }

    fun await(): Reply<T> = apply { until { done } }
}

/** One client of a calls app of its own (a fresh server per app id). */
internal class TestApp(val appId: String = "app-" + UUID.randomUUID()) {
    val sender = CommandRouter()
    val main = SendBirdCallMain(RuntimeEnvironment.getApplication(), appId, sender)

    fun signIn(userId: String): TestApp = apply {
        val reply = Reply<User>()
        main.authenticate(appId, AuthenticateParams(userId)) { user, e -> reply.set(user, e) }
        // A failed sign-in throws IllegalStateException here instead of leaving the app signed
        // out.
        check(reply.await().error == null)
    }

    fun signOut(): TestApp = apply {
        val reply = Reply<Unit>()
        main.deauthenticate { e -> reply.set(Unit, e) }
        // A sign-out error is kept in the reply but never checked.
        reply.await()
    }

    fun dial(calleeId: String): Reply<DirectCall> {
        val reply = Reply<DirectCall>()
        main.dial(DialParams(calleeId), { call, e -> reply.set(call, e) })
        return reply.await()
    }

    fun createRoom(): Room {
        val reply = Reply<Room>()
        main.createRoom(RoomParams(RoomType.SMALL_ROOM_FOR_VIDEO)) { room, e -> reply.set(room, e) }
        // The !! throws if room creation failed.
        return reply.await().value!!
    }

    fun fetchRoom(roomId: String): Reply<Room> {
        val reply = Reply<Room>()
        main.fetchRoomById(roomId) { room, e -> reply.set(room, e) }
        return reply.await()
    }
}

internal fun next(query: RoomListQuery): Reply<List<Room>> {
    val reply = Reply<List<Room>>()
    query.next { rooms, e -> reply.set(rooms, e) }
    return reply.await()
}

internal fun next(query: DirectCallLogListQuery): Reply<List<DirectCallLog>> {
    val reply = Reply<List<DirectCallLog>>()
    query.next { logs, e -> reply.set(logs, e) }
    return reply.await()
}
