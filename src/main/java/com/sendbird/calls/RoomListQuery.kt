/*
 * Pages through rooms matching Params: next() sends a list request with the stored token, sorts
 * the returned room objects newest first, converts each through the RoomFetchListener, and
 * delivers the list via runOnThreadOption. Assigning nextToken also updates hasNext, and an atomic
 * flag keeps one request in flight. Every handler call receives a non-null list, empty on any
 * failure.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.RoomListQueryResultHandler
import com.sendbird.calls.internal.client.CommandSender
import com.sendbird.calls.internal.command.room.RoomListRequest
import com.sendbird.calls.internal.command.room.RoomListResponse
import com.sendbird.calls.internal.room.RoomFetchListener
import java.util.concurrent.atomic.AtomicBoolean

class RoomListQuery private constructor (
    private val params: Params,
    private val commandSender: CommandSender,
    private val roomFetchListener: RoomFetchListener,
) {
    // A missing next token means there are no more pages.
    private var nextToken: String? = null
        set(value) {
            // The initial null does not run this setter, so hasNext starts true and the first
            // next() still sends a request; only a response without a token turns it false.
            _hasNext.set(value != null)
            field = value
        }
    private val _isLoading = AtomicBoolean(false)
    private val _hasNext = AtomicBoolean(true)

    fun hasNext(): Boolean = _hasNext.get()
    val isLoading: Boolean
        get() = _isLoading.get()

    fun next(handler: RoomListQueryResultHandler?) {
        if (!hasNext()) {
            SendBirdCall.runOnThreadOption {
                handler?.onResult(emptyList(), null)
            }
            return
        }

        // Unlike the no-more-pages case, an overlapping call gets an empty list together with an
        // error, so callers must check the error before trusting an empty result.
        if (!_isLoading.compareAndSet(false, true)) {
            SendBirdCall.runOnThreadOption {
                handler?.onResult(emptyList(), SendBirdException.getSendBirdException(1800206))
            }
            return
        }

        // The flag is released first so a handler can start the next page; nextToken is left
        // untouched on errors, so a retry resends the same token.
        commandSender.send(RoomListRequest(params, nextToken)) { command, error ->
            _isLoading.set(false)

            error?.let {
                SendBirdCall.runOnThreadOption {
                    handler?.onResult(emptyList(), error)
                }
                return@send
            }

            val response = command as? RoomListResponse
            if (response == null) {
                SendBirdCall.runOnThreadOption {
                    handler?.onResult(emptyList(), SendBirdException.getSendBirdException(1800205))
                }
                return@send
            }

            // Updating the token here also decides hasNext through the setter above.
            nextToken = response.nextToken

            // Sorting uses the raw objects' createdAt before conversion, so the handler's list is
            // ordered by descending creation time.
            val rooms = response.roomObjects
                .sortedByDescending { it.createdAt }
                .map { roomFetchListener.onRoomFetched(it) }

            SendBirdCall.runOnThreadOption {
                handler?.onResult(
                    rooms,
                    null
                )
            }
        }
    }

    /**
     * Read-only public getters over private fields set through chainable setters; empty id lists
     * and null filters are the defaults.
     */
    class Params {
        val createdAtRange: Range?
            get() = _createdAtRange
        val currentParticipantCountRange: Range?
            get() = _currentParticipantCountRange
        val state: RoomState?
            get() = _state
        val type: RoomType?
            get() = _type
        val limit: Int
            get() = _limit
        val roomIds: List<String>
            get() = _roomIds
        val createdUserIds: List<String>
            get() = _createdUserIds

        private var _createdAtRange: Range? = null
        private var _currentParticipantCountRange: Range? = null
        private var _state: RoomState? = null
        private var _type: RoomType? = null
        private var _limit: Int = LIMIT_DEFAULT
        private var _roomIds: List<String> = emptyList()
        private var _createdUserIds: List<String> = emptyList()

        fun setRangeForCreatedAt(range: Range): Params {
            _createdAtRange = range
            return this
        }

        fun setRangeForCurrentParticipantCount(range: Range): Params {
            _currentParticipantCountRange = range
            return this
        }

        fun setState(state: RoomState): Params {
            _state = state
            return this
        }

        fun setType(type: RoomType): Params {
            _type = type
            return this
        }

        fun setLimit(limit: Int): Params {
            // Clamps into 1..100, so 0 becomes 1 and 250 becomes 100; unlike the direct call log
            // query, non-positive values do not fall back to the default 10.
            _limit = limit.coerceAtLeast(LIMIT_MIN).coerceAtMost(LIMIT_MAX)

            return this
        }

        fun setRoomIds(roomIds: List<String>): Params {
            _roomIds = roomIds
            return this
        }

        fun setCreatedByUserIds(userIds: List<String>): Params {
            _createdUserIds = userIds
            return this
        }

        companion object {
            private const val LIMIT_DEFAULT = 10
            private const val LIMIT_MIN = 1
            private const val LIMIT_MAX = 100
        }
    }

    companion object {
        internal fun createRoomListQuery(
            params: Params,
            commandSender: CommandSender,
            roomFetchListener: RoomFetchListener,
        ): RoomListQuery {
            return RoomListQuery(params, commandSender, roomFetchListener)
        }
    }
}
