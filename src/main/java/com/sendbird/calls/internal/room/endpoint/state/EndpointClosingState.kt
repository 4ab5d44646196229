/*
 * Tears an endpoint down. On entry it can ask the server to delete the endpoint, then closes the
 * peer connection and waits for the closed event before moving to EndpointClosedState. Later close
 * or connect calls only log.
 */
package com.sendbird.calls.internal.room.endpoint.state

import com.sendbird.calls.internal.command.room.DeleteEndpointRequest
import com.sendbird.calls.internal.pc.PeerConnectionClientEvent

internal class EndpointClosingState(private val context: EndpointStateContext,
                                    private val shouldDeleteEndpoint: Boolean) : EndpointState {
    override val stateName = EndpointClosingState::class.java.simpleName

    override fun onCreate() {
        super.onCreate()

        if (shouldDeleteEndpoint) {
            sendDeleteEndpointRequest()
        }

        // The listener is swapped before close() so that this state catches the closed event.
        context.endpoint.peerConnectionClient.run {
            peerConnectionClientEvent = object : PeerConnectionClientEvent() {
                override fun onPeerConnectionClosed() {
                    context.currentState = EndpointClosedState(context)
                }
            }
            close()
        }
    }

    private fun sendDeleteEndpointRequest() {
        // No request is sent when no endpointId has been stored. The request is sent without a
        // response handler.
        val endpointId = context.endpoint.endpointId ?: return

        val request = DeleteEndpointRequest(
            context.roomContext.roomId,
            context.roomContext.localParticipant.participantId,
            endpointId)
        context.roomContext.commandSender.send(request, null)
    }

    override fun close(shouldDeleteEndpoint: Boolean) {
        super.close(shouldDeleteEndpoint)
    }

    override fun connect() {
        super.connect()
    }
}
