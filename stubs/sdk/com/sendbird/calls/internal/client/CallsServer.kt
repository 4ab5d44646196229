// Stand-in for the calls server of the unserved calls SDK: a host that cannot be had here. One in-memory
// server per app id (both of its hosts reach the same one), keeping sessions, push tokens, calls and their
// custom items and logs, rooms and their endpoints, and the events kept for users with no socket open.
package com.sendbird.calls.internal.client

import com.sendbird.calls.DirectCallEndResult
import com.sendbird.calls.DirectCallLog
import com.sendbird.calls.DirectCallUserRole
import com.sendbird.calls.Range
import com.sendbird.calls.RoomState
import com.sendbird.calls.RoomType
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.User
import com.sendbird.calls.internal.command.AckResponse
import com.sendbird.calls.internal.command.AuthenticateRequest
import com.sendbird.calls.internal.command.AuthenticateResponse
import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.PushTokensResponse
import com.sendbird.calls.internal.command.RegisterPushTokenRequest
import com.sendbird.calls.internal.command.Request
import com.sendbird.calls.internal.command.RetrieveCommandsRequest
import com.sendbird.calls.internal.command.RetrieveCommandsResponse
import com.sendbird.calls.internal.command.RoomRequest
import com.sendbird.calls.internal.command.UnregisterAllPushTokensRequest
import com.sendbird.calls.internal.command.UnregisterPushTokenRequest
import com.sendbird.calls.internal.command.directcall.CancelPushCommand
import com.sendbird.calls.internal.command.directcall.DeleteCustomItemsRequest
import com.sendbird.calls.internal.command.directcall.DeleteCustomItemsResponse
import com.sendbird.calls.internal.command.directcall.DialPushCommand
import com.sendbird.calls.internal.command.directcall.DialRequest
import com.sendbird.calls.internal.command.directcall.DialResponse
import com.sendbird.calls.internal.command.directcall.DirectCallLogListRequest
import com.sendbird.calls.internal.command.directcall.DirectCallLogListResponse
import com.sendbird.calls.internal.command.directcall.EndCallRequest
import com.sendbird.calls.internal.command.directcall.UpdateCustomItemsRequest
import com.sendbird.calls.internal.command.directcall.UpdateCustomItemsResponse
import com.sendbird.calls.internal.command.room.CreateEndpointRequest
import com.sendbird.calls.internal.command.room.CreateEndpointResponse
import com.sendbird.calls.internal.command.room.CreateRoomRequest
import com.sendbird.calls.internal.command.room.DeleteEndpointRequest
import com.sendbird.calls.internal.command.room.FetchRoomRequest
import com.sendbird.calls.internal.command.room.RoomAttachRequest
import com.sendbird.calls.internal.command.room.RoomConnectedRequest
import com.sendbird.calls.internal.command.room.RoomListRequest
import com.sendbird.calls.internal.command.room.RoomListResponse
import com.sendbird.calls.internal.command.room.RoomObject
import com.sendbird.calls.internal.command.room.RoomResponse
import com.sendbird.calls.internal.command.room.UpdateEndpointRequest
import com.sendbird.calls.internal.command.room.UpdateEndpointResponse
import com.sendbird.calls.internal.pc.Direction
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

internal class CallsServer private constructor() {
    class Reply(val command: Command?, val error: SendBirdException?)

    private class Call(val callId: String, val callerId: String, val calleeId: String, val isVideoCall: Boolean) {
        var endResult: DirectCallEndResult? = null
        val customItems = LinkedHashMap<String, String>()
    }

    private class Endpoint(val endpointId: String, val participantId: String, val audio: Direction, val video: Direction) {
        var connected = false
        val attachedTo = HashSet<String>()
    }

    private class RoomRecord(val roomId: String, val createdAt: Long, val createdBy: String, val roomType: RoomType) {
        val endpoints = LinkedHashMap<String, Endpoint>()

        fun toObject() = RoomObject(roomId, createdAt, createdBy, roomType, RoomState.OPEN,
            endpoints.values.map { it.participantId }.distinct())
    }

    private class Socket(val userId: String, val onEvent: (Command) -> Unit)

