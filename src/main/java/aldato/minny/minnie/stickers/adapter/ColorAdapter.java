/*
 * Backs a list widget with color swatches. setColors copies the given entries and notifies the
 * widget, and getView paints each entry's label, parsed as a color, with a mark shown when the
 * entry's enabled flag is set. Rows are recycled through a ColorViewHolder kept in the row view's
 * tag.
 */
package aldato.minny.minnie.stickers.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.Logger;
import aldato.minny.minnie.stickers.R;
import aldato.minny.minnie.stickers.options.StickerEntry;

import java.util.ArrayList;

public final class ColorAdapter extends BaseAdapter {
	private String tag = this.getClass().getSimpleName();
	private Activity activity;
	private LayoutInflater inflater;
	private ArrayList<StickerEntry> colors = new ArrayList<>();

	public ColorAdapter(Activity activity) {
		this.activity = activity;
		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public StickerEntry getColor(int pos) {
		return colors.get(pos);
	}

	/**
	 * Copies the entries into the adapter's own list. A null argument throws after the clear; that
	 * is caught and logged, the list ends empty, and the change is still announced.
	 */
	public void setColors(ArrayList<StickerEntry> colors) {
		try {
			this.colors.clear();
			this.colors.addAll(colors);
		} catch (Exception e) {
			Logger.logException(e);
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return colors.size();
	}

	@Override
	public Object getItem(int index) {
		return getColor(index);
	}

	@Override
	public long getItemId(int index) {
		// The id is simply the position, so ids do not stay attached to an entry across setColors
		// calls.
		return index;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ColorViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_item_color, null);
			holder = new ColorViewHolder();
			holder.colorView = (ImageView) convertView
					.findViewById(R.id.iv_color);
			holder.selectedView = (ImageView) convertView
					.findViewById(R.id.iv_selected);

			convertView.setTag(holder);
		} else {
			holder = (ColorViewHolder) convertView.getTag();
		}
		// Color.parseColor turns a label such as "#FF0000" into opaque red and throws on text it
		// cannot read. That exception is logged, and the recycled row keeps the background and
		// mark it already had.
		try {
			holder.colorView.setBackgroundColor(Color
					.parseColor(colors.get(position).label));

			if (colors.get(position).enabled) {
				holder.selectedView.setVisibility(View.VISIBLE);
			} else {
				holder.selectedView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		return convertView;
	}

	public class ColorViewHolder {
		ImageView selectedView;
		ImageView colorView;
	}

}
