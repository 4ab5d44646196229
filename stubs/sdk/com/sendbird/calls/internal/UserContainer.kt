// Stand-in for the unserved calls SDK (com.sendbird.calls.internal), written from its callers in this project.
package com.sendbird.calls.internal

import com.sendbird.calls.User

internal interface UserContainer {
    fun getCurrentUser(): User?
}

/**
 * The calls' sounds (dialing, ringing); the stand-in plays none.
 */
class SoundManager internal constructor()