    private val sessions = HashMap<String, String>()
    private val pushTokens = HashMap<String, LinkedHashSet<String>>()
    private val calls = LinkedHashMap<String, Call>()
    private val endedCalls = ArrayList<Call>()
    private val pending = HashMap<String, MutableList<Command>>()
    private val sockets = HashMap<String, Socket>()
    private val rooms = LinkedHashMap<String, RoomRecord>()
    private var lastCreatedAt = 0L

    @Synchronized
    fun handle(request: Request, sessionToken: String?): Reply {
        if (request is AuthenticateRequest) return authenticate(request)
        val userId = sessionToken?.let { sessions[it] } ?: return error(ERROR_INVALID_SESSION, "The session is not valid.")
        if (request is RoomRequest && rooms[request.roomId] == null) {
            return error(ERROR_NOT_FOUND, "Room ${request.roomId} not found.")
        }
        return when (request) {
            is RegisterPushTokenRequest -> ownUser(userId, request.userId) {
                val tokens = pushTokens.getOrPut(userId) { LinkedHashSet() }
                if (request.unique) tokens.clear()
                tokens += request.token
                ok(PushTokensResponse(tokens.toList()))
            }
            is UnregisterPushTokenRequest -> ownUser(userId, request.userId) {
                val tokens = pushTokens[userId]
                if (tokens == null || !tokens.remove(request.token)) {
                    error(ERROR_NOT_FOUND, "The push token is not registered.")
                } else {
                    ok(PushTokensResponse(tokens.toList()))
                }
            }
            is UnregisterAllPushTokensRequest -> ownUser(userId, request.userId) {
                pushTokens.remove(userId)
                ok(PushTokensResponse(emptyList()))
            }
            is RetrieveCommandsRequest -> ok(RetrieveCommandsResponse(pending.remove(userId) ?: emptyList()))
            is DialRequest -> dial(userId, request)
            is EndCallRequest -> party(userId, request.callId) { endCall(userId, it) }
            is UpdateCustomItemsRequest -> party(userId, request.callId) { call ->
                call.customItems.putAll(request.customItems)
                ok(UpdateCustomItemsResponse(call.customItems.toMap(), request.customItems.keys.toList()))
            }
            is DeleteCustomItemsRequest -> party(userId, request.callId) { call ->
                val deleted = (request.keys ?: call.customItems.keys.toSet()).filter { call.customItems.remove(it) != null }
                ok(DeleteCustomItemsResponse(call.customItems.toMap(), deleted))
            }
            is DirectCallLogListRequest -> ownUser(userId, request.userId) { callLogs(userId, request) }
            is CreateRoomRequest -> {
                lastCreatedAt = maxOf(System.currentTimeMillis(), lastCreatedAt + 1)
                val room = RoomRecord(UUID.randomUUID().toString(), lastCreatedAt, userId, request.roomType)
                rooms[room.roomId] = room
                ok(RoomResponse(room.toObject()))
            }
            is FetchRoomRequest -> ok(RoomResponse(rooms.getValue(request.roomId).toObject()))
            is RoomListRequest -> roomList(request)
            is CreateEndpointRequest -> {
                val answer = answerFor(request.sdp) ?: return error(ERROR_BAD_REQUEST, "The offer has no media.")
                val endpoint = Endpoint(UUID.randomUUID().toString(), request.participantId, request.audioDirection,
                    request.videoDirection)
                rooms.getValue(request.roomId).endpoints[endpoint.endpointId] = endpoint
                ok(CreateEndpointResponse(endpoint.endpointId, answer))
            }
            is UpdateEndpointRequest -> endpoint(request.roomId, request.participantId, request.endpointId) { endpoint ->
                val answer = answerFor(request.sdp) ?: return error(ERROR_BAD_REQUEST, "The offer has no media.")
                endpoint.connected = false
                ok(UpdateEndpointResponse(endpoint.endpointId, answer))
            }
            is DeleteEndpointRequest -> endpoint(request.roomId, request.participantId, request.endpointId) { endpoint ->
                val room = rooms.getValue(request.roomId)
                room.endpoints.remove(endpoint.endpointId)
                room.endpoints.values.forEach { it.attachedTo.remove(endpoint.participantId) }
                ok(AckResponse())
            }
            is RoomConnectedRequest -> endpoint(request.roomId, request.participantId, request.endpointId) { endpoint ->
                endpoint.connected = true
                ok(AckResponse())
            }
            is RoomAttachRequest -> endpoint(request.roomId, request.localParticipantId, request.endpointId) { endpoint ->
                val source = rooms.getValue(request.roomId).endpoints.values.firstOrNull {
                    it.participantId == request.participantId && it.connected && (it.audio.isSendable() || it.video.isSendable())
                } ?: return error(ERROR_NOT_FOUND, "Participant ${request.participantId} sends nothing to attach to.")
                endpoint.attachedTo += source.participantId
                ok(AckResponse())
            }
            else -> error(ERROR_BAD_REQUEST, "Unknown request ${request::class.java.simpleName}.")
        }
    }

