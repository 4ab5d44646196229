/*
 * Starting state: connect begins the offer/answer handshake by moving to EndpointOfferingState,
 * and close goes straight to EndpointClosingState. Entering it does nothing beyond the default
 * logging.
 */
package com.sendbird.calls.internal.room.endpoint.state

internal class EndpointIdleState(private val context: EndpointStateContext) : EndpointState {
    override val stateName = EndpointIdleState::class.java.simpleName

    override fun onCreate() {
        super.onCreate()
    }

    override fun close(shouldDeleteEndpoint: Boolean) {
        super.close(shouldDeleteEndpoint)
        context.currentState = EndpointClosingState(context, shouldDeleteEndpoint)
    }

    override fun connect() {
        super.connect()
        context.currentState = EndpointOfferingState(context)
    }
}
