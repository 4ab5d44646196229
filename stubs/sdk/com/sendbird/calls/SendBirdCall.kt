// Stand-in for the unserved calls SDK (com.sendbird.calls), written from its callers in this project:
// the SDK's Kotlin files under src/main/java/com/sendbird/calls and com.renlaro.rider.call.CallService.
package com.sendbird.calls

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.sendbird.calls.handler.AuthenticateHandler
import com.sendbird.calls.handler.DialHandler
import com.sendbird.calls.internal.SendBirdCallMain

/**
 * The SDK's entry point. Callbacks to the app are delivered on the main thread.
 */
object SendBirdCall {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    private var appId: String? = null
    private lateinit var main: SendBirdCallMain

    /**
     * Builds the SDK for an app id. Calling it again with the same app id keeps the signed-in user.
     */
    @JvmStatic
    fun init(context: Context, appId: String): Boolean {
        if (appId.isEmpty()) return false
        if (this.appId != appId) {
            main = SendBirdCallMain(context.applicationContext, appId)
            this.appId = appId
        }
        return true
    }

    @JvmStatic
    fun authenticate(params: AuthenticateParams, handler: AuthenticateHandler?) {
        main.authenticate(appId ?: "", params, handler)
    }

    @JvmStatic
    fun dial(params: DialParams, handler: DialHandler?): DirectCall? {
        return main.dial(params, handler)
    }

    /**
     * Runs the block on the thread the app's callbacks use (the main thread): at once when already there.
     */
    internal fun runOnThreadOption(block: () -> Unit) {
        runOnUIThread(block)
    }

    internal fun runOnUIThread(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            mainHandler.post(block)
        }
    }
}