    @Synchronized
    fun closeSession(sessionToken: String) {
        sessions.remove(sessionToken)
    }

    /**
     * Opens a socket of the session's user: their kept events and later ones go to [onEvent].
     */
    @Synchronized
    fun openSocket(clientId: String, sessionToken: String?, onEvent: (Command) -> Unit): Boolean {
        val userId = sessionToken?.let { sessions[it] } ?: return false
        sockets[clientId] = Socket(userId, onEvent)
        return true
    }

    @Synchronized
    fun closeSocket(clientId: String) {
        sockets.remove(clientId)
    }

    private fun authenticate(request: AuthenticateRequest): Reply {
        if (request.userId.isBlank()) return error(ERROR_BAD_REQUEST, "The user id is empty.")
        val token = UUID.randomUUID().toString()
        sessions[token] = request.userId
        return ok(AuthenticateResponse(token, User(request.userId), STATS_INTERVAL_SECONDS))
    }

    private fun dial(userId: String, request: DialRequest): Reply {
        if (request.calleeId.isBlank()) return error(ERROR_BAD_REQUEST, "The callee id is empty.")
        if (calls.containsKey(request.callId)) return error(ERROR_BAD_REQUEST, "Call ${request.callId} exists.")
        val call = Call(request.callId, userId, request.calleeId, request.isVideoCall)
        calls[call.callId] = call
        deliver(call.calleeId, DialPushCommand(call.callId, userId, call.calleeId, call.isVideoCall))
        return ok(DialResponse(call.callId))
    }

    /**
     * No call is ever answered here: the caller ending it cancels it (the callee is told, or the ring
     * kept for them is dropped), the callee ending it declines it.
     */
    private fun endCall(userId: String, call: Call): Reply {
        if (call.endResult != null) return ok(AckResponse())
        if (userId == call.callerId) {
            call.endResult = DirectCallEndResult.CANCELED
            val kept = pending[call.calleeId]
            if (kept == null || !kept.removeAll { it is DialPushCommand && it.callId == call.callId }) {
                deliver(call.calleeId, CancelPushCommand(call.callId))
            }
        } else {
            call.endResult = DirectCallEndResult.DECLINED
        }
        endedCalls += call
        return ok(AckResponse())
    }

    /**
     * Newest first; the token is the offset of the next page.
     */
    private fun callLogs(userId: String, request: DirectCallLogListRequest): Reply {
        val logs = endedCalls.asReversed().mapNotNull { call ->
            val role = if (call.callerId == userId) DirectCallUserRole.CALLER
                else if (call.calleeId == userId) DirectCallUserRole.CALLEE else return@mapNotNull null
            val endResult = call.endResult!!
            if (request.myRole != null && request.myRole != role) return@mapNotNull null
            if (request.endResults != null && endResult !in request.endResults) return@mapNotNull null
            DirectCallLog(call.callId, role, endResult)
        }
        val (page, nextToken) = page(logs, request.token, request.limit) ?: return error(ERROR_BAD_REQUEST, "Bad token.")
        return ok(DirectCallLogListResponse(page, nextToken, nextToken != null))
    }

