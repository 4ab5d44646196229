/*
 * Binds emergency contacts to rows with a name, a phone number, a share switch and a remove icon.
 * Switch changes and remove taps go, by adapter position, to the two abstract callbacks that a
 * subclass supplies. The contacts list is shared with the caller, so the rows change only after
 * that list is updated and the adapter notified.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.R;

import java.util.ArrayList;

import models.ContactItem;

/**
 * The rider's emergency contacts. Removing a contact and switching ride sharing on or off are left
 * to the screen.
 */
public abstract class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.ContactViewHolder> {
    private final Context context;
    private final ArrayList<ContactItem> contacts;

    public ContactListAdapter(Context context, ArrayList<ContactItem> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    /**
     * Receives the row's adapter position at tap time, not the position the row was bound at, so
     * it still points at the right contact after earlier rows move.
     */
    public abstract void onRemoveContact(int index);

    public abstract void onShareToggled(int index, boolean value);

    @NonNull
    @Override
    public ContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ContactViewHolder(LayoutInflater.from(context).inflate(R.layout.item_emergency_contact, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ContactViewHolder holder, int position) {
        ContactItem contact = contacts.get(position);
        holder.nameText.setText(contact.getName());
        holder.phoneText.setText(contact.getPhone());
        // The listener is cleared before setChecked, so restoring a recycled row's switch state
        // does not report a toggle that the user never made, or report it for the previous
        // contact.
        holder.shareSwitch.setOnCheckedChangeListener(null);
        holder.shareSwitch.setChecked(contact.isAlwaysShareRideDetail());
        // Reads the position through the holder when the switch changes, because the bound
        // position goes stale when rows move.
        holder.shareSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onShareToggled(holder.getAdapterPosition(), isChecked);
            }
        });
        // The listener is set again on every bind, so it always acts on the holder that currently
        // shows the row.
        holder.removeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRemoveContact(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Looks up the row's views once per inflation, so binding does no view lookups.
     */
    static class ContactViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView phoneText;
        final SwitchCompat shareSwitch;
        final ImageView removeIcon;

        ContactViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvContactName);
            phoneText = itemView.findViewById(R.id.tvContactPhone);
            shareSwitch = itemView.findViewById(R.id.switchShareRide);
            removeIcon = itemView.findViewById(R.id.ivRemoveContact);
        }
    }
}
