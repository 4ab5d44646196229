// Stand-in for the unserved calls SDK (com.sendbird.calls.internal.client), written from its callers in this
// project. The calls server is a host that cannot be had here: the API and socket clients reach the
// in-memory CallsServer for their host instead, and get its replies on the main thread.
package com.sendbird.calls.internal.client

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.Request
import com.sendbird.calls.internal.util.Logger
import java.util.concurrent.CopyOnWriteArrayList

internal interface CommandSender {
    fun send(request: Request, handler: ((Command?, SendBirdException?) -> Unit)?)

    /**
     * Ends the session: the token is dropped and the socket closed.
     */
    fun destroy()

    fun setSessionToken(token: String)

    fun onPushMessageReceived(command: Command)
}

/**
 * Told when the socket (re)connects, to catch up on what it missed.
 */
internal interface AliveDelegate {
    fun onConnected()
}

internal fun interface EventListener {
    fun onEvent(command: Command)
}

internal class EventDispatcher {
    private val listeners = CopyOnWriteArrayList<EventListener>()

    fun listen(listener: EventListener) {
        listeners += listener
    }

    fun dispatch(command: Command) {
        listeners.forEach { it.onEvent(command) }
    }
}

/**
 * Hands events from pushes and the socket to the dispatcher, on the main thread.
 */
internal class EventReceiver(context: Context, private val eventDispatcher: EventDispatcher) {
    private val handler = Handler(Looper.getMainLooper())

    fun dispatch(command: Command) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            eventDispatcher.dispatch(command)
        } else {
            handler.post { eventDispatcher.dispatch(command) }
        }
    }
}

internal class ApiClient(apiHost: String, clientId: String) {
    private val server = CallsServer.at(apiHost)
    private val handler = Handler(Looper.getMainLooper())

    fun send(request: Request, sessionToken: String?, replyHandler: ((Command?, SendBirdException?) -> Unit)?) {
        val reply = server.handle(request, sessionToken)
        handler.post { replyHandler?.invoke(reply.command, reply.error) }
    }

    fun closeSession(sessionToken: String) {
        server.closeSession(sessionToken)
    }
}

internal class WebSocketClient(wsHost: String, private val clientId: String) {
    private val server = CallsServer.at(wsHost)
    private val aliveDelegates = CopyOnWriteArrayList<AliveDelegate>()
    private val handler = Handler(Looper.getMainLooper())

    fun addAliveDelegate(delegate: AliveDelegate) {
        aliveDelegates += delegate
    }

    /**
     * On success the delegates are told, then [onConnected] runs; they and [onEvent] run on the main thread.
     */
    fun connect(sessionToken: String?, onEvent: (Command) -> Unit, onConnected: () -> Unit) {
        if (!server.openSocket(clientId, sessionToken) { command -> handler.post { onEvent(command) } }) {
            Logger.e("[WebSocketClient] connect failed: no valid session")
            return
        }
        handler.post {
            aliveDelegates.forEach { it.onConnected() }
            onConnected()
        }
    }

    fun disconnect() {
        server.closeSocket(clientId)
    }
}

/**
 * Sends every request through the API client (the socket only brings events), with the session token.
 */
internal class CommandRouter : CommandSender {
    private lateinit var apiClient: ApiClient
    private lateinit var webSocketClient: WebSocketClient
    private lateinit var eventReceiver: EventReceiver

    @Volatile
    private var sessionToken: String? = null
    private var apiOnlyMode = false

    fun init(apiClient: ApiClient, webSocketClient: WebSocketClient, eventReceiver: EventReceiver) {
        this.apiClient = apiClient
        this.webSocketClient = webSocketClient
        this.eventReceiver = eventReceiver
    }

    override fun send(request: Request, handler: ((Command?, SendBirdException?) -> Unit)?) {
        apiClient.send(request, sessionToken, handler)
    }

    override fun destroy() {
        webSocketClient.disconnect()
        sessionToken?.let { apiClient.closeSession(it) }
        sessionToken = null
    }

    override fun setSessionToken(token: String) {
        sessionToken = token
    }

    override fun onPushMessageReceived(command: Command) {
        eventReceiver.dispatch(command)
    }

    /**
     * In API-only mode no socket is opened and [block] runs at once.
     */
    fun connectWebSocket(block: () -> Unit) {
        if (apiOnlyMode) {
            block()
            return
        }
        webSocketClient.connect(sessionToken, { eventReceiver.dispatch(it) }, block)
    }

    fun disconnectWebSocket() {
        webSocketClient.disconnect()
    }

    fun setApiOnlyMode(apiOnlyMode: Boolean) {
        this.apiOnlyMode = apiOnlyMode
        if (apiOnlyMode) webSocketClient.disconnect()
    }
}
