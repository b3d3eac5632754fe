/*
 * Fills a RecyclerView of photo_item cells with image paths. setPaths copies in a new list and
 * notifies the view. On each bind the path, the app_image_default drawable id and the cell's
 * ImageView go to the g_2 chain. The cells carry no click listener.
 */
package aldato.minny.minnie.stickers.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import aldato.minny.minnie.stickers.R;

import com.c.a.g_2;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.PhotoGridHolder> {

    private Context context;
    private List<String> paths = new ArrayList<>();

    public PhotoGridAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public PhotoGridAdapter.PhotoGridHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(PhotoGridAdapter.PhotoGridHolder holder, int position) {
        bindPhoto(holder, position);
    }

    public void bindPhoto(PhotoGridHolder holder, int position) {
        g_2
                .b(context)
                .a(paths.get(position))
                .a(R.drawable.app_image_default)
                .a(holder.photo);
    }

    /**
     * Later edits to the caller's list do not reach the adapter, since its entries are copied
     * here. A null argument throws in addAll after the clear, skipping the notify.
     */
    public void setPaths(ArrayList<String> paths) {
        this.paths.clear();
        this.paths.addAll(paths);
        notifyDataSetChanged();
    }

    public PhotoGridHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_item, parent, false);
        return new PhotoGridHolder(itemView);
    }

    public class PhotoGridHolder extends RecyclerView.ViewHolder {

        public ImageView photo;

        public PhotoGridHolder(View view) {
            super(view);

            photo = (ImageView) view.findViewById(R.id.img);
        }
    }
}
