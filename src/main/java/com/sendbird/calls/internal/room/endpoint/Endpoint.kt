/*
 * Manages one media endpoint in a room. It owns a peer connection client and passes connect, close
 * and reconnect tracking to an EndpointStateContext. It attaches to a remote participant by
 * sending a RoomAttachRequest, retrying on failure. The client is built during construction and
 * can be rebuilt by renewPeerConnectionClient, which carries over its video views, audio and video
 * flags and audio device. Callers observe lifecycle and audio device changes through the nullable
 * callback properties.
 */
package com.sendbird.calls.internal.room.endpoint

import com.sendbird.calls.AudioDevice
import com.sendbird.calls.SendBirdCall
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.SendBirdVideoView
import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.room.RoomAttachRequest
import com.sendbird.calls.internal.pc.Direction
import com.sendbird.calls.internal.pc.PeerConnectionClient
import com.sendbird.calls.internal.pc.PeerConnectionClientFactory
import com.sendbird.calls.internal.pc.PeerConnectionClientStatus
import com.sendbird.calls.internal.room.RoomContext
import com.sendbird.calls.internal.room.endpoint.state.EndpointConnectedState
import com.sendbird.calls.internal.room.endpoint.state.EndpointDisconnectedState
import com.sendbird.calls.internal.room.endpoint.state.EndpointStateContext
import com.sendbird.calls.internal.util.Logger
import com.sendbird.calls.internal.util.runDelayed

