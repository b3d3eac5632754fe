package aldato.minny.minnie.stickers.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import aldato.minny.minnie.stickers.R;
import aldato.minny.minnie.stickers.options.StickerState;

import com.c.a.g_2;

import java.util.ArrayList;
import java.util.List;

public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.EmojiViewHolder> {

    private Context context;
    private EmojiClickListener listener;
    private List<StickerState> items = new ArrayList<>();

    public EmojiAdapter(Activity activity, ArrayList<StickerState> items) {
        this.context = activity;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public EmojiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createEmojiHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(EmojiViewHolder holder, int position) {
        bindEmoji(holder, position);
    }

    public void setOnItemClickListener(final EmojiClickListener listener) {
        this.listener = listener;
    }

    public void bindEmoji(EmojiViewHolder holder, int position) {
        StickerState item = items.get(position);
        System.out.println("emoji_path......................" + item.text);
        g_2
                .b(context)
                .a(Uri.parse("file:///android_asset/" + item.text))
                .a(holder.image);
    }

    public EmojiViewHolder createEmojiHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emojie, parent, false);
        return new EmojiViewHolder(itemView);
    }

    public class EmojiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView image;
        // square cell size: screen width minus padding, split into two columns
        private final int size = (context.getResources().getDisplayMetrics().widthPixels
                - context.getResources().getDimensionPixelSize(R.dimen.inline_padding) * 3) / 2;

        /**
         * The size field is computed before this body runs, because field initializers run right
         * after super(). With a 1080px screen and a 16px inline_padding it is (1080 − 48) / 2 =
         * 516px.
         */
        public EmojiViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.imageview);

            // The inflated params are edited and set back, which makes the image size by size
            // pixels whatever the XML declares.
            ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
            layoutParams.height = size;
            layoutParams.width = size;
            image.setLayoutParams(layoutParams);

            view.setTag(view);
            view.setOnClickListener(this);
            image.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The tapped view and its adapter position are passed on, and the position is
            // NO_POSITION (-1) while the holder is unbound. With no listener set, the tap is
            // dropped.
            if (listener != null)
                listener.onItemClick(view, getAdapterPosition());
        }
    }

    public interface EmojiClickListener {
        void onItemClick(View view, int pos);
    }
}
