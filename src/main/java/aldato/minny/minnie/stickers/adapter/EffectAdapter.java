/*
 * Lists effect records in a RecyclerView, each cell showing a drawable found by the record's name
 * plus a selection mark when its visible flag is set. onCreateViewHolder inflates row_item_effect
 * through createEffectHolder, and onBindViewHolder clears the icon, sets the drawable and toggles
 * the mark. The list passed to the constructor is kept, not copied, so changes to it show after
 * the adapter is notified. Taps on the cell or its icon reach the listener with the cell's adapter
 * position.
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
import aldato.minny.minnie.stickers.options.StickerRecord;

import java.util.ArrayList;
import java.util.List;

public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectViewHolder> {

    private Context context;
    private EffectClickListener listener;
    private List<StickerRecord> items = new ArrayList<>();

    public EffectAdapter(MagicActivity context, ArrayList<StickerRecord> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createEffectHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(EffectViewHolder holder, int position) {
        bindEffect(holder, position);
    }

    public void setOnItemClickListener(final EffectClickListener listener) {
        this.listener = listener;
    }

    public void bindEffect(EffectViewHolder holder, int position) {
        StickerRecord recordItem = items.get(position);
        System.out.println("emoji_path......................" + recordItem.toString());
        try {
            holder.icon.setImageResource(0);
            holder.icon.setImageBitmap(null);

            // getIdentifier looks up a drawable by its resource name in this package, so a name
            // "sepia" would find R.drawable.sepia. It returns 0 when no such drawable exists,
            // which leaves the icon empty.
            holder.icon.setImageResource(context.getResources().getIdentifier(items.get(position).name,
                    "drawable", context.getPackageName()));

            if (items.get(position).visible) {

                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIcon.setVisibility(View.GONE);
            }
        } catch (Exception exception) {
            Logger.logException(exception);
        }
    }

    public EffectViewHolder createEffectHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_effect, parent, false);
        return new EffectViewHolder(itemView);
    }

    public class EffectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView icon;
        public ImageView selectedIcon;

        public EffectViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.iv_main_gallery);
            selectedIcon = (ImageView) view.findViewById(R.id.iv_selected);
            view.setTag(view);
            view.setOnClickListener(this);
            icon.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position comes from getAdapterPosition and may be NO_POSITION (-1) while the
            // holder is unbound; the tap is ignored if no listener is set.
            if (listener != null)
                listener.onItemClick(view, getAdapterPosition());
        }
    }

    public interface EffectClickListener {
        void onItemClick(View view, int pos);
    }
}
