/*
 * Binds a Gson JsonArray of chat messages to a RecyclerView, reading each message object at bind
 * time. stringOf turns a missing or JSON-null field into an empty string, so no field is required.
 * The side and colours follow the sender field, so a message without a sender is drawn as another
 * party's.
 */
package adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renlaro.rider.R;

/**
 * The messages of an order's help chat, as the server keeps them: objects with "text", "sender"
 * and, when present, "time". The user's own messages ("sender" "user") sit on the right, the
 * others on the left.
 */
public class ChatMessagesAdapter extends RecyclerView.Adapter<ChatMessagesAdapter.MessageViewHolder> {
    private final Context context;
    private final JsonArray messages;

    public ChatMessagesAdapter(Context context, JsonArray messages) {
        this.context = context;
        this.messages = messages;
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_chat_message, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        // getAsJsonObject throws if an array element is not a JSON object, so every element has to
        // be one.
        JsonObject message = messages.get(position).getAsJsonObject();
        holder.text.setText(stringOf(message, "text"));
        holder.time.setText(stringOf(message, "time"));
        // Calling equals on the literal means a missing sender, read as an empty string, never
        // matches; only the exact text "user" counts as the user's own.
        boolean mine = "user".equals(stringOf(message, "sender"));
        ((LinearLayout) holder.itemView).setGravity(mine ? Gravity.END : Gravity.START);
        holder.text.setBackgroundColor(ContextCompat.getColor(context, mine ? R.color.new_green : R.color.color_app_gray_trans));
        holder.text.setTextColor(ContextCompat.getColor(context, mine ? R.color.color_white : R.color.blackColor));
    }

    /**
     * Returns an empty string for an absent or JSON-null member; a numeric member comes back in
     * its text form.
     */
    private static String stringOf(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    @Override
    public int getItemCount() {
        // A null array shows as an empty chat.
        return messages == null ? 0 : messages.size();
    }

    static class MessageViewHolder extends RecyclerView.ViewHolder {
        final TextView text;
        final TextView time;

        /**
         * Looks up both text views once per row, so binds skip findViewById.
         */
        MessageViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.tvChatMessage);
            time = itemView.findViewById(R.id.tvChatTime);
        }
    }
}
