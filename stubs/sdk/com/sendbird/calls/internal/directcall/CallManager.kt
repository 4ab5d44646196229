// Stand-in for the unserved calls SDK (com.sendbird.calls.internal.directcall), written from its callers in
// this project: the client's one-to-one calls and who is told of them.
package com.sendbird.calls.internal.directcall

import android.content.Context
import com.sendbird.calls.DialParams
import com.sendbird.calls.DirectCall
import com.sendbird.calls.SendBirdCall.runOnThreadOption
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.User
import com.sendbird.calls.handler.DialHandler
import com.sendbird.calls.handler.RecordingListener
import com.sendbird.calls.handler.SendBirdCallListener
import com.sendbird.calls.internal.SoundManager
import com.sendbird.calls.internal.client.AliveDelegate
import com.sendbird.calls.internal.client.CommandSender
import com.sendbird.calls.internal.client.EventListener
import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.RetrieveCommandsRequest
import com.sendbird.calls.internal.command.RetrieveCommandsResponse
import com.sendbird.calls.internal.command.directcall.CancelPushCommand
import com.sendbird.calls.internal.command.directcall.DialPushCommand
import com.sendbird.calls.internal.command.directcall.DialRequest
import com.sendbird.calls.internal.command.directcall.DialResponse
import com.sendbird.calls.internal.command.directcall.EndCallRequest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

internal class CallManager(private val context: Context, private val commandSender: CommandSender) : AliveDelegate {
    private val calls = ConcurrentHashMap<String, DirectCall>()
    private val listeners = ConcurrentHashMap<String, SendBirdCallListener>()
    private val recordingListeners = ConcurrentHashMap<String, RecordingListener>()
    private val soundManager = SoundManager()
    private var statsIntervalSeconds = 0

    fun getEventListener(): EventListener = EventListener { command -> handleCommand(command) }

    /**
     * An incoming call is kept and rung on every listener; a cancel drops the call.
     */
    private fun handleCommand(command: Command) {
        when (command) {
            is DialPushCommand -> {
                if (calls.containsKey(command.callId)) return
                val call = DirectCall(command.callId, User(command.callerId), User(command.calleeId),
                    command.isVideoCall, commandSender)
                calls[call.callId] = call
                listeners.values.forEach { listener -> runOnThreadOption { listener.onRinging(call) } }
            }
            is CancelPushCommand -> calls.remove(command.callId)
        }
    }

    override fun onConnected() {
        retrieveCommands()
    }

    fun endAllCalls() {
        calls.keys.forEach { callId -> commandSender.send(EndCallRequest(callId), null) }
        calls.clear()
    }

    /**
     * The call is returned at once, under an id of the client's making; the handler gets it once the
     * server has it, and a call the server refuses is dropped.
     */
    fun dial(caller: User, params: DialParams, handler: DialHandler?): DirectCall? {
        val call = DirectCall(UUID.randomUUID().toString(), caller, User(params.calleeId), params.isVideoCall, commandSender)
        calls[call.callId] = call
        commandSender.send(DialRequest(call.callId, params.calleeId, params.isVideoCall)) { command, e ->
            if (command is DialResponse) {
                runOnThreadOption { handler?.onResult(call, null) }
            } else {
                calls.remove(call.callId)
                runOnThreadOption { handler?.onResult(null, e ?: SendBirdException.getSendBirdException(1800205)) }
            }
        }
        return call
    }

    fun getCall(callId: String?): DirectCall? = callId?.let { calls[it] }

    fun getOngoingCalls(): List<DirectCall> = calls.values.toList()

    fun getOngoingCallCount(): Int = calls.size

    /**
     * Forgets the calls without ending them on the server.
     */
    fun clearAllCalls() {
        calls.clear()
    }

    fun getSoundManager(): SoundManager = soundManager

    fun setStatsInterval(seconds: Int) {
        statsIntervalSeconds = seconds
    }

    /**
     * Takes the events the server kept while no client of this user took them.
     */
    fun retrieveCommands() {
        commandSender.send(RetrieveCommandsRequest()) { command, _ ->
            if (command is RetrieveCommandsResponse) command.commands.forEach { handleCommand(it) }
        }
    }

    fun addSendBirdCallListener(identifier: String, listener: SendBirdCallListener) {
        listeners[identifier] = listener
    }

    fun removeSendBirdCallListener(identifier: String): SendBirdCallListener? = listeners.remove(identifier)

    fun removeAllSendBirdCallListeners() {
        listeners.clear()
    }

    fun getSendBirdCallListeners(): Map<String, SendBirdCallListener> = listeners.toMap()

    fun addRecordingListener(identifier: String, listener: RecordingListener) {
        recordingListeners[identifier] = listener
    }

    fun removeRecordingListener(identifier: String): RecordingListener? = recordingListeners.remove(identifier)

    fun removeAllRecordingListeners() {
        recordingListeners.clear()
    }
}
