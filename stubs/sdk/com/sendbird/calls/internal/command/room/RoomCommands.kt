// Stand-in for the unserved calls SDK (com.sendbird.calls.internal.command.room), written from its callers
// in this project.
package com.sendbird.calls.internal.command.room

import com.sendbird.calls.RoomListQuery
import com.sendbird.calls.RoomState
import com.sendbird.calls.RoomType
import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.Request
import com.sendbird.calls.internal.command.RoomRequest
import com.sendbird.calls.internal.pc.Direction

/**
 * A room as the server sends it.
 */
internal class RoomObject(
    val roomId: String,
    val createdAt: Long,
    val createdBy: String,
    val roomType: RoomType,
    val state: RoomState,
    val participantIds: List<String>
)

internal class CreateRoomRequest(val roomType: RoomType) : Request()

internal class FetchRoomRequest(override val roomId: String) : RoomRequest()

internal class RoomResponse(val roomObject: RoomObject) : Command()

internal class RoomListRequest(val params: RoomListQuery.Params, val token: String?) : Request()

internal class RoomListResponse(val roomObjects: List<RoomObject>, val nextToken: String?) : Command()

/**
 * An invitation to a room, pushed to the invitee.
 */
internal class RoomInvitationPushCommand(val roomInvitationId: String, val roomId: String, val inviterId: String) : Command()

/**
 * The local participant publishes: the offer [sdp] and what it sends and receives.
 */
internal class CreateEndpointRequest(
    override val roomId: String,
    val participantId: String,
    val sdp: String,
    val audioDirection: Direction,
    val videoDirection: Direction
) : RoomRequest()

internal class CreateEndpointResponse(val endpointId: String?, val answerSdp: String) : Command()

internal class UpdateEndpointRequest(
    override val roomId: String,
    val participantId: String,
    val endpointId: String,
    val sdp: String
) : RoomRequest()

internal class UpdateEndpointResponse(val endpointId: String?, val answerSdp: String) : Command()

internal class DeleteEndpointRequest(override val roomId: String, val participantId: String, val endpointId: String) : RoomRequest()

internal class RoomConnectedRequest(override val roomId: String, val participantId: String, val endpointId: String) : RoomRequest()

/**
 * The local participant's endpoint receives what [participantId] sends.
 */
internal class RoomAttachRequest(
    override val roomId: String,
    val localParticipantId: String,
    val endpointId: String,
    val participantId: String
) : RoomRequest()
