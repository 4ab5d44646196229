/*
 * Applies the server's answer SDP to the peer connection and waits for the outcome. A connected
 * event moves to EndpointConnectedState. A closed or error event logs a failure and moves to
 * EndpointDisconnectedState, which starts reconnecting without firing onDisconnected. The
 * temporary listener puts the earlier one back before any transition.
 */
package com.sendbird.calls.internal.room.endpoint.state

import com.sendbird.calls.internal.pc.PeerConnectionClientEvent
import com.sendbird.calls.internal.util.Logger
import org.webrtc.SessionDescription

internal class EndpointConnectingState(private val context: EndpointStateContext,
                                       private val sdp: String) : EndpointState {
    override val stateName = EndpointConnectingState::class.java.simpleName

    override fun onCreate() {
        super.onCreate()
        setRemoteDescription(sdp)
    }

    override fun close(shouldDeleteEndpoint: Boolean) {
        context.currentState = EndpointClosingState(context, shouldDeleteEndpoint)
    }

    override fun connect() {
        super.connect()
    }

    /**
     * The listener that was in place before this call is kept and restored on each outcome, so
     * these handlers only catch events from this one remote description.
     */
    private fun setRemoteDescription(remoteSdp: String) {
        val pcc = context.endpoint.peerConnectionClient
        val savedListener = pcc.peerConnectionClientEvent
        pcc.peerConnectionClientEvent = object : PeerConnectionClientEvent() {
            override fun onPeerConnectionClosed() {
                pcc.peerConnectionClientEvent = savedListener
                Logger.e("[$stateName] connection failed")
                context.execute {
                    context.currentState = EndpointDisconnectedState(context)
                }
            }

            override fun onPeerConnectionConnected() {
                pcc.peerConnectionClientEvent = savedListener
                context.currentState = EndpointConnectedState(context)
            }

            override fun onPeerConnectionError(description: String) {
                pcc.peerConnectionClientEvent = savedListener
                Logger.e("[$stateName] connection failed")
                context.execute {
                    context.currentState = EndpointDisconnectedState(context)
                }
            }
        }
        // The SDP is wrapped as an ANSWER because it is the server's reply to the offer sent from
        // EndpointOfferingState.
        pcc.setRemoteDescription(SessionDescription(SessionDescription.Type.ANSWER, remoteSdp))
    }
}
