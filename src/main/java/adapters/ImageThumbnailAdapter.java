/*
 * Binds a list of image URLs to a RecyclerView of thumbnails, one per URL, loaded with Glide. The
 * holder keeps the ImageView, so a bind only starts a new load; rows get no click handling here.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renlaro.rider.R;

import java.util.ArrayList;

/**
 * Small thumbnails of an item's images, in a row under the image slider.
 */
public class ImageThumbnailAdapter extends RecyclerView.Adapter<ImageThumbnailAdapter.ThumbnailViewHolder> {
    private final Context context;
    private final ArrayList<String> imageUrls;

    public ImageThumbnailAdapter(Context context, ArrayList<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @NonNull
    @Override
    public ThumbnailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ThumbnailViewHolder(LayoutInflater.from(context).inflate(R.layout.item_image_thumbnail, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ThumbnailViewHolder holder, int position) {
        // centerCrop fills the thumbnail's bounds and trims the overflow, so images of different
        // shapes end up as tiles of the same size; loading into a reused view replaces its earlier
        // request.
        Glide.with(context).load(imageUrls.get(position)).centerCrop().into(holder.image);
    }

    @Override
    public int getItemCount() {
        // A null URL list shows no thumbnails.
        return imageUrls == null ? 0 : imageUrls.size();
    }

    static class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ThumbnailViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivThumbnail);
        }
    }
}
