/*
 * Acts as the internal hub behind the public call API. It builds a command sender, an event
 * receiver and dispatcher, a web socket client, a call manager, a room manager and a log
 * collector, then wires them together. Most public calls are simply forwarded to these parts. The
 * signed-in user lives in a volatile field: authentication sets it from the server response,
 * deauthentication clears it, and dialing and push token calls check it first. Push and webhook
 * payloads are parsed into commands and handed to the sender, which reaches the managers through
 * the dispatcher. Every lateinit field is set only in the private init, and each further init
 * replaces all components and the client id.
 */
package com.sendbird.calls.internal

import android.content.Context

import com.sendbird.calls.AuthenticateParams
import com.sendbird.calls.CallOptions
import com.sendbird.calls.DialParams
import com.sendbird.calls.DirectCall
import com.sendbird.calls.DirectCallLogListQuery
import com.sendbird.calls.Room
import com.sendbird.calls.RoomInvitation
import com.sendbird.calls.RoomListQuery
import com.sendbird.calls.RoomParams
import com.sendbird.calls.SendBirdCall
import com.sendbird.calls.SendBirdCall.runOnThreadOption
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.User
import com.sendbird.calls.handler.AuthenticateHandler
import com.sendbird.calls.handler.CompletionHandler
import com.sendbird.calls.handler.CustomItemsHandler
import com.sendbird.calls.handler.DialHandler
import com.sendbird.calls.handler.RecordingListener
import com.sendbird.calls.handler.RoomHandler
import com.sendbird.calls.handler.SendBirdCallListener
import com.sendbird.calls.internal.client.ApiClient
import com.sendbird.calls.internal.client.CommandRouter
import com.sendbird.calls.internal.client.CommandSender
import com.sendbird.calls.internal.client.EventDispatcher
import com.sendbird.calls.internal.client.EventReceiver
import com.sendbird.calls.internal.client.WebSocketClient
import com.sendbird.calls.internal.command.AuthenticateRequest
import com.sendbird.calls.internal.command.AuthenticateResponse
import com.sendbird.calls.internal.command.CommandFactory
import com.sendbird.calls.internal.command.RegisterPushTokenRequest
import com.sendbird.calls.internal.command.UnregisterAllPushTokensRequest
import com.sendbird.calls.internal.command.UnregisterPushTokenRequest
import com.sendbird.calls.internal.command.directcall.CancelPushCommand
import com.sendbird.calls.internal.command.directcall.DeleteCustomItemsRequest
import com.sendbird.calls.internal.command.directcall.DeleteCustomItemsResponse
import com.sendbird.calls.internal.command.directcall.UpdateCustomItemsRequest
import com.sendbird.calls.internal.command.directcall.UpdateCustomItemsResponse
import com.sendbird.calls.internal.directcall.CallManager
import com.sendbird.calls.internal.room.RoomManager
import com.sendbird.calls.internal.util.LogCollector
import com.sendbird.calls.internal.util.Logger
import com.google.gson.JsonParser

import java.util.UUID

/**
 * The primary constructor builds every component through the init block with the default
 * CommandRouter; appId is var because init(context, appId) can replace it.
 */
internal class SendBirdCallMain(private val context: Context, private var appId: String) : UserContainer {

    /**
     * Selects which host pair getApiHost and getWsHost return.
     */
    enum class Server {
        DEV,
        STAGING,
        PRODUCTION
    }

    companion object {
        /**
         * Read only when init builds hosts, so changing it affects the next init, not the current
         * components; any value other than DEV or STAGING yields the production hosts.
         */
        internal var server = Server.PRODUCTION
    }

    /**
     * Replaced on each init; connectWebSocket, disconnectWebSocket and setApiOnlyMode cast it to
     * CommandRouter and throw ClassCastException if another sender was injected.
     */
    private lateinit var commandSender: CommandSender
    /**
     * Regenerated on every init. Push routing compares the payload's client_id against it, so
     * after a re-init a push carrying the old id no longer matches as "client" but does match as
     * "sibling".
     */
    private lateinit var clientId: String
    private lateinit var callManager: CallManager
    private lateinit var roomManager: RoomManager
    private lateinit var eventReceiver: EventReceiver
    private lateinit var logCollector: LogCollector

