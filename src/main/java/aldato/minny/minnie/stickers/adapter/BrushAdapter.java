/*
 * Shows a list of brush image paths in a RecyclerView, with each cell an ImageView filled by the
 * ImageLoader passed to the constructor. RecyclerView calls onCreateViewHolder, which inflates
 * row_item_brush through createBrushHolder. It then calls onBindViewHolder, which clears the cell
 * and asks the loader to display the path at that position. A tap on a cell or on its image goes
 * through the holder to the listener set with setOnItemClickListener, along with the cell's
 * adapter position.
 */
package aldato.minny.minnie.stickers.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import aldato.minny.minnie.stickers.Activity.MagicActivity;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.Logger;
import aldato.minny.minnie.stickers.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BrushAdapter extends RecyclerView.Adapter<BrushAdapter.BrushViewHolder> {

    private Context context;
    private BrushClickListener listener;
    private List<String> paths = new ArrayList<>();
    private ImageLoader imageLoader;

    /**
     * Keeps the caller's list object itself, not a copy, so the item count follows later changes
     * to it once the adapter is notified.
     */
    public BrushAdapter(MagicActivity context, ArrayList<String> paths, ImageLoader imageLoader) {
        this.context = context;
        this.paths = paths;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public BrushViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBrushHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BrushViewHolder holder, int position) {
        bindBrush(holder, position);
    }

    public void setOnItemClickListener(final BrushClickListener listener) {
        this.listener = listener;
    }

    public void bindBrush(BrushViewHolder holder, int position) {
        String item = paths.get(position);
        System.out.println("emoji_path......................" + item.toString());
        try {

            // Clearing both the resource and the bitmap first keeps a recycled cell from showing
            // the previous brush until the new image arrives.
            holder.image.setImageResource(0);
            holder.image.setImageBitmap(null);
            // Loading is done by the injected ImageLoader; any exception it throws is logged and
            // the cell stays empty.
            imageLoader.displayImage(paths.get(position), holder.image);

        } catch (Exception exception) {
            Logger.logException(exception);

        }
    }

    public BrushViewHolder createBrushHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_brush, parent, false);
        return new BrushViewHolder(itemView);
    }

    public class BrushViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView image;

        public BrushViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.iv_main_gallery);
            view.setTag(view);
            view.setOnClickListener(this);
            image.setOnClickListener(this);
        }

        /**
         * getAdapterPosition gives RecyclerView.NO_POSITION (-1) when the holder is no longer
         * bound or a layout is pending, and that value is passed on unchanged. With no listener
         * set, the tap is dropped.
         */
        @Override
        public void onClick(View view) {
            if (listener != null)
                listener.onItemClick(view, getAdapterPosition());
        }
    }

    public interface BrushClickListener {
        void onItemClick(View view, int pos);
    }
}
