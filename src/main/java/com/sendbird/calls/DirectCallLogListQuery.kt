/*
 * Pages through the current user's direct call logs: each next() sends one request built from
 * Params and the token left by the previous page, then hands the result to the handler via
 * runOnThreadOption. An atomic flag allows one request in flight, and the response's hasNext
 * answer stops further network calls.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.DirectCallLogListQueryResultHandler
import com.sendbird.calls.internal.UserContainer
import com.sendbird.calls.internal.client.CommandSender
import com.sendbird.calls.internal.command.directcall.DirectCallLogListRequest
import com.sendbird.calls.internal.command.directcall.DirectCallLogListResponse
import com.sendbird.calls.internal.util.Logger
import java.util.concurrent.atomic.AtomicBoolean

class DirectCallLogListQuery private constructor(
    private val commandSender: CommandSender,
    private val params: Params,
    private val userContainer: UserContainer
) {
    /**
     * Chainable builder; each setter returns the same instance, and unset filters stay null.
     */
    class Params {
        internal var limit: Int = 10
        internal var myRole: DirectCallUserRole? = null
        internal var endResults: List<DirectCallEndResult>? = null

        fun setLimit(limit: Int): Params {
            // Out-of-range limits are not rejected: 0 or -5 falls back to the default 10, 150 is
            // capped to 100, and 1..100 passes through.
            this.limit = when {
                (limit <= 0) -> 10
                (limit > 100) -> 100
                else -> limit
            }

            return this
        }

        fun setMyRole(myRole: DirectCallUserRole): Params {
            this.myRole = myRole

            return this
        }

        fun setEndResults(endResults: List<DirectCallEndResult>): Params {
            this.endResults = endResults

            return this
        }
    }

    /**
     * Null before the first page; afterwards holds the response's next token, which the following
     * request sends to continue from there.
     */
    private var token: String? = null
    private val _isLoading = AtomicBoolean(false)
    private val _hasNext = AtomicBoolean(true)

    fun hasNext(): Boolean = _hasNext.get()
    val isLoading: Boolean
        get() = _isLoading.get()

    fun next(handler: DirectCallLogListQueryResultHandler?) {
        Logger.i("[DirectCallLogListQuery] next(handler: $handler)")

        // Once a response reported no more pages, callers get an empty list and no error without
        // any request.
        if (hasNext().not()) {
            SendBirdCall.runOnThreadOption {
                handler?.onResult(mutableListOf(), null)
            }

            return
        }

        // compareAndSet claims the flag atomically, so an overlapping call fails with an error
        // instead of sending a duplicate request.
        if (_isLoading.compareAndSet(false, true).not()) {
            SendBirdCall.runOnThreadOption {
                handler?.onResult(null, SendBirdException.getSendBirdException(1800206))
            }

            return
        }

        val currentUser = userContainer.getCurrentUser()
        if (currentUser == null) {
            // The flag was already claimed above, so it must be released here or later calls would
            // be refused as still loading.
            _isLoading.set(false)
            SendBirdCall.runOnThreadOption {
                handler?.onResult(null, SendBirdException.getSendBirdException(1800303))
            }
            return
        }

        val request = DirectCallLogListRequest(
            currentUser.userId,
            params.myRole,
            params.endResults,
            params.limit,
            token
        )

        // The loading flag is cleared before any handler dispatch, so a handler may call next()
        // again; token and hasNext change only on a successful response, so a failed page can be
        // retried with the same token.
        commandSender.send(request) { command, e ->
            _isLoading.set(false)

            if (e != null) {
                SendBirdCall.runOnThreadOption {
                    handler?.onResult(null, e)
                }
                return@send
            }

            if (command is DirectCallLogListResponse) {
                token = command.nextToken
                _hasNext.set(command.hasNext())

                SendBirdCall.runOnThreadOption {
                    handler?.onResult(command.callLogs, null)
                }
                return@send
            }

            SendBirdCall.runOnThreadOption {
                handler?.onResult(null, SendBirdException.getSendBirdException(1800205))
            }
        }
    }

    companion object {
        internal fun createDirectCallLogListQuery(
            commandSender: CommandSender,
            params: Params,
            userContainer: UserContainer
        ): DirectCallLogListQuery {
            return DirectCallLogListQuery(commandSender, params, userContainer)
        }
    }
}