    /**
     * Newest first; the token is the offset of the next page.
     */
    private fun roomList(request: RoomListRequest): Reply {
        val params = request.params
        val found = rooms.values.reversed().map { it.toObject() }.filter { room ->
            (params.roomIds.isEmpty() || room.roomId in params.roomIds) &&
                (params.createdUserIds.isEmpty() || room.createdBy in params.createdUserIds) &&
                (params.state == null || room.state == params.state) &&
                (params.type == null || room.roomType == params.type) &&
                within(params.createdAtRange, room.createdAt) &&
                within(params.currentParticipantCountRange, room.participantIds.size.toLong())
        }
        val (page, nextToken) = page(found, request.token, params.limit) ?: return error(ERROR_BAD_REQUEST, "Bad token.")
        return ok(RoomListResponse(page, nextToken))
    }

    private fun within(range: Range?, value: Long): Boolean {
        if (range == null) return true
        return (range.lowerBound == null || value >= range.lowerBound) && (range.upperBound == null || value <= range.upperBound)
    }

    private fun <T> page(items: List<T>, token: String?, limit: Int): Pair<List<T>, String?>? {
        val offset = if (token == null) 0 else token.toIntOrNull()?.takeIf { it in 0..items.size } ?: return null
        val end = minOf(offset + limit, items.size)
        return items.subList(offset, end).toList() to (if (end < items.size) end.toString() else null)
    }

    /**
     * The answer mirrors each media line of the offer: what the client sends, the server receives.
     */
    private fun answerFor(offer: String): String? {
        if (!offer.contains("m=audio")) return null
        return offer.lines().filter { it.isNotEmpty() }.joinToString("\r\n", postfix = "\r\n") { line ->
            when {
                // The answer is built from the offer's own lines, with only the origin line
                // replaced and the send and receive directions swapped, so it carries back the
                // client's own transport lines; a real media server's answer carries its own.
                line.startsWith("o=") -> "o=- ${UUID.randomUUID()} 2 IN IP4 127.0.0.1"
                line == "a=sendonly" -> "a=recvonly"
                line == "a=recvonly" -> "a=sendonly"
                else -> line
            }
        }
    }

    private fun deliver(userId: String, command: Command) {
        val open = sockets.values.filter { it.userId == userId }
        if (open.isEmpty()) {
            pending.getOrPut(userId) { ArrayList() } += command
        } else {
            open.forEach { it.onEvent(command) }
        }
    }

    private inline fun ownUser(sessionUserId: String, userId: String, block: () -> Reply): Reply {
        return if (sessionUserId == userId) block() else error(ERROR_FORBIDDEN, "Not allowed for user $userId.")
    }

    private inline fun party(userId: String, callId: String, block: (Call) -> Reply): Reply {
        val call = calls[callId] ?: return error(ERROR_NOT_FOUND, "Call $callId not found.")
        if (userId != call.callerId && userId != call.calleeId) return error(ERROR_FORBIDDEN, "Not a party of call $callId.")
        return block(call)
    }

    private inline fun endpoint(roomId: String, participantId: String, endpointId: String, block: (Endpoint) -> Reply): Reply {
        val endpoint = rooms.getValue(roomId).endpoints[endpointId]
        if (endpoint == null || endpoint.participantId != participantId) {
            return error(ERROR_NOT_FOUND, "Endpoint $endpointId of $participantId not found.")
        }
        return block(endpoint)
    }

    private fun ok(command: Command) = Reply(command, null)

    private fun error(code: Int, message: String) = Reply(null, SendBirdException(message, code))

    companion object {
        const val STATS_INTERVAL_SECONDS = 20L
        const val ERROR_BAD_REQUEST = 400100
        const val ERROR_INVALID_SESSION = 400108
        const val ERROR_FORBIDDEN = 400300
        const val ERROR_NOT_FOUND = 400400

        // These servers exist only in this process's memory, keyed by the part of the host after
        // its scheme and first hyphen, so sessions, push tokens, calls and rooms are lost when the
        // process ends, unlike the hosted calls service, which keeps them on its side.
        private val servers = ConcurrentHashMap<String, CallsServer>()

        /**
         * The server of a host: "https://api-APPID.calls..." and "wss://ws-APPID.calls..." are the same one.
         */
        fun at(host: String): CallsServer = servers.getOrPut(host.substringAfter("://").substringAfter("-")) { CallsServer() }
    }
}
