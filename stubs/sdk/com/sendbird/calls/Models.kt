// Stand-in for the unserved calls SDK (com.sendbird.calls), written from its callers in this project:
// the plain value types of the public API.
package com.sendbird.calls

class User internal constructor(val userId: String)

class AuthenticateParams @JvmOverloads constructor(val userId: String, val accessToken: String? = null)

class CallOptions

class DialParams(val calleeId: String) {
    var isVideoCall: Boolean = false
        private set
    var callOptions: CallOptions = CallOptions()
        private set

    fun setVideoCall(videoCall: Boolean): DialParams {
        isVideoCall = videoCall
        return this
    }

    fun setCallOptions(callOptions: CallOptions): DialParams {
        this.callOptions = callOptions
        return this
    }
}

enum class DirectCallUserRole { CALLER, CALLEE }

/**
 * How a call ended: CANCELED when the caller ended it before it was answered.
 */
enum class DirectCallEndResult { NONE, CANCELED, DECLINED, COMPLETED }

/**
 * One ended call as the server keeps it, seen from the user who asked.
 */
class DirectCallLog internal constructor(
    val callId: String,
    val myRole: DirectCallUserRole,
    val endResult: DirectCallEndResult
)

enum class AudioDevice { EARPIECE, SPEAKERPHONE, WIRED_HEADSET, BLUETOOTH }

enum class RoomType { SMALL_ROOM_FOR_VIDEO, LARGE_ROOM_FOR_AUDIO_ONLY }

enum class RoomState { OPEN, DELETED }

class RoomParams(val roomType: RoomType)

class Room internal constructor(
    val roomId: String,
    val createdAt: Long,
    val createdBy: String,
    val roomType: RoomType,
    val state: RoomState,
    val participantIds: List<String>
)

class RoomInvitation internal constructor(val roomInvitationId: String, val roomId: String, val inviterId: String)

class LocalParticipant internal constructor(val participantId: String)