    /**
     * The current sign-in user of [SendBirdCall].
     */
    @Volatile
    private var _currentUser: User? = null
    /**
     * Returns whatever the volatile field holds at the moment, null when nobody is signed in.
     */
    override fun getCurrentUser(): User? = _currentUser

    /**
     * The delegated primary constructor has already run init once with a CommandRouter; this
     * second init rebuilds every component around the given sender, replacing the first set.
     */
    internal constructor(context: Context,
                         appId: String,
                         commandSender: CommandSender) : this(context, appId) {
        this.init(context, getApiHost(appId), getWsHost(appId), commandSender)
    }

    private fun getApiHost(appId: String): String {
        return when (server) {
            Server.DEV -> "https://api-$appId.calls-dev.sendbirdtest.com"
            Server.STAGING -> "https://api-$appId.calls-stg.sendbirdtest.com"
            else -> "https://api-$appId.calls.sendbird.com"
        }
    }

    private fun getWsHost(appId: String): String {
        return when (server) {
            Server.DEV -> "wss://ws-$appId.calls-dev.sendbirdtest.com"
            Server.STAGING -> "wss://ws-$appId.calls-stg.sendbirdtest.com"
            else -> "wss://ws-$appId.calls.sendbird.com"
        }
    }

    init {
        this.init(context, appId)
    }

    /**
     * Order matters: the client id must exist before the web socket and API clients are built with
     * it, and the receiver must exist before the router is wired to it.
     */
    private fun init(context: Context,
                     apiHost: String,
                     wsHost: String,
                     commandSender: CommandSender = CommandRouter()) {
        Logger.v("[SendBirdCallMain] init(context: $context, apiHost: $apiHost, wsHost: $wsHost, " +
                "commandSender: $commandSender)")

        /**
         * Generate randomly with UUID for the [clientId].
         */
        clientId = UUID.randomUUID().toString()

        val eventDispatcher = EventDispatcher()
        eventReceiver = EventReceiver(context, eventDispatcher)

        val webSocketClient = WebSocketClient(wsHost, clientId)
        // Only a CommandRouter is attached to the API client, web socket and receiver; any other
        // sender is used exactly as passed in.
        if (commandSender is CommandRouter) {
            commandSender.init(ApiClient(apiHost, clientId), webSocketClient, eventReceiver)
        }

        this.commandSender = commandSender

        // CallManager.
        callManager = CallManager(context, commandSender)
        // The dispatcher fans every incoming event out to both managers, and the web socket
        // reports its liveness to both as well.
        eventDispatcher.listen(callManager.getEventListener())
        webSocketClient.addAliveDelegate(callManager)

        // RoomManager
        roomManager = RoomManager(context, commandSender)
        eventDispatcher.listen(roomManager.getEventListener())
        webSocketClient.addAliveDelegate(roomManager)

        logCollector = LogCollector(commandSender)
    }

    /**
     * Stores the new appId first so that a later argument-free init() rebuilds against the same
     * app.
     */
    internal fun init(context: Context, appId: String) {
        this.appId = appId
        this.init(context, getApiHost(appId), getWsHost(appId))
    }

    /**
     * Used by authenticate when a different user signs in, giving a fresh client id and fresh
     * managers.
     */
    internal fun init() {
        this.init(context, appId)
    }

    /**
     * Runs on its own high-priority thread so that ending calls and destroying the sender do not
     * block the caller. The user is cleared before calls are ended and the sender is destroyed, and
     * the handler always receives null.
     */
    internal fun deauthenticate(handler: CompletionHandler?) {
        val thread = Thread {
            _currentUser = null
            callManager.endAllCalls()
            commandSender.destroy()
            runOnThreadOption {
                if (handler != null) handler.onResult(null)
            }
        }
        thread.priority = Thread.MAX_PRIORITY
        thread.start()
    }

