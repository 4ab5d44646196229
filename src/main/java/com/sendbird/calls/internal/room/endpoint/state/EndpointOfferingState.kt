/*
 * Runs the offer side of the handshake. The peer connection creates a local offer, which is sent
 * to the server as a create or update endpoint request. The returned endpointId is stored, and the
 * answer SDP is passed on to EndpointConnectingState. A peer-connection error or an unexpected
 * response leads to EndpointDisconnectedState. Responses that arrive after the state has changed
 * are ignored, apart from saving the id.
 */
package com.sendbird.calls.internal.room.endpoint.state

import com.sendbird.calls.internal.command.RoomRequest
import com.sendbird.calls.internal.command.room.CreateEndpointRequest
import com.sendbird.calls.internal.command.room.CreateEndpointResponse
import com.sendbird.calls.internal.command.room.UpdateEndpointRequest
import com.sendbird.calls.internal.command.room.UpdateEndpointResponse
import com.sendbird.calls.internal.pc.PeerConnectionClientEvent
import com.sendbird.calls.internal.util.Logger
import org.webrtc.SessionDescription

internal class EndpointOfferingState(private val context: EndpointStateContext) : EndpointState {
    override val stateName = EndpointOfferingState::class.java.simpleName

    override fun onCreate() {
        super.onCreate()
        createOffer()
    }

    override fun close(shouldDeleteEndpoint: Boolean) {
        context.currentState = EndpointClosingState(context, shouldDeleteEndpoint)
    }

    override fun connect() {
        super.connect()
    }

    private fun createOffer() {
        val pcc = context.endpoint.peerConnectionClient
        // The previous listener is restored as soon as the offer or an error arrives, so this
        // temporary one handles only the result of this createOffer call.
        val savedListener = pcc.peerConnectionClientEvent
        pcc.peerConnectionClientEvent = object : PeerConnectionClientEvent() {
            override fun onLocalDescription(isOffer: Boolean, sdp: SessionDescription) {
                Logger.v("[$stateName] onLocalDescription()")
                pcc.peerConnectionClientEvent = savedListener

                sendEndpointRequest(sdp.description)
            }

            override fun onPeerConnectionError(description: String) {
                Logger.v("[$stateName] onPeerConnectionError(description: $description)")
                pcc.peerConnectionClientEvent = savedListener
                Logger.e("[$stateName] connection failed")
                context.execute {
                    context.currentState = EndpointDisconnectedState(context)
                }
            }
        }
        pcc.createOffer()
    }

    private fun sendEndpointRequest(sdp: String) {
        val request = getEndpointRequest(context.endpoint.endpointId, sdp)
        // The callback's second argument is ignored. Any command other than the two response types
        // counts as a failure.
        context.roomContext.commandSender.send(request) { command, _ ->
            // Proceed only if [command] is [CreateEndpointResponse] or [UpdateEndpointResponse]
            val (endpointId, answerSdp) = when (command) {
                is CreateEndpointResponse -> {
                    command.endpointId to command.answerSdp
                }
                is UpdateEndpointResponse -> {
                    command.endpointId to command.answerSdp
                }
                else -> {
                    Logger.e("[$stateName] connection failed")
                    context.execute {
                        // The identity check stops a late response from knocking the endpoint out
                        // of a state entered in the meantime, such as closing.
                        if (context.currentState === this@EndpointOfferingState) {
                            context.currentState = EndpointDisconnectedState(context)
                        }
                    }
                    return@send
                }
            }

            // Save endpointId
            context.endpoint.endpointId = endpointId

            if (context.currentState !== this@EndpointOfferingState) return@send
            context.currentState = EndpointConnectingState(context, answerSdp)
        }
    }

    /**
     * A null or empty endpointId means a new endpoint. The first offer, with endpointId null,
     * yields a CreateEndpointRequest carrying both media directions. An offer after reconnecting,
     * with the id saved earlier, yields an UpdateEndpointRequest with only the id and SDP.
     */
    private fun getEndpointRequest(endpointId: String?, sdp: String): RoomRequest {
        return if (endpointId.isNullOrEmpty()) {
            CreateEndpointRequest(
                context.roomContext.roomId,
                context.roomContext.localParticipant.participantId,
                sdp,
                context.endpoint.audioDirection,
                context.endpoint.videoDirection,
            )
        } else {
            UpdateEndpointRequest(
                context.roomContext.roomId,
                context.roomContext.localParticipant.participantId,
                endpointId,
                sdp,
            )
        }
    }
}
