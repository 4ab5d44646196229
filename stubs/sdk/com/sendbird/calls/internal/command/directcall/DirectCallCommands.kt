// Stand-in for the unserved calls SDK (com.sendbird.calls.internal.command.directcall), written from its
// callers in this project.
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.DirectCallEndResult
import com.sendbird.calls.DirectCallLog
import com.sendbird.calls.DirectCallUserRole
import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.Request

/**
 * The signed-in user calls [calleeId]; [callId] is of the client's making.
 */
internal class DialRequest(val callId: String, val calleeId: String, val isVideoCall: Boolean) : Request()

internal class DialResponse(val callId: String) : Command()

/**
 * The signed-in user ends the call.
 */
internal class EndCallRequest(val callId: String) : Request()

/**
 * An incoming call, pushed to the callee.
 */
internal class DialPushCommand(val callId: String, val callerId: String, val calleeId: String, val isVideoCall: Boolean) : Command()

/**
 * The caller ended the call before it was answered.
 */
internal class CancelPushCommand(val callId: String) : Command()

/**
 * Null keys delete every item.
 */
internal class DeleteCustomItemsRequest(val callId: String, val keys: Set<String>?) : Request()

internal class DeleteCustomItemsResponse(val customItems: Map<String, String>, val deletedKeys: List<String>) : Command()

internal class UpdateCustomItemsRequest(val callId: String, val customItems: Map<String, String>) : Request()

internal class UpdateCustomItemsResponse(val customItems: Map<String, String>, val updatedKeys: List<String>) : Command()

/**
 * A null [myRole] or [endResults] does not filter.
 */
internal class DirectCallLogListRequest(
    val userId: String,
    val myRole: DirectCallUserRole?,
    val endResults: List<DirectCallEndResult>?,
    val limit: Int,
    val token: String?
) : Request()

internal class DirectCallLogListResponse(
    val callLogs: List<DirectCallLog>,
    val nextToken: String?,
    private val hasNext: Boolean
) : Command() {
    fun hasNext(): Boolean = hasNext
}
