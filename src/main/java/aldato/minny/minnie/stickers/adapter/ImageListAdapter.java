/*
 * Displays a list of image paths in a RecyclerView built from photo_item cells. setImages swaps in
 * a new copy of the paths and notifies the view. Each bind passes the path, the app_image_default
 * drawable id and the cell's ImageView to the g_2 chain. The cells do not respond to clicks.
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

public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ImageListHolder> {

    private List<String> paths = new ArrayList<>();
    private Context context;

    public ImageListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public ImageListAdapter.ImageListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ImageListAdapter.ImageListHolder holder, int position) {
        bindImage(holder, position);
    }

    public void bindImage(ImageListHolder holder, int position) {
        g_2
                .b(context)
                .a(paths.get(position))
                .a(R.drawable.app_image_default)
                .a(holder.photo);
    }

    /**
     * The entries are copied, so the caller's list can change afterwards without effect. A null
     * argument makes addAll throw after the clear, before the view is notified.
     */
    public void setImages(ArrayList<String> paths) {
        this.paths.clear();
        this.paths.addAll(paths);
        notifyDataSetChanged();
    }

    public ImageListHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_item, parent, false);
        return new ImageListHolder(itemView);
    }

    public class ImageListHolder extends RecyclerView.ViewHolder {

        public ImageView photo;

        public ImageListHolder(View view) {
            super(view);
            photo = (ImageView) view.findViewById(R.id.img);
        }
    }
}
