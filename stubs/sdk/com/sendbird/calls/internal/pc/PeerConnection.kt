// Stand-in for the unserved calls SDK (com.sendbird.calls.internal.pc), written from its callers in this
// project. The peer connection moves no media: it answers each step with the event a real one reports
// (a local offer, connected once an answer is set, closed), on the main thread, as WebRTC does on its own.
package com.sendbird.calls.internal.pc

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.sendbird.calls.AudioDevice
import com.sendbird.calls.SendBirdVideoView
import org.webrtc.SessionDescription
import java.util.UUID

internal enum class Direction(val sdpAttribute: String) {
    SEND_RECV("sendrecv"),
    SEND_ONLY("sendonly"),
    RECV_ONLY("recvonly"),
    INACTIVE("inactive");

    fun isSendable(): Boolean = this == SEND_RECV || this == SEND_ONLY

    fun isReceivable(): Boolean = this == SEND_RECV || this == RECV_ONLY
}

internal enum class PeerConnectionClientStatus { ACTIVE }

internal object PeerConnectionClientFactory {
    fun createPeerConnectionClient(
        context: Context,
        isVideoCall: Boolean,
        isOfferer: Boolean,
        status: PeerConnectionClientStatus,
        sdrEnabled: Boolean,
        extraRecordingEnabled: Boolean,
        audioDirection: Direction,
        videoDirection: Direction
    ): PeerConnectionClient {
        return PeerConnectionClient(isVideoCall, audioDirection, videoDirection)
    }
}

/**
 * What a peer connection reports; each event does nothing unless overridden.
 */
internal open class PeerConnectionClientEvent {
    open fun onLocalDescription(isOffer: Boolean, sdp: SessionDescription) {}
    open fun onPeerConnectionError(description: String) {}
    open fun onPeerConnectionClosed() {}
    open fun onPeerConnectionConnected() {}
    open fun onPeerConnectionReconnectionFailed() {}
}

/**
 * Whether the local audio and video tracks are on.
 */
internal class PeerConnection {
    internal var audioEnabled = false
    internal var videoEnabled = false

    fun isAudioEnabled(): Boolean = audioEnabled

    fun isVideoEnabled(): Boolean = videoEnabled
}

internal class PeerConnectionClient(
    private val isVideoCall: Boolean,
    val audioDirection: Direction,
    val videoDirection: Direction
) {
    private val handler = Handler(Looper.getMainLooper())
    private val availableAudioDevices = setOf(AudioDevice.EARPIECE, AudioDevice.SPEAKERPHONE)
    private var audioDeviceChanged: ((AudioDevice?, Set<AudioDevice>) -> Unit)? = null
    private var closed = false

    var peerConnectionClientEvent: PeerConnectionClientEvent? = null
    val peerConnection = PeerConnection()
    var localVideoView: SendBirdVideoView? = null
        private set
    var remoteVideoView: SendBirdVideoView? = null
        private set
    var currentAudioDevice: AudioDevice? = null
        private set

    /**
     * Reports the event to the listener set when it is delivered, unless the connection was closed before.
     */
    private fun report(event: PeerConnectionClientEvent.() -> Unit) {
        handler.post { if (!closed) peerConnectionClientEvent?.event() }
    }

    fun createOffer() {
        val lines = mutableListOf("v=0", "o=- ${UUID.randomUUID()} 2 IN IP4 127.0.0.1", "s=-", "t=0 0",
            "m=audio 9 UDP/TLS/RTP/SAVPF 111", "a=${audioDirection.sdpAttribute}")
        if (isVideoCall) {
            lines += listOf("m=video 9 UDP/TLS/RTP/SAVPF 96", "a=${videoDirection.sdpAttribute}")
        }
        val offer = SessionDescription(SessionDescription.Type.OFFER, lines.joinToString("\r\n", postfix = "\r\n"))
        report { onLocalDescription(true, offer) }
    }

    /**
     * Only an answer that has media lines connects.
     */
    fun setRemoteDescription(sdp: SessionDescription) {
        if (sdp.type == SessionDescription.Type.ANSWER && sdp.description.contains("m=audio")) {
            report { onPeerConnectionConnected() }
        } else {
            report { onPeerConnectionError("Failed to set remote description") }
        }
    }

    fun close() {
        if (closed) return
        handler.post { peerConnectionClientEvent?.onPeerConnectionClosed() }
        closed = true
    }

    fun setLocalVideoView(view: SendBirdVideoView?) {
        localVideoView = view
    }

    fun setRemoteVideoView(view: SendBirdVideoView?) {
        remoteVideoView = view
    }

    /**
     * Reports the device in use and the devices there are, now and on each change: the speaker for
     * video calls, else the earpiece.
     */
    fun startAudioManager(isVideoCall: Boolean, onAudioDeviceChanged: (AudioDevice?, Set<AudioDevice>) -> Unit) {
        audioDeviceChanged = onAudioDeviceChanged
        currentAudioDevice = if (isVideoCall) AudioDevice.SPEAKERPHONE else AudioDevice.EARPIECE
        onAudioDeviceChanged(currentAudioDevice, availableAudioDevices)
    }

    fun selectAudioDevice(audioDevice: AudioDevice): Boolean {
        if (audioDevice !in availableAudioDevices) return false
        currentAudioDevice = audioDevice
        audioDeviceChanged?.invoke(audioDevice, availableAudioDevices)
        return true
    }

    fun setAudioEnabled(enabled: Boolean) {
        peerConnection.audioEnabled = enabled
    }

    /**
     * [byUser]: whether the app asked for it, rather than the SDK; both are applied alike here.
     */
    fun setVideoEnabled(enabled: Boolean, byUser: Boolean) {
        peerConnection.videoEnabled = enabled
    }

    /**
     * There is no camera here: nothing to start.
     */
    fun startVideoSource() {}
}