    /**
     * Fails at once with code 1800303 when nobody is signed in. When a token is given, it is
     * unregistered first; if that fails, the handler gets that error and the user stays signed in.
     */
    internal fun deauthenticate(pushToken: String?, handler: CompletionHandler?) {
        if (_currentUser == null) {
            runOnThreadOption { handler?.onResult(SendBirdException.getSendBirdException(1800303)) }
            return
        }

        // A null or empty token skips unregistering and deauthenticates directly.
        if (!pushToken.isNullOrEmpty()) {
            unregisterPushToken(pushToken) { e: SendBirdException? ->
                if (e == null) {
                    deauthenticate(handler)
                } else {
                    runOnThreadOption { handler?.onResult(e) }
                }
            }
        } else {
            deauthenticate(handler)
        }
    }

    /**
     * Requires the sender to be a CommandRouter; the block is passed through unchanged.
     */
    internal fun connectWebSocket(block: () -> Unit) {
        (commandSender as CommandRouter).connectWebSocket(block)
    }

    internal fun disconnectWebSocket() {
        (commandSender as CommandRouter).disconnectWebSocket()
    }

    /**
     * Returns false when the "sendbird_call" key is absent or when an addressed command cannot be
     * parsed; otherwise returns true, even when the push is meant for another client.
     */
    internal fun handleFirebaseMessageData(data: Map<String, String>): Boolean {
        // Firebase data
        run {
            // Because run is inline, this return leaves the whole method, not just the block.
            val callDataString = data["sendbird_call"] ?: return false

            try {
                val callDataJsonObject = JsonParser.parseString(callDataString).asJsonObject

                // The value under "sendbird_call" is itself a JSON string that is parsed again
                // here; the command object inside it is optional.
                val commandData = if (callDataJsonObject.has("command")) {
                    callDataJsonObject.get("command").asJsonObject
                } else {
                    null
                }

                // A missing client_id or receiver_type becomes an empty string, and an empty
                // receiver_type matches no branch below.
                val clientId = if (callDataJsonObject.has("client_id")) {
                    callDataJsonObject.get("client_id").asString
                } else {
                    ""
                }

                val receiverType = if (callDataJsonObject.has("receiver_type")) {
                    callDataJsonObject.get("receiver_type").asString
                } else {
                    ""
                }

                // Example: this client id "A", payload client_id "B", receiver_type "sibling"
                // gives true; the same payload with receiver_type "client" gives false; "user" is
                // accepted whatever the id.
                val success = when {
                    (receiverType == "user") -> true
                    (receiverType == "client" && this.clientId == clientId) -> true
                    (receiverType == "sibling" && this.clientId != clientId) -> true
                    else -> false
                }

                // A push that is not addressed to this client, or that carries no command,
                // dispatches nothing and still ends in true.
                if (success && commandData != null) {
                    val command = CommandFactory.parsePushCommand(commandData)
                    if (command != null) {
                        commandSender.onPushMessageReceived(command)
                    } else {
                        Logger.e("[SendBirdCallMain] failed to parse FCM command.")
                        return false
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return true
    }

    /**
     * Unlike the push path, this payload holds "sendbird_call" as a nested JSON object, not a
     * string, and no receiver filtering is applied; without that key it returns true.
     */
    internal fun handleWebhookCommand(command: String): Boolean {
        run {
            try {
                val callDataJsonObject = JsonParser.parseString(command).asJsonObject

                if (callDataJsonObject.has("sendbird_call")) {
                    val commandData = callDataJsonObject.get("sendbird_call").asJsonObject

                    val cmd = CommandFactory.parsePushCommand(commandData)
                    if (cmd != null) {
                        commandSender.onPushMessageReceived(cmd)
                    } else {
                        Logger.e("[SendBirdCallMain] failed to parse webhook command.")
                        return false
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return true
    }

    /**
     * Goes straight to the event receiver, bypassing the sender and its push handling.
     */
    internal fun simulateReceivingCancelPushCommand(command: CancelPushCommand) {
        eventReceiver.dispatch(command)
    }

    /**
     * A null callOptions is replaced by a default CallOptions before building DialParams.
     */
    internal fun dial(calleeId: String,
                      isVideoCall: Boolean,
                      callOptions: CallOptions?,
                      handler: DialHandler?): DirectCall? {
        return dial(DialParams(calleeId).setVideoCall(isVideoCall).setCallOptions(callOptions ?: CallOptions()), handler)
    }

    internal fun dial(params: DialParams, handler: DialHandler?): DirectCall? {
        // Reads the volatile field once so the null check and the self-call check see the same
        // user.
        val currentUser = _currentUser
        if (currentUser == null) {
            runOnThreadOption {
                handler?.onResult(null, SendBirdException.getSendBirdException(1800303))
            }
            return null
        }

        // A call to the signed-in user's own id is refused with code 1800101, and no call object
        // is created.
        if (params.calleeId == currentUser.userId) {
            runOnThreadOption { handler?.onResult(null, SendBirdException.getSendBirdException(1800101)) }
            return null
        }

        return callManager.dial(currentUser, params, handler)
    }

    internal fun getCall(callId: String?): DirectCall? {
        Logger.v("[SendBirdCallMain] getCall(callId: $callId)")
        return callManager.getCall(callId)
    }

    internal fun getOngoingCalls(): List<DirectCall> {
        Logger.v("[SendBirdMain] getOngoingCalls() ${callManager.getOngoingCalls().map { it.callId }}}")
        return callManager.getOngoingCalls()
    }

    internal fun getOngoingCallCount(): Int {
        val count = callManager.getOngoingCallCount()
        Logger.v("[SendBirdMain] getOngoingCallCount() => $count")
        return count
    }

    internal fun clearAllCalls() {
        callManager.clearAllCalls()
    }

    internal fun getCallManager(): CallManager {
        return callManager
    }

    internal fun getSoundManager(): SoundManager {
        return callManager.getSoundManager()
    }

    /**
     * Empty appId or userId fails before any request. A signed-in user with the same id is
     * returned without contacting the server, and a different id first tears down and rebuilds the
     * whole client.
     */
    internal fun authenticate(appId: String, params: AuthenticateParams, handler: AuthenticateHandler?) {
        Logger.v("[SendBirdCallMain] authenticate(appId: $appId)")

        if (appId.isEmpty()) {
            runOnThreadOption { handler?.onResult(null, SendBirdException.getSendBirdException("APP ID")) }
            return
        }

        if (params.userId.isEmpty()) {
            runOnThreadOption { handler?.onResult(null, SendBirdException.getSendBirdException("User ID")) }
            return
        }

        val block = Runnable {
            // The sender is read from the property when the block runs, so after the reset below
            // it uses the rebuilt sender.
            commandSender.send(AuthenticateRequest(appId, params.userId, params.accessToken)) { command, e ->
                if (e != null) {
                    runOnThreadOption { handler?.onResult(null, e) }
                } else {
                    if (command is AuthenticateResponse) {
                        val token = command.sessionToken
                        // The session token is applied only when the response carries one, so an
                        // earlier token stays in place otherwise.
                        if (token != null) {
                            commandSender.setSessionToken(token)
                        }
                        _currentUser = command.currentUser
                        val statsInterval = command.statsInterval
                        if (statsInterval != null) {
                            // The server's stats interval arrives as a number type and is narrowed
                            // to Int for the call manager.
                            callManager.setStatsInterval(statsInterval.toInt())
                        }
                        // Runs after the user is set, so commands retrieved here are processed
                        // with a signed-in user.
                        callManager.retrieveCommands()
                        runOnThreadOption { handler?.onResult(getCurrentUser(), null) }
                    }
                }
            }
        }

        _currentUser.let {
            if (it == null) {
                block.run()
            } else {
                if (params.userId != it.userId) {
                    // reset the sdk
                    deauthenticate { e: SendBirdException? ->
                        init()
                        block.run()
                    }
                } else {
                    runOnThreadOption { handler?.onResult(getCurrentUser(), null) }
                }
            }
        }
    }

    /**
     * A null token is checked before the user, so it reports the token error even when nobody is
     * signed in; the unique flag is forwarded unchanged in the request.
     */
    internal fun registerPushToken(pushToken: String?, unique: Boolean, handler: CompletionHandler?) {
        if (pushToken == null) {
            runOnThreadOption { handler?.onResult(SendBirdException.getSendBirdException("Push Token")) }
            return
        }

        val currentUser = _currentUser
        if (currentUser == null) {
            runOnThreadOption { handler?.onResult(SendBirdException.getSendBirdException(1800303)) }
            return
        }

        commandSender.send(RegisterPushTokenRequest(currentUser.userId, pushToken, unique)) { _, e ->
            runOnThreadOption { handler?.onResult(e) }
        }
    }

    /**
     * With a null token and a null handler, the method returns silently.
     */
    internal fun unregisterPushToken(pushToken: String?, handler: CompletionHandler?) {
        if (pushToken == null) {
            if (handler != null) {
                runOnThreadOption { handler.onResult(SendBirdException.getSendBirdException("Push Token")) }
            }
            return
        }

        val currentUser = _currentUser
        if (currentUser == null) {
            runOnThreadOption { handler?.onResult(SendBirdException.getSendBirdException(1800303)) }
            return
        }

        commandSender.send(UnregisterPushTokenRequest(currentUser.userId, pushToken)) { _, e ->
            runOnThreadOption { handler?.onResult(e) }
        }
    }

    internal fun unregisterAllPushTokens(handler: CompletionHandler?) {
        val currentUser = _currentUser
        if (currentUser == null) {
            runOnThreadOption { handler?.onResult(SendBirdException.getSendBirdException(1800303)) }
            return
        }

        // Unregisters every token of the signed-in user in a single request; the handler gets the
        // sender's error or null.
        commandSender.send(UnregisterAllPushTokensRequest(currentUser.userId)) { _, e ->
            runOnThreadOption { handler?.onResult(e) }
        }
    }

    /**
     * A call known to the call manager handles the deletion itself. Otherwise a request goes
     * straight to the server, and any reply that is not a DeleteCustomItemsResponse becomes code
     * 1800208, whatever error came back.
     */
    internal fun deleteCustomItems(callId: String, keys: Set<String>?, handler: CustomItemsHandler?) {
        val call = callManager.getCall(callId)
        if (call != null) {
            call.deleteCustomItems(keys, handler)
        } else {
            commandSender.send(DeleteCustomItemsRequest(callId, keys)) { command, e ->
                if (command is DeleteCustomItemsResponse) {
                    runOnThreadOption { handler?.onResult(command.customItems, command.deletedKeys, e) }
                } else {
                    runOnThreadOption { handler?.onResult(null, null, SendBirdException.getSendBirdException(1800208)) }
                }
            }
        }
    }

    /**
     * Passes null keys, which deleteCustomItems forwards unchanged to the call or request.
     */
    internal fun deleteAllCustomItems(callId: String, handler: CustomItemsHandler?) {
        deleteCustomItems(callId, null, handler)
    }

    /**
     * Same routing as deleteCustomItems: a cached call updates itself, otherwise a server request
     * is sent and an unexpected reply maps to code 1800208.
     */
    internal fun updateCustomItems(callId: String, customItems: Map<String, String>, handler: CustomItemsHandler?) {
        val call = callManager.getCall(callId)
        if (call != null) {
            call.updateCustomItems(customItems, handler)
        } else {
            commandSender.send(UpdateCustomItemsRequest(callId, customItems)) { command, e ->
                if (command is UpdateCustomItemsResponse) {
                    runOnThreadOption { handler?.onResult(command.customItems, command.updatedKeys, e) }
                } else {
                    runOnThreadOption { handler?.onResult(null, null, SendBirdException.getSendBirdException(1800208)) }
                }
            }
        }
    }

    /**
     * A null params becomes a default Params, and this object is passed as the UserContainer so
     * the query can read the current user.
     */
    internal fun createDirectCallLogListQuery(params: DirectCallLogListQuery.Params?): DirectCallLogListQuery {
        return DirectCallLogListQuery.createDirectCallLogListQuery(
            commandSender,
            params ?: DirectCallLogListQuery.Params(),
            this
        )
    }

    /**
     * An empty identifier is ignored; otherwise the same listener is registered with both managers
     * under that identifier.
     */
    internal fun addListener(identifier: String, listener: SendBirdCallListener) {
        if (identifier.isNotEmpty()) {
            this.callManager.addSendBirdCallListener(identifier, listener)
            this.roomManager.addSendBirdCallListener(identifier, listener)
        }
    }

    /**
     * Unlike addListener, the identifier is not checked for emptiness and only the call manager is
     * involved.
     */
    internal fun addRecordingListener(identifier: String, listener: RecordingListener) {
        this.callManager.addRecordingListener(identifier, listener)
    }

    /**
     * Removes from both managers but returns only what the room manager removed; an empty
     * identifier removes nothing and yields null.
     */
    internal fun removeListener(identifier: String): SendBirdCallListener? {
        var listener: SendBirdCallListener? = null
        if (identifier.isNotEmpty()) {
            this.callManager.removeSendBirdCallListener(identifier)
            listener = this.roomManager.removeSendBirdCallListener(identifier)
        }
        return listener
    }

    internal fun removeRecordingListener(identifier: String): RecordingListener? {
        return this.callManager.removeRecordingListener(identifier)
    }

    /**
     * Clears listeners in both managers; recording listeners are left in place.
     */
    internal fun removeAllListener() {
        this.callManager.removeAllSendBirdCallListeners()
        this.roomManager.removeAllSendBirdCallListeners()
    }

    internal fun removeAllRecordingListeners() {
        this.callManager.removeAllRecordingListeners()
    }

    /**
     * Reports only the call manager's listener map.
     */
    internal fun getSendBirdCallListeners(): Map<String, SendBirdCallListener> {
        return this.callManager.getSendBirdCallListeners()
    }

    internal fun createRoom(params: RoomParams, handler: RoomHandler?) {
        Logger.v("[SendBirdCallMain] createRoom(params: $params)")
        this.roomManager.createRoom(params, handler)
    }

    internal fun getCachedRoomById(roomId: String): Room? {
        Logger.v("[SendBirdCallMain] getCachedRoomById(roomId: $roomId)")
        return this.roomManager.getCachedRoomById(roomId)
    }

    internal fun fetchRoomById(roomId: String, handler: RoomHandler?) {
        Logger.v("[SendBirdCallMain] fetchRoomById(roomId: $roomId)")
        this.roomManager.fetchRoomById(roomId, handler)
    }

    internal fun createRoomListQuery(params: RoomListQuery.Params): RoomListQuery {
        Logger.v("[SendBirdCallMain] createRoomListQuery(params: $params)")
        // The query gets the room manager so that fetched rooms go through it.
        return RoomListQuery.createRoomListQuery(params, commandSender, roomManager)
    }

    /**
     * Looks up the room manager by id only and returns null when the invitation is not held there.
     */
    internal fun getRoomInvitation(roomInvitationId: String): RoomInvitation? {
        return roomManager.getRoomInvitation(roomInvitationId)
    }

    /**
     * Requires the sender to be a CommandRouter, like the web socket methods.
     */
    internal fun setApiOnlyMode(apiOnlyMode: Boolean) {
        (commandSender as CommandRouter).setApiOnlyMode(apiOnlyMode)
    }
}
