// Stand-in for the unserved calls SDK (com.sendbird.calls.internal.util), written from its callers in this project.
package com.sendbird.calls.internal.util

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.sendbird.calls.internal.client.CommandSender

internal object Logger {
    private const val TAG = "SendBirdCalls"

    fun v(message: String) { Log.v(TAG, message) }
    fun d(message: String) { Log.d(TAG, message) }
    fun i(message: String) { Log.i(TAG, message) }
    fun e(message: String) { Log.e(TAG, message) }
}

private val delayHandler by lazy { Handler(Looper.getMainLooper()) }

/**
 * Runs the block on the main thread after [delayMillis].
 */
internal fun runDelayed(delayMillis: Long, block: () -> Unit) {
    delayHandler.postDelayed(block, delayMillis)
}

/**
 * Collects the SDK's error logs for the server (the stand-in server takes none).
 */
internal class LogCollector(private val commandSender: CommandSender)
