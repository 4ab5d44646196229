/*
 * Passing-through state: it may report onDisconnected, then at once hands off to
 * EndpointReconnectingState. By default the handler is skipped, and among these states only
 * EndpointConnectedState's reconnection-failure path passes true.
 */
package com.sendbird.calls.internal.room.endpoint.state

internal class EndpointDisconnectedState(private val context: EndpointStateContext,
                                         private val shouldInvokeDisconnectedHandler: Boolean = false) : EndpointState {
    override val stateName = EndpointDisconnectedState::class.java.simpleName

    override fun onCreate() {
        super.onCreate()
        if (shouldInvokeDisconnectedHandler) {
            context.endpoint.run { onDisconnected?.invoke(this) }
        }
        context.currentState = EndpointReconnectingState(context)
    }

    override fun close(shouldDeleteEndpoint: Boolean) {
        context.currentState = EndpointClosingState(context, shouldDeleteEndpoint)
    }

    override fun connect() {
        super.connect()
    }
}
