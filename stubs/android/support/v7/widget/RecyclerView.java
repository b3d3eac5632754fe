// Stand-in for the support library's RecyclerView: every item bound and shown, no recycling.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends FrameLayout {

    private Adapter adapter;
    private LayoutManager layoutManager;
    private final List<ItemDecoration> decorations = new ArrayList<>();

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerViews.remove(this);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.recyclerViews.add(this);
        }
        rebuild();
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        rebuild();
    }

    /** Items here appear and change without animation, so the animator is not used. */
    public void setItemAnimator(ItemAnimator itemAnimator) {
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        rebuild();
    }

    /** Creates and binds a holder for every position and lays the item views out anew. */
    @SuppressWarnings("unchecked")
    void rebuild() {
        removeAllViews();
        if (adapter == null || layoutManager == null) {
            return;
        }
        Context context = getContext();
        boolean horizontal = layoutManager.orientation == LinearLayoutManager.HORIZONTAL;
        int span = layoutManager.spanCount();
        FrameLayout scroller = horizontal ? new HorizontalScrollView(context) : new ScrollView(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        scroller.addView(list, horizontal
                ? new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
                : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout line = list;
        int count = adapter.getItemCount();
        for (int position = 0; position < count; position++) {
            // The support library takes the view type from the adapter's getItemViewType and
            // reuses holders; this stub creates a new holder for each position, always with view
            // type 0.
            ViewHolder holder = adapter.onCreateViewHolder(this, 0);
            holder.position = position;
            adapter.onBindViewHolder(holder, position);
            View itemView = holder.itemView;

            ViewGroup.LayoutParams source = itemView.getLayoutParams();
            LinearLayout.LayoutParams params;
            if (source instanceof MarginLayoutParams) {
                params = new LinearLayout.LayoutParams((MarginLayoutParams) source);
            } else if (source != null) {
                params = new LinearLayout.LayoutParams(source);
            } else {
                params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            Rect offsets = new Rect();
            for (ItemDecoration decoration : decorations) {
                offsets.setEmpty();
                // The support library passes a State and keeps these offsets apart from the item's
                // own margins; this stub passes null and adds the offsets to a copy of the
                // margins.
                decoration.getItemOffsets(offsets, itemView, this, null);
                params.leftMargin += offsets.left;
                params.topMargin += offsets.top;
                params.rightMargin += offsets.right;
                params.bottomMargin += offsets.bottom;
            }

            if (span > 1) {
                // A grid: each line holds span cells of equal share across the list.
                if (position % span == 0) {
                    line = new LinearLayout(context);
                    line.setOrientation(horizontal ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
                    line.setWeightSum(span);
                    list.addView(line, horizontal
                            ? new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
                            : new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
                if (horizontal) {
                    params.height = 0;
                } else {
                    params.width = 0;
                }
                params.weight = 1;
            }
            line.addView(itemView, params);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final List<RecyclerView> recyclerViews = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        /** Every RecyclerView showing this adapter creates and binds all its items again. */
        public final void notifyDataSetChanged() {
            for (RecyclerView recyclerView : new ArrayList<>(recyclerViews)) {
                recyclerView.rebuild();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        private int position = -1;

        /**
         * The support library throws IllegalArgumentException for a null itemView; this stub
         * accepts it.
         */
        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /** The adapter position this holder was bound to. */
        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class LayoutManager {
        int orientation = LinearLayoutManager.VERTICAL;

        int spanCount() {
            return 1;
        }
    }

    public abstract static class ItemDecoration {
        /** Fills outRect with the space to leave around the item's view; none by default. */
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    public static class State {
    }

    public abstract static class ItemAnimator {
    }
}
