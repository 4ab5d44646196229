package adapters;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;
import com.renlaro.rider.mart.models.datamodels.EProducts;

import java.util.List;

/**
 * A strip of products (item groups): image and name per card; listMode lays a card out horizontally. A
 * tap is handed to onItemClick.
 */
public abstract class EProductAdapter extends CardAdapter<EProducts> {

    public EProductAdapter(Context context, List<EProducts> products, boolean listMode) {
        super(context, products, listMode);
    }

    public abstract void onItemClick(View view, int position);

    @Override
    protected void onCardClick(View view, int position) {
        onItemClick(view, position);
    }

    public List<EProducts> getList() {
        return entries;
    }

    public void setList(List<EProducts> products) {
        this.entries = products;
    }

    /**
     * Pauses the image loads of this list's context; Glide resumes them when the screen starts
     * again.
     */
    public void release() {
        Glide.with(context).pauseRequests();
    }

    @Override
    protected String getName(EProducts entry) {
        return entry.getName();
    }

    @Override
    protected String getImageUrl(EProducts entry) {
        return entry.getImageUrl();
    }
}
