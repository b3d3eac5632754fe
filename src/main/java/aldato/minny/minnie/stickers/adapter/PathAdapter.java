/*
 * Renders image paths as photo_item cells in a RecyclerView. setPaths replaces the contents with a
 * copy and notifies the view. Binding hands the path, the app_image_default drawable id and the
 * cell's ImageView to the g_2 chain. No click handling is attached to the cells.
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

public class PathAdapter extends RecyclerView.Adapter<PathAdapter.PathHolder> {

    private Context context;
    private List<String> paths = new ArrayList<>();

    public PathAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public PathAdapter.PathHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(PathAdapter.PathHolder holder, int position) {
        bindPath(holder, position);
    }

    public void bindPath(PathHolder holder, int position) {
        g_2
                .b(context)
                .a(paths.get(position))
                .a(R.drawable.app_image_default)
                .a(holder.photo);
    }

    /**
     * The paths are copied rather than kept. A null argument throws inside addAll once the list is
     * already cleared, so the view is not notified.
     */
    public void setPaths(ArrayList<String> paths) {
        this.paths.clear();
        this.paths.addAll(paths);
        notifyDataSetChanged();
    }

    public PathHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_item, parent, false);
        return new PathHolder(itemView);
    }

    public class PathHolder extends RecyclerView.ViewHolder {

        public ImageView photo;

        public PathHolder(View view) {
            super(view);
            photo = (ImageView) view.findViewById(R.id.img);
        }
    }
}
