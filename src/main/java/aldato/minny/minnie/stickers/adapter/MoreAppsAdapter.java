/*
 * Lists IdeaItem entries as item_moreapps cells, each with a title and a square thumbnail. Binding
 * sets the title, then gives the g_2 chain either the default thumbnail, when the URL is empty, or
 * the URL itself, plus the thumbnail view. Each holder sizes its thumbnail from the screen width
 * when it is created. Taps on the cell, title or thumbnail are forwarded to the listener with the
 * adapter position.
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

public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.MoreAppsViewHolder> {

    private Context context;
    private MoreAppsClickListener listener;
    private List<IdeaItem> ideas;

    public MoreAppsAdapter(Context context, List<IdeaItem> ideas) {
        this.context = context;
        this.ideas = ideas;
    }

    @Override
    public int getItemCount() {
        return ideas.size();
    }

    @Override
    public MoreAppsAdapter.MoreAppsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMoreAppHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(MoreAppsAdapter.MoreAppsViewHolder holder, int position) {
        bindMoreApp(holder, position);
    }

    public void setOnItemClickListener(final MoreAppsAdapter.MoreAppsClickListener listener) {
        this.listener = listener;
    }

    public void bindMoreApp(MoreAppsAdapter.MoreAppsViewHolder holder, int position) {
        IdeaItem item = ideas.get(position);
        // Setting the title outside the try keeps it visible even if loading the thumbnail fails.
        holder.title.setText(item.getTitle());
        String thumbnailUrl = item.getThumbnailUrl();
        try {
            // an empty thumbnail URL falls back to the default thumbnail
            if (thumbnailUrl.equals("")) {
                g_2
                        .b(context)
                        .a(item.getDefaultThumbnail())
                        .a(holder.thumbnail);
            } else {
                g_2
                        .b(context)
                        .a(item.getThumbnailUrl())
                        .a(holder.thumbnail);
            }
        } catch (Exception ex1) {
            // Whatever the branch above throws is printed, and the chain is called again with the
            // URL. That includes the NullPointerException from equals when the URL is null.
            System.out.println("" + ex1.toString());
            g_2
                    .b(context)
                    .a(item.getThumbnailUrl())
                    .a(holder.thumbnail);
        }
    }

    public MoreAppsViewHolder createMoreAppHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moreapps, parent, false);
        return new MoreAppsViewHolder(itemView);
    }

    public class MoreAppsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView title;
        public ImageView thumbnail;
        private final int size;

        public MoreAppsViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);

            // square thumbnail size: screen width minus padding, split into four columns
            size = (context.getResources().getDisplayMetrics().widthPixels
                    - context.getResources().getDimensionPixelSize(R.dimen.inline_padding) * 4) / 4;
            // With a 1080px screen and a 16px inline_padding, the size above is (1080 − 64) / 4 =
            // 254px. Writing it into the params makes the thumbnail square at that size,
            // overriding the XML.
            ViewGroup.LayoutParams layoutParams = thumbnail.getLayoutParams();
            layoutParams.height = size;
            layoutParams.width = size;
            thumbnail.setLayoutParams(layoutParams);

            view.setTag(view);
            view.setOnClickListener(this);
            title.setOnClickListener(this);
            thumbnail.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Forwards the tapped view and the position, which may be NO_POSITION (-1) for an
            // unbound holder. With no listener set, the tap is ignored.
            if (listener != null)
                listener.onItemClick(view, getAdapterPosition());
        }
    }

    public interface MoreAppsClickListener {
        void onItemClick(View view, int pos);
    }
}
