/*
 * Gives the Gallery an adapter of Integer.MAX_VALUE positions that map onto the picture array by
 * position modulo its length, so scrolling does not reach an end in practice.
 */
package customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * A gallery of pictures that goes round: past the last picture comes the first again.
 */
@SuppressWarnings("deprecation")
public class InfiniteGallery extends Gallery
{
	public InfiniteGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setResourceImages(final int[] resourceImages) {
		setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				// An empty array reports no items, so the modulo in getItem and getView is never
				// reached with a zero length.
				return resourceImages.length == 0 ? 0 : Integer.MAX_VALUE;
			}

			@Override
			public Object getItem(int position) {
				return resourceImages[position % resourceImages.length];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView imageView = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
				imageView.setImageResource(resourceImages[position % resourceImages.length]);
				imageView.setAdjustViewBounds(true);
				return imageView;
			}
		});
		// Starts in the middle, so the user can turn either way.
		if (resourceImages.length > 0) {
			int middle = Integer.MAX_VALUE / 2;
			// Rounds down to a multiple of the length so the first picture shows: with four
			// pictures the middle 1073741823 becomes 1073741820.
			setSelection(middle - middle % resourceImages.length);
		}
	}
}
