// Stand-in for the unserved calls SDK (com.sendbird.calls.internal.room.endpoint.state), written from its
// callers in this project: the holder of an endpoint's current state.
package com.sendbird.calls.internal.room.endpoint.state

import com.sendbird.calls.internal.room.RoomContext
import com.sendbird.calls.internal.room.endpoint.Endpoint

/**
 * Starts idle. Setting [currentState] enters the new state (its onCreate runs). close and connect go to
 * the current state.
 */
internal class EndpointStateContext(val endpoint: Endpoint, val roomContext: RoomContext) {
    var currentState: EndpointState = EndpointIdleState(this)
        set(value) {
            field = value
            value.onCreate()
        }

    @get:JvmName("getReconnectingFlag")
    var isReconnecting: Boolean = false

    fun isReconnecting(): Boolean = isReconnecting

    fun isConnected(): Boolean = currentState is EndpointConnectedState

    /**
     * Runs a state change from an event thread, one at a time.
     */
    fun execute(block: () -> Unit) {
        synchronized(this) { block() }
    }

    fun close(shouldDeleteEndpoint: Boolean) {
        currentState.close(shouldDeleteEndpoint)
    }

    fun connect() {
        currentState.connect()
    }
}
