/*
 * Waits before retrying a lost connection. On entry it marks the context as reconnecting and
 * replaces the peer connection client. After a delay it moves back to EndpointOfferingState and
 * reports onReconnecting.
 */
package com.sendbird.calls.internal.room.endpoint.state

import com.sendbird.calls.internal.util.Logger
import com.sendbird.calls.internal.util.runDelayed

internal class EndpointReconnectingState(private val context: EndpointStateContext) : EndpointState {
    private companion object {
        @Deprecated("Change to use server's reconnectTime")
        private const val CONNECTION_RETRY_INTERVAL = 5000L
    }

    override val stateName = EndpointReconnectingState::class.java.simpleName

    override fun onCreate() {
        super.onCreate()
        Logger.d("[EndpointStateContext] onCreate() currentState: ${context.currentState.stateName}")

        context.isReconnecting = true
        context.execute {
            context.endpoint.renewPeerConnectionClient()

            // The random jitter of 0 to 1000 ms makes the wait fall between 5000 and 6000 ms.
            val random = (0..1000).random().toLong()
            runDelayed(CONNECTION_RETRY_INTERVAL + random) {
                // The retry is dropped if the state changed during the wait, for example after
                // close.
                if (context.currentState === this@EndpointReconnectingState) {
                    context.currentState = EndpointOfferingState(context)
                    context.endpoint.run { onReconnecting?.invoke(this) }
                }
            }
        }
    }

    override fun close(shouldDeleteEndpoint: Boolean) {
        context.currentState = EndpointClosingState(context, shouldDeleteEndpoint)
    }

    override fun connect() {
        super.connect()
    }
}
