/*
 * Binds favourite drivers to rows that show a name, car details and a picture loaded with Glide. A
 * tap on a row goes to the abstract onDriverSelected, which the screen implements.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.R;

import java.util.ArrayList;

import session.Driver;
import com.bumptech.glide.Glide;

/**
 * The rider's favourite drivers near the pickup. Tapping a row hands its position to the screen.
 */
public abstract class DriverAdapter extends RecyclerView.Adapter<DriverAdapter.DriverViewHolder> {
    private final Context context;
    private final ArrayList<Driver> drivers;

    public DriverAdapter(Context context, ArrayList<Driver> drivers) {
        this.context = context;
        this.drivers = drivers;
    }

    /**
     * Despite the parameter name, the value passed here is the tapped row's adapter position, an
     * index into the drivers list.
     */
    public abstract void onDriverSelected(int id);

    @NonNull
    @Override
    public DriverViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DriverViewHolder(LayoutInflater.from(context).inflate(R.layout.item_favourite_driver, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final DriverViewHolder holder, int position) {
        Driver driver = drivers.get(position);
        holder.nameText.setText(driver.getName());
        holder.carText.setText(driver.getCarDetails());
        // Glide loads the picture asynchronously and replaces any earlier request on the same
        // ImageView, so a recycled row does not end up with the previous driver's picture. The
        // ellipse drawable shows while the picture loads, and also when the load fails or the URL
        // is null.
        Glide.with(context).load(driver.getPicture()).placeholder(R.drawable.ellipse).error(R.drawable.ellipse).into(holder.pictureView);
        // The listener is set again on every bind, and it reads the position only when the row is
        // tapped, so it stays correct after rows move.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDriverSelected(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return drivers.size();
    }

    static class DriverViewHolder extends RecyclerView.ViewHolder {
        final ImageView pictureView;
        final TextView nameText;
        final TextView carText;

        DriverViewHolder(View itemView) {
            super(itemView);
            pictureView = itemView.findViewById(R.id.ivDriverPicture);
            nameText = itemView.findViewById(R.id.tvFavouriteDriverName);
            carText = itemView.findViewById(R.id.tvFavouriteDriverCar);
        }
    }
}
