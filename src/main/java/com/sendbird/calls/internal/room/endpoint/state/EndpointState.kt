/*
 * Common contract for endpoint states. The default methods only log, so a state that does not
 * override close or connect ignores that call.
 */
package com.sendbird.calls.internal.room.endpoint.state

import com.sendbird.calls.internal.util.Logger

internal interface EndpointState {
    val stateName: String

    fun onCreate() {
        Logger.v("[$stateName] onCreate()")
    }

    fun close(shouldDeleteEndpoint: Boolean) {
        Logger.v("[$stateName] close(shouldDeleteEndpoint: $shouldDeleteEndpoint)")
    }

    fun connect() {
        Logger.v("[$stateName] connect()")
    }
}
