/*
 * Terminal state: entering it reports the closure through the endpoint's onClosed callback, and
 * its close and connect only fall through to the interface defaults, which just log.
 */
package com.sendbird.calls.internal.room.endpoint.state

internal class EndpointClosedState(private val context: EndpointStateContext) : EndpointState {
    override val stateName = EndpointClosedState::class.java.simpleName

    override fun onCreate() {
        super.onCreate()
        context.endpoint.run {
            onClosed?.invoke(this)
        }
    }

    override fun close(shouldDeleteEndpoint: Boolean) {
        super.close(shouldDeleteEndpoint)
    }

    override fun connect() {
        super.connect()
    }
}
