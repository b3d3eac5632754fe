/*
 * Feeds a list widget with font samples. setFonts copies the entries and notifies the widget, and
 * getView shows "Aa" in the typeface read from the entry's title as an asset path, with a mark
 * when the entry is active. Rows are reused through a FontViewHolder stored in the row view's tag.
 */
package aldato.minny.minnie.stickers.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.Logger;
import aldato.minny.minnie.stickers.R;
import aldato.minny.minnie.stickers.options.StickerTag;

import java.util.ArrayList;

public final class FontAdapter extends BaseAdapter {
	private String tag = this.getClass().getSimpleName();
	private Activity activity;
	private LayoutInflater inflater;
	private ArrayList<StickerTag> fonts = new ArrayList<>();

	public FontAdapter(Activity activity) {
		this.activity = activity;
		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public StickerTag getFont(int pos) {
		return fonts.get(pos);
	}

	/**
	 * Copies into the adapter's own list. A null argument throws after the clear and is logged,
	 * leaving the list empty, and the widget is notified anyway.
	 */
	public void setFonts(ArrayList<StickerTag> fonts) {
		try {
			this.fonts.clear();
			this.fonts.addAll(fonts);
		} catch (Exception e) {
			Logger.logException(e);
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return fonts.size();
	}

	@Override
	public Object getItem(int index) {
		return getFont(index);
	}

	@Override
	public long getItemId(int index) {
		// Ids equal positions, so they do not follow an entry when setFonts replaces the list.
		return index;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FontViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_item_text, null);
			holder = new FontViewHolder();
			holder.label = (TextView) convertView.findViewById(R.id.txt_font_style);
			holder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_selected);

			convertView.setTag(holder);
		} else {
			holder = (FontViewHolder) convertView.getTag();
		}
		// Because the text and the mark are set before the typeface, a font file that
		// createFromAsset cannot load, which throws and is logged, still leaves a correct label
		// and mark.
		try {
			holder.label.setText("Aa");

			if (fonts.get(position).active) {
				holder.selectedIcon.setVisibility(View.VISIBLE);
			} else {
				holder.selectedIcon.setVisibility(View.GONE);
			}

			// A fresh Typeface is read from the assets on every bind; nothing here caches it.
			Typeface tf = Typeface.createFromAsset(activity.getAssets(),
					fonts.get(position).title);
			holder.label.setTypeface(tf);
		} catch (Exception e) {
			Logger.logException(e);
		}

		return convertView;
	}

	public class FontViewHolder {
		TextView label;
		ImageView selectedIcon;
	}

}
