// Stand-in for the Android support library's android.support.v7.widget.DefaultItemAnimator
// (items here appear without animation).
package android.support.v7.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
