// Stand-in for the unserved calls SDK (com.sendbird.calls.internal.room), written from its callers in this
// project: the rooms the client knows and the invitations it received.
package com.sendbird.calls.internal.room

import android.content.Context
import com.sendbird.calls.Room
import com.sendbird.calls.RoomInvitation
import com.sendbird.calls.RoomParams
import com.sendbird.calls.SendBirdCall.runOnThreadOption
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.handler.RoomHandler
import com.sendbird.calls.handler.SendBirdCallListener
import com.sendbird.calls.internal.client.AliveDelegate
import com.sendbird.calls.internal.client.CommandSender
import com.sendbird.calls.internal.client.EventListener
import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.Request
import com.sendbird.calls.internal.command.room.CreateRoomRequest
import com.sendbird.calls.internal.command.room.FetchRoomRequest
import com.sendbird.calls.internal.command.room.RoomInvitationPushCommand
import com.sendbird.calls.internal.command.room.RoomObject
import com.sendbird.calls.internal.command.room.RoomResponse
import java.util.concurrent.ConcurrentHashMap

internal interface RoomFetchListener {
    fun onRoomFetched(roomObject: RoomObject): Room
}

/**
 * The participants of a room as this client sees them.
 */
internal class ParticipantCollection

internal class RoomManager(private val context: Context, private val commandSender: CommandSender) :
    RoomFetchListener, AliveDelegate {
    private val rooms = ConcurrentHashMap<String, Room>()
    private val invitations = ConcurrentHashMap<String, RoomInvitation>()
    private val listeners = ConcurrentHashMap<String, SendBirdCallListener>()

    fun getEventListener(): EventListener = EventListener { command ->
        if (command is RoomInvitationPushCommand) {
            val invitation = RoomInvitation(command.roomInvitationId, command.roomId, command.inviterId)
            invitations[invitation.roomInvitationId] = invitation
            listeners.values.forEach { listener -> runOnThreadOption { listener.onInvitationReceived(invitation) } }
        }
    }

    /**
     * Keeps the newest state of the room, so a cached room is the one last fetched.
     */
    override fun onRoomFetched(roomObject: RoomObject): Room {
        val room = Room(roomObject.roomId, roomObject.createdAt, roomObject.createdBy, roomObject.roomType,
            roomObject.state, roomObject.participantIds)
        rooms[room.roomId] = room
        return room
    }

    /**
     * The socket is back: rooms in the cache are fetched again.
     */
    override fun onConnected() {
        rooms.keys.forEach { fetchRoomById(it, null) }
    }

    fun addSendBirdCallListener(identifier: String, listener: SendBirdCallListener) {
        listeners[identifier] = listener
    }

    fun removeSendBirdCallListener(identifier: String): SendBirdCallListener? = listeners.remove(identifier)

    fun removeAllSendBirdCallListeners() {
        listeners.clear()
    }

    fun createRoom(params: RoomParams, handler: RoomHandler?) {
        sendRoomRequest(CreateRoomRequest(params.roomType), handler)
    }

    fun getCachedRoomById(roomId: String): Room? = rooms[roomId]

    fun fetchRoomById(roomId: String, handler: RoomHandler?) {
        sendRoomRequest(FetchRoomRequest(roomId), handler)
    }

    fun getRoomInvitation(roomInvitationId: String): RoomInvitation? = invitations[roomInvitationId]

    private fun sendRoomRequest(request: Request, handler: RoomHandler?) {
        commandSender.send(request) { command: Command?, e: SendBirdException? ->
            if (command is RoomResponse) {
                val room = onRoomFetched(command.roomObject)
                runOnThreadOption { handler?.onResult(room, null) }
            } else {
                runOnThreadOption { handler?.onResult(null, e ?: SendBirdException.getSendBirdException(1800205)) }
            }
        }
    }
}
