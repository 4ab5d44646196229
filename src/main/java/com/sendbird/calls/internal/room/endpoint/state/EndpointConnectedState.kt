/*
 * Steady state of a live endpoint. On entry it reports onConnected, or onReconnected after a
 * reconnect cycle, and installs a listener that turns a failed peer-connection reconnection into
 * EndpointDisconnectedState with the disconnect handler enabled. It then tells the server the
 * endpoint is connected, and closing moves to EndpointClosingState.
 */
package com.sendbird.calls.internal.room.endpoint.state

import com.sendbird.calls.internal.command.room.RoomConnectedRequest
import com.sendbird.calls.internal.pc.PeerConnectionClientEvent
import com.sendbird.calls.internal.util.Logger

internal class EndpointConnectedState(private val context: EndpointStateContext) : EndpointState {
    override val stateName = EndpointConnectedState::class.java.simpleName

    override fun onCreate() {
        super.onCreate()

        // EndpointReconnectingState sets isReconnecting. Clearing it here makes the next fresh
        // connection report onConnected again.
        if (context.isReconnecting) {
            context.isReconnecting = false
            context.endpoint.run { onReconnected?.invoke(this) }
        } else {
            context.endpoint.run { onConnected?.invoke(this) }
        }
        context.endpoint.peerConnectionClient.peerConnectionClientEvent =
            object : PeerConnectionClientEvent() {
                override fun onPeerConnectionReconnectionFailed() {
                    Logger.e("[$stateName] connection failed")
                    context.execute {
                        // Passing true makes the disconnected state fire onDisconnected before it
                        // starts reconnecting.
                        context.currentState = EndpointDisconnectedState(context,true)
                    }
                }
            }
        sendConnectedRequest()
    }

    override fun close(shouldDeleteEndpoint: Boolean) {
        context.currentState = EndpointClosingState(context, shouldDeleteEndpoint)
    }

    override fun connect() {
        super.connect()
    }

    private fun sendConnectedRequest() {
        // Send the connected request only when audio or video is sendable
        if (!context.endpoint.audioDirection.isSendable() && !context.endpoint.videoDirection.isSendable()) {
            return
        }

        // Even when a direction is sendable, nothing is sent until an endpointId has been stored.
        val endpointId = context.endpoint.endpointId ?: return

        val request = RoomConnectedRequest(
            context.roomContext.roomId,
            context.roomContext.localParticipant.participantId,
            endpointId
        )
        context.roomContext.commandSender.send(request, null)
    }
}
