// Stand-in for the unserved calls SDK (com.sendbird.calls.internal.command), written from its callers in
// this project: what the client sends to the calls server and what the server sends back or pushes.
package com.sendbird.calls.internal.command

import com.google.gson.JsonObject
import com.sendbird.calls.User
import com.sendbird.calls.internal.command.directcall.CancelPushCommand
import com.sendbird.calls.internal.command.directcall.DialPushCommand
import com.sendbird.calls.internal.command.room.RoomInvitationPushCommand

/**
 * Anything the server sends: the reply to a request, or an event pushed to the client.
 */
internal abstract class Command

/**
 * Anything the client sends to the server.
 */
internal abstract class Request

internal abstract class RoomRequest : Request() {
    abstract val roomId: String
}

/**
 * The reply to a request that carries no data.
 */
internal class AckResponse : Command()

internal class AuthenticateRequest(val appId: String, val userId: String, val accessToken: String?) : Request()

/**
 * [statsInterval] is in seconds.
 */
internal class AuthenticateResponse(val sessionToken: String?, val currentUser: User?, val statsInterval: Long?) : Command()

/**
 * With [unique], the user's other tokens are dropped.
 */
internal class RegisterPushTokenRequest(val userId: String, val token: String, val unique: Boolean) : Request()

internal class UnregisterPushTokenRequest(val userId: String, val token: String) : Request()

internal class UnregisterAllPushTokensRequest(val userId: String) : Request()

/**
 * The signed-in user's push tokens after a change.
 */
internal class PushTokensResponse(val tokens: List<String>) : Command()

/**
 * Asks for the events kept for the signed-in user while no client of theirs took them.
 */
internal class RetrieveCommandsRequest : Request()

internal class RetrieveCommandsResponse(val commands: List<Command>) : Command()

internal object CommandFactory {
    /**
     * A pushed event: {"cmd": "dial" | "cancel" | "room_invite", ...}. Null for an unknown cmd or a missing field.
     */
    fun parsePushCommand(json: JsonObject): Command? {
        fun text(key: String): String? = json.get(key)?.takeIf { it.isJsonPrimitive }?.asString
        return when (text("cmd")) {
            "dial" -> {
                DialPushCommand(
                    text("call_id") ?: return null,
                    text("caller_id") ?: return null,
                    text("callee_id") ?: return null,
                    text("is_video_call")?.toBoolean() ?: false
                )
            }
            "cancel" -> CancelPushCommand(text("call_id") ?: return null)
            "room_invite" -> {
                RoomInvitationPushCommand(
                    text("room_invitation_id") ?: return null,
                    text("room_id") ?: return null,
                    text("inviter_id") ?: return null
                )
            }
            else -> null
        }
    }
}
