/*
 * Tests of the calls SDK's main entry point, each running on a fresh TestApp with a signed-in user
 * and checking replies and error codes. The two helpers adapt the callback APIs for the tests:
 * done turns a callback into an awaited Reply and returns its error, and ringer collects the calls
 * a listener hears ringing. The tests cover the refusals before sign-in, switching users, push
 * tokens, dialling and ringing, custom items, incoming pushes and webhooks, and rooms on each
 * server kind. The last test changes the static server setting and restores it in a finally block,
 * so the tests that follow still run against production.
 */
package com.sendbird.calls.internal

import com.sendbird.calls.AuthenticateParams
import com.sendbird.calls.DialParams
import com.sendbird.calls.DirectCall
import com.sendbird.calls.Reply
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.TestApp
import com.sendbird.calls.User
import com.sendbird.calls.handler.SendBirdCallListener
import com.sendbird.calls.internal.client.CallsServer
import com.sendbird.calls.internal.command.directcall.CancelPushCommand
import com.sendbird.calls.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SendBirdCallMainTest {
    /**
     * The block receives the Reply and must set it from inside the API's callback. The helper then
     * awaits that reply and returns its error, which is null when the call succeeded.
     */
    private fun done(block: (Reply<Unit>) -> Unit): SendBirdException? = Reply<Unit>().also(block).await().error

    /**
     * The list fills up while the test runs, in the order the calls ring. The listener must be
     * added before sign-in, so that it hears a call dialled earlier.
     */
    private fun ringer(app: TestApp, identifier: String): MutableList<DirectCall> {
        val rung = mutableListOf<DirectCall>()
        app.main.addListener(identifier, object : SendBirdCallListener() {
            override fun onRinging(call: DirectCall) {
                rung += call
            }
        })
        return rung
    }

    @Test
    fun callsBeforeSignInAreRefused() {
        val app = TestApp()
        val main = app.main
        val auth = { appId: String, userId: String ->
            Reply<User>().also { r -> main.authenticate(appId, AuthenticateParams(userId)) { u, e -> r.set(u, e) } }.await().error!!.code
        }

        // Both a blank app id and a blank user id are refused with the same code.
        assertEquals(1800300, auth("", "ann"))
        assertEquals(1800300, auth(app.appId, ""))
        // Before sign-in, dial returns no call object. The refusal comes only through the
        // callback, as the next line shows.
        assertNull(main.dial("bob", false, null) { _, _ -> })
        assertEquals(1800303, app.dial("bob").error!!.code)
        // A null token gets the same code as the blank ids above, while the real token on the next
        // line gets the other code. The test therefore expects this argument check to run before
        // the sign-in check.
        assertEquals(1800300, done { r -> main.registerPushToken(null, false) { e -> r.set(Unit, e) } }!!.code)
        assertEquals(1800303, done { r -> main.registerPushToken("t1", false) { e -> r.set(Unit, e) } }!!.code)
        assertEquals(1800303, done { r -> main.unregisterAllPushTokens { e -> r.set(Unit, e) } }!!.code)
        assertEquals(1800303, done { r -> main.deauthenticate("t1") { e -> r.set(Unit, e) } }!!.code)
    }

    @Test
    fun authenticateKeepsTheSameUserAndSwitchesToAnother() {
        val app = TestApp().signIn("ann")
        // Dialling your own user id is refused.
        assertEquals(1800101, app.dial("ann").error!!.code)

        // Signing in again as the same user, and then as another one, each succeed. The current
        // user afterwards is the last one.
        app.signIn("ann").signIn("bob")

        assertEquals("bob", app.main.getCurrentUser()!!.userId)
        assertNull(app.dial("ann").error)
    }

    @Test
    fun pushTokensAndSignOut() {
        val main = TestApp().signIn("ann").main
        assertNull(done { r -> main.registerPushToken("t1", false) { e -> r.set(Unit, e) } })
        assertNull(done { r -> main.registerPushToken("t2", true) { e -> r.set(Unit, e) } })

        // t2 was registered with true, and after that t1 is no longer accepted. Unregistering t1
        // fails, and so does deauthenticating with it, and the user stays signed in.
        assertNotNull(done { r -> main.unregisterPushToken("t1") { e -> r.set(Unit, e) } })
        assertNotNull(done { r -> main.deauthenticate("t1") { e -> r.set(Unit, e) } })
        assertNotNull(main.getCurrentUser())

        assertNull(done { r -> main.deauthenticate("t2") { e -> r.set(Unit, e) } })
        assertNull(main.getCurrentUser())
    }

    @Test
    fun dialRingsTheCalleeWhenTheySignIn() {
        val ann = TestApp().signIn("ann")
        val call = ann.dial("bob").value!!
        assertSame(call, ann.main.getCall(call.callId))
        assertEquals(1, ann.main.getOngoingCallCount())

        val bob = TestApp(ann.appId)
        val rung = ringer(bob, "ring")
        val unnamed = ringer(bob, "")
        bob.signIn("bob")
        // Ringing reaches bob only after he signs in, and the call was dialled before that. The
        // test polls until the call arrives.
        until { rung.isNotEmpty() }
        assertEquals(emptyList<DirectCall>(), unnamed)

        // single() also checks that exactly one call rang.
        assertEquals(call.callId, rung.single().callId)
        assertEquals("ann", rung.single().caller.userId)
    }

    @Test
    fun customItemsGoThroughTheCallOrTheServer() {
        val ann = TestApp().signIn("ann")
        val callId = ann.dial("bob").value!!.callId
        val items = Reply<Map<String, String>>()
        ann.main.updateCustomItems(callId, mapOf("a" to "1", "b" to "2")) { m, _, e -> items.set(m, e) }
        assertEquals(mapOf("a" to "1", "b" to "2"), items.await().value)
        assertEquals(items.value, ann.main.getCall(callId)!!.customItems)

        // The call is dropped from the local cache, so the delete below cannot use the cached
        // call.
        ann.main.clearAllCalls()
        val deleted = Reply<List<String>>()
        // Of the keys "a" and "x", the callback reports only "a" as deleted, because "x" was never
        // set. Only "b" is left.
        ann.main.deleteCustomItems(callId, setOf("a", "x")) { m, keys, e -> deleted.set(keys, e); items.set(m, e) }
        assertEquals(listOf("a"), deleted.await().value)
        assertEquals(mapOf("b" to "2"), items.value)

        val carl = TestApp(ann.appId).signIn("carl")
        val refused = Reply<Unit>()
        carl.main.deleteAllCustomItems(callId) { _, _, e -> refused.set(Unit, e) }
        // Carl is neither the caller nor the callee of this call, so his request is refused.
        assertEquals(1800208, refused.await().error!!.code)
    }

    @Test
    fun pushesAreRoutedByReceiverType() {
        val bob = TestApp().signIn("bob")
        val main = bob.main
        // Builds the Firebase data map: the key sendbird_call holds a JSON envelope with the
        // receiver type, the client id and one call command from ann to bob.
        fun push(receiverType: String, clientId: String, cmd: String, callId: String) = main.handleFirebaseMessageData(mapOf(
            "sendbird_call" to """{"receiver_type": "$receiverType", "client_id": "$clientId", "command":
                {"cmd": "$cmd", "call_id": "$callId", "caller_id": "ann", "callee_id": "bob"}}"""))

        // Data without the sendbird_call key is not handled.
        assertFalse(main.handleFirebaseMessageData(mapOf("other" to "{}")))
        // A hangup for an unknown call is not handled.
        assertFalse(push("user", "", "hangup", "c0"))
        assertTrue(push("client", "another-client", "dial", "c1"))
        assertTrue(push("sibling", "another-client", "dial", "c2"))
        assertTrue(push("user", "", "dial", "c3"))
        until { main.getOngoingCallCount() == 2 }
        assertNull(main.getCall("c1"))

        // A cancel arriving by webhook and a simulated cancel push each end one of the two calls,
        // which brings the count to 0.
        assertTrue(main.handleWebhookCommand("""{"sendbird_call": {"cmd": "cancel", "call_id": "c2"}}"""))
        main.simulateReceivingCancelPushCommand(CancelPushCommand("c3"))
        until { main.getOngoingCallCount() == 0 }

        main.handleWebhookCommand("""{"sendbird_call": {"cmd": "room_invite", "room_invitation_id": "i1",
            "room_id": "r1", "inviter_id": "ann"}}""")
        until { main.getRoomInvitation("i1") != null }
        assertEquals("r1", main.getRoomInvitation("i1")!!.roomId)
    }

    @Test
    fun roomsAndHostsFollowTheServerKind() {
        val app = TestApp().signIn("ann")
        val room = app.createRoom()
        // The fetched room is the same instance as the one in the room cache.
        assertSame(app.fetchRoom(room.roomId).value, app.main.getCachedRoomById(room.roomId))

        try {
            // server is a static setting, so the finally block has to restore production.
            // Otherwise later tests would run against staging.
            SendBirdCallMain.server = SendBirdCallMain.Server.STAGING
            app.signOut().main.init()
            app.signIn("ann")
            // A room created on production is not found on staging.
            assertEquals(CallsServer.ERROR_NOT_FOUND, app.fetchRoom(room.roomId).error!!.code)
        } finally {
            SendBirdCallMain.server = SendBirdCallMain.Server.PRODUCTION
        }
        app.signOut().main.init()
        app.signIn("ann")
        assertEquals(room.roomId, app.fetchRoom(room.roomId).value!!.roomId)
    }
}
