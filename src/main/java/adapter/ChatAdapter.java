/*
 * Renders chat message JSON objects into recycled rows of R.layout.item_ride_chat, reading the
 * text, timestamp and type of each object by key. The list is held by reference, not copied, so
 * the rows follow the owner's list only after the adapter is notified.
 */
package adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaro.rider.R;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The messages of a trip chat, oldest first. The rider's own messages (type 0) sit on the right,
 * the driver's on the left.
 */
public class ChatAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Shared with the caller; getCount and getView read it afresh on each call.
     */
    private final ArrayList<JSONObject> messages;

    public ChatAdapter(Context context, ArrayList<JSONObject> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when messages are inserted before a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; a new one is inflated only when the list passes none.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_ride_chat, parent, false);
        }
        JSONObject message = messages.get(position);
        TextView messageText = view.findViewById(R.id.tvChatMessage);
        TextView timeText = view.findViewById(R.id.tvChatTime);
        // optString and optInt return "" and 0 for a missing key instead of throwing, so a message
        // with no type is placed like a type 0 message.
        messageText.setText(message.optString("message"));
        timeText.setText(message.optString("created_at"));
        ((LinearLayout) view).setGravity(message.optInt("type") == 0 ? Gravity.END : Gravity.START);
        return view;
    }
}
