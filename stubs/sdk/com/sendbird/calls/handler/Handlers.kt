// Stand-in for the unserved calls SDK (com.sendbird.calls.handler), written from its callers in this project.
package com.sendbird.calls.handler

import com.sendbird.calls.DirectCall
import com.sendbird.calls.DirectCallLog
import com.sendbird.calls.Room
import com.sendbird.calls.RoomInvitation
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.User

fun interface CompletionHandler {
    fun onResult(e: SendBirdException?)
}

fun interface AuthenticateHandler {
    fun onResult(user: User?, e: SendBirdException?)
}

fun interface DialHandler {
    fun onResult(call: DirectCall?, e: SendBirdException?)
}

fun interface CustomItemsHandler {
    fun onResult(customItems: Map<String, String>?, affectedKeys: List<String>?, e: SendBirdException?)
}

fun interface DirectCallLogListQueryResultHandler {
    fun onResult(callLogs: List<DirectCallLog>?, e: SendBirdException?)
}

fun interface RoomListQueryResultHandler {
    fun onResult(rooms: List<Room>, e: SendBirdException?)
}

fun interface RoomHandler {
    fun onResult(room: Room?, e: SendBirdException?)
}

/**
 * Told of call recordings (the stand-in records nothing).
 */
interface RecordingListener

/**
 * Told of incoming calls and of room invitations.
 */
abstract class SendBirdCallListener {
    abstract fun onRinging(call: DirectCall)

    open fun onInvitationReceived(invitation: RoomInvitation) {}
}
