package aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Half the space on every side of an item, so neighbours stand the whole space apart. */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Edge items get only half the space on their outer side. Odd values lose a pixel: 9 gives
        // 4 per side, so neighbours stand 8 apart.
        outRect.set(space / 2, space / 2, space / 2, space / 2);
    }
}
