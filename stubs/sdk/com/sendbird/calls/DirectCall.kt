// Stand-in for the unserved calls SDK (com.sendbird.calls), written from its callers in this project.
package com.sendbird.calls

import com.sendbird.calls.SendBirdCall.runOnThreadOption
import com.sendbird.calls.handler.CustomItemsHandler
import com.sendbird.calls.internal.client.CommandSender
import com.sendbird.calls.internal.command.directcall.DeleteCustomItemsRequest
import com.sendbird.calls.internal.command.directcall.DeleteCustomItemsResponse
import com.sendbird.calls.internal.command.directcall.UpdateCustomItemsRequest
import com.sendbird.calls.internal.command.directcall.UpdateCustomItemsResponse

/**
 * A one-to-one call, outgoing or incoming. It keeps the call's custom items as the server last sent them.
 */
class DirectCall internal constructor(
    val callId: String,
    val caller: User,
    val callee: User,
    val isVideoCall: Boolean,
    private val commandSender: CommandSender
) {
    var customItems: Map<String, String> = emptyMap()
        private set

    fun updateCustomItems(customItems: Map<String, String>, handler: CustomItemsHandler?) {
        commandSender.send(UpdateCustomItemsRequest(callId, customItems)) { command, e ->
            if (command is UpdateCustomItemsResponse) {
                this.customItems = command.customItems
                runOnThreadOption { handler?.onResult(command.customItems, command.updatedKeys, null) }
            } else {
                runOnThreadOption { handler?.onResult(null, null, e ?: SendBirdException.getSendBirdException(1800208)) }
            }
        }
    }

    /**
     * Null keys delete every item.
     */
    fun deleteCustomItems(keys: Set<String>?, handler: CustomItemsHandler?) {
        commandSender.send(DeleteCustomItemsRequest(callId, keys)) { command, e ->
            if (command is DeleteCustomItemsResponse) {
                this.customItems = command.customItems
                runOnThreadOption { handler?.onResult(command.customItems, command.deletedKeys, null) }
            } else {
                runOnThreadOption { handler?.onResult(null, null, e ?: SendBirdException.getSendBirdException(1800208)) }
            }
        }
    }
}