@Suppress("EXPERIMENTAL_API_USAGE")
internal class Endpoint(
    private val roomContext: RoomContext,
    internal val audioDirection: Direction,
    internal val videoDirection: Direction,
    private val isVideoCall: Boolean,
    audioEnabled: Boolean,
    videoEnabled: Boolean
) {

    /**
     * Stays null until assigned from outside; attach refuses to run while it is null or empty, and
     * tag prints it as null.
     */
    internal var endpointId: String? = null
    /**
     * Set to the participant ID only when an attach request succeeds.
     */
    internal var attachedTo: String? = null

    internal var onConnected: ((Endpoint) -> Unit)? = null
    internal var onDisconnected: ((Endpoint) -> Unit)? = null
    internal var onReconnecting: ((Endpoint) -> Unit)? = null
    internal var onReconnected: ((Endpoint) -> Unit)? = null
    /**
     * Fed by the audio manager started in createPeerConnectionClient, which only starts when the
     * audio direction is sendable.
     */
    internal var onAudioDeviceChanged: ((newAudioDevice: AudioDevice?, availableAudioDevices: Set<AudioDevice>) -> Unit)? = null
    internal var onClosed: ((Endpoint) -> Unit)? = null

    internal lateinit var peerConnectionClient: PeerConnectionClient

    /**
     * Kotlin runs initializers in declaration order, so this block runs before
     * endpointStateContext below is set. createPeerConnectionClient must therefore not touch the
     * state context during construction.
     */
    init {
        createPeerConnectionClient(null, null, audioEnabled, videoEnabled, null)
    }

    private val endpointStateContext = EndpointStateContext(this, roomContext)

    private val tag: String
        get() = "[Endpoint][$endpointId]"

    internal fun attach(participantId: String, completionHandler: (Boolean) -> Unit) {
        Logger.v("$tag attach(participantId: $participantId)")

        // Each failed precondition reports false at once without sending anything.
        if (endpointId.isNullOrEmpty()) {
            Logger.v("$tag endpointId is null or empty.")
            completionHandler(false)
        } else if (!audioDirection.isReceivable() && !videoDirection.isReceivable()) {
            Logger.v("$tag the endpoint is not able to attach because it's not receivable.")
            completionHandler(false)
        } else if (!endpointStateContext.isConnected()) {
            Logger.v("$tag endpoint is not connected yet.")
            completionHandler(false)
        } else {
            val request = RoomAttachRequest(
                roomContext.roomId,
                roomContext.localParticipant.participantId,
                endpointId!!,
                participantId
            )

            // Shared by every retry of this request; it counts failures, not sends.
            var retryCounter = 0

            // Retries the same request with a growing delay until the retry limit is reached.
            fun handleResponse(command: Command?, e: SendBirdException?) {
                if (e == null) {
                    this.attachedTo = participantId

                    completionHandler(true)
                } else {
                    Logger.e("Failed to attach to endpoint. participantId: $participantId, endpointId: $endpointId. retryCounter: $retryCounter")
                    // With a limit of 3, the first failure waits 1000 ms and the second waits 2000
                    // ms. The third reports false, so at most three sends are made.
                    retryCounter++
                    if (retryCounter == ATTACH_RETRY_COUNTER) {
                        completionHandler(false)
                    } else {
                        runDelayed(retryCounter * 1000L) {
                            // Resends the same request object and routes the answer back into
                            // handleResponse, keeping the same counter.
                            roomContext.commandSender.send(request, ::handleResponse)
                        }
                    }
                }
            }

            roomContext.commandSender.send(request, ::handleResponse)
        }
    }

    internal fun close(force: Boolean) {
        endpointStateContext.close(force)
    }

    internal fun connect() {
        endpointStateContext.connect()
    }

    internal fun createPeerConnectionClient(localVideoView: SendBirdVideoView?,
                                            remoteVideoView: SendBirdVideoView?,
                                            audioEnabled: Boolean,
                                            videoEnabled: Boolean,
                                            audioDevice: AudioDevice?
    ) {
        val peerConnectionClient = PeerConnectionClientFactory.createPeerConnectionClient(
            roomContext.context,
            isVideoCall,
            true,
            PeerConnectionClientStatus.ACTIVE,
            sdrEnabled = false,
            extraRecordingEnabled = false,
            audioDirection = audioDirection,
            videoDirection = videoDirection
        )
        // View and audio manager setup is posted to the UI thread, so it may run after the enable
        // flags below are applied. The lambda uses the local client, not the field.
        SendBirdCall.runOnUIThread {
            if (isVideoCall) {
                peerConnectionClient.setRemoteVideoView(remoteVideoView)
                peerConnectionClient.setLocalVideoView(localVideoView)
            }

            if (peerConnectionClient.audioDirection.isSendable()) {
                peerConnectionClient.startAudioManager(isVideoCall) { newAudioDevice, availableAudioDevices ->
                    onAudioDeviceChanged?.invoke(newAudioDevice, availableAudioDevices)
                }
                // A null audioDevice skips selection and logs a null result.
                val result = audioDevice?.let { peerConnectionClient.selectAudioDevice(it) }
                Logger.v("[Endpoint] createPeerConnection(), selectAudioDevice($audioDevice), result: $result")
            }
        }

        peerConnectionClient.setAudioEnabled(audioEnabled)
        peerConnectionClient.setVideoEnabled(videoEnabled, true)

        // Video capture starts only for video calls whose video direction can send.
        if (peerConnectionClient.videoDirection.isSendable() && isVideoCall) {
            peerConnectionClient.startVideoSource()
        }

        // Assigned last, so the field points to the new client only after it is configured.
        this.peerConnectionClient = peerConnectionClient
    }

    internal fun isReconnecting(): Boolean {
        return endpointStateContext.isReconnecting()
    }

    internal fun onConnectionFailed() {
        // Read before execute, which may change currentState; the disconnected state is told
        // whether the endpoint had been connected.
        val wasConnected = endpointStateContext.currentState is EndpointConnectedState
        endpointStateContext.execute {
            endpointStateContext.currentState = EndpointDisconnectedState(endpointStateContext, wasConnected)
        }
    }

    internal fun renewPeerConnectionClient() {
        Logger.d("[Endpoint] renewPeerConnectionClient()")
        // State is read from the old client before close so the replacement keeps the same views,
        // enabled flags and selected audio device.
        val localVideoView = peerConnectionClient.localVideoView
        val remoteVideoView = peerConnectionClient.remoteVideoView
        val isAudioEnabled = peerConnectionClient.peerConnection.isAudioEnabled()
        val isVideoEnabled = peerConnectionClient.peerConnection.isVideoEnabled()
        val audioDevice = peerConnectionClient.currentAudioDevice
        peerConnectionClient.close()
        createPeerConnectionClient(localVideoView, remoteVideoView, isAudioEnabled, isVideoEnabled, audioDevice)
    }

    private companion object {
        @Deprecated("")
        private const val ATTACH_RETRY_COUNTER = 3
    }
}
