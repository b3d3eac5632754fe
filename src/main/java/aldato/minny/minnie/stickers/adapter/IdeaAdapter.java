/*
 * Lists IdeaItem entries in item_fmoreapp cells, each with a title and a thumbnail. Binding sets
 * the title, then passes either the default thumbnail or the thumbnail URL, with the cell's
 * ImageView, to the g_2 chain. The list given to the constructor is kept as is, not copied. Taps
 * on the cell, title or thumbnail reach the listener with the adapter position.
 */
package aldato.minny.minnie.stickers.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import aldato.minny.minnie.stickers.Idea.IdeaItem;
import aldato.minny.minnie.stickers.R;

import com.c.a.g_2;

import java.util.List;

public class IdeaAdapter extends RecyclerView.Adapter<IdeaAdapter.IdeaViewHolder> {

    private Context context;
    private List<IdeaItem> ideas;
    private IdeaClickListener listener;

    public IdeaAdapter(Context context, List<IdeaItem> ideas) {
        this.context = context;
        this.ideas = ideas;
    }

    @Override
    public int getItemCount() {
        return ideas.size();
    }

    @Override
    public IdeaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createIdeaHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(IdeaViewHolder holder, int position) {
        bindIdea(holder, position);
    }

    public void setOnItemClickListener(final IdeaClickListener listener) {
        this.listener = listener;
    }

    public void bindIdea(IdeaViewHolder holder, int position) {
        IdeaItem item = ideas.get(position);
        // The title is set before the try, so it shows even when the thumbnail step throws.
        holder.title.setText(item.getTitle());
        String thumbnailUrl = item.getThumbnailUrl();
        try {
            // an empty thumbnail URL falls back to the default thumbnail
            if (thumbnailUrl.equals("")) {
                g_2.b(context)
                        .a(item.getDefaultThumbnail())
                        .a(holder.thumbnail);
            } else {
                g_2.b(context)
                        .a(item.getThumbnailUrl())
                        .a(holder.thumbnail);
            }
        } catch (Exception ex1) {
            // Any exception from the branch above, including equals called on a null URL, is
            // printed, and the same URL is passed to the chain once more.
            System.out.println("" + ex1.toString());
            g_2.b(context)
                    .a(item.getThumbnailUrl())
                    .a(holder.thumbnail);
        }
    }

    public IdeaViewHolder createIdeaHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fmoreapp, parent, false);
        return new IdeaViewHolder(itemView);
    }

    public class IdeaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView title;
        public ImageView thumbnail;

        /**
         * The root, title and thumbnail all use this holder as their click listener, so a tap on
         * any of them reports the same position, together with the view that was tapped.
         */
        public IdeaViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            view.setTag(view);
            view.setOnClickListener(this);
            title.setOnClickListener(this);
            thumbnail.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Forwards the tap only when a listener is set; the position is NO_POSITION (-1) if
            // the holder is not bound.
            if (listener != null)
                listener.onItemClick(view, getAdapterPosition());
        }
    }

    public interface IdeaClickListener {
        void onItemClick(View view, int pos);
    }
}
