/*
 * Builds a grid of square thumbnails for the entries of the briefcase's Photos category. onCreate
 * sets up the adapter and the grid, then initUI asks the ResourceManager for that category's
 * content list. Each entry goes into the adapter at once, and its image is fetched on its own and
 * stored in the shared thumbnails map when it arrives. Both loads report back off the UI thread,
 * so each result is posted to the UI thread before it touches the adapter or the map. Tapping a
 * cell shows that entry's external reference.
 */
package com.talreria.core;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.talreria.core.model.ApplicationConfiguration;
import com.talreria.core.model.CategoryContent;
import com.talreria.core.model.CategoryContentList;
import com.talreria.core.model.ContentHeader;
import com.talreria.core.resources.XmlResourceLoadedCallback;

import java.util.HashMap;

/**
 * Shows the images of the briefcase's Photos item: the entries of the item's category on the
 * DFMP, each a thumbnail loaded from its external reference. A tapped thumbnail opens its image.
 */
public class ImageThumbnailsActivity extends SherlockBaseAppActivity implements AdapterView.OnItemClickListener {

	/**
	 * Holds the entries in load order; its positions are the grid's positions, and onItemClick
	 * relies on that.
	 */
	private ArrayAdapter<ContentHeader> photos;
	/**
	 * Keyed by entry, and written only on the UI thread; until an entry's image has loaded it has
	 * no value here, so its cell shows no image.
	 */
	private final HashMap<ContentHeader, Drawable> thumbnails = new HashMap<ContentHeader, Drawable>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 90 dp in pixels, e.g. 135 px at a density of 1.5. The same number is used for the cell's
		// side and the column width, so the cells fill the columns.
		final int size = Utils.fromDipToPixels(this, 90);
		photos = new ArrayAdapter<ContentHeader>(this, 0) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView thumbnail = (convertView instanceof ImageView) ? (ImageView) convertView : new ImageView(getContext());
				thumbnail.setLayoutParams(new AbsListView.LayoutParams(size, size));
				thumbnail.setImageDrawable(thumbnails.get(getItem(position)));
				return thumbnail;
			}
		};
		GridView gridView = new GridView(this);
		gridView.setNumColumns(GridView.AUTO_FIT);
		gridView.setColumnWidth(size);
		gridView.setAdapter(photos);
		gridView.setOnItemClickListener(this);
		setContentView(gridView);
		ApplicationConfiguration applicationConfiguration = getApplicationConfiguration();
		if (applicationConfiguration != null) {
			initUI(applicationConfiguration);
		}
	}

	@Override
	public void initUI(ApplicationConfiguration applicationConfiguration) {
		String cid = applicationConfiguration.getBriefcaseItems().get("Photos").getCid();
		BaseAppHelper.getResourceManager().getCategoryContentList(applicationConfiguration, getSessionId(false), cid, false, null,
				new XmlResourceLoadedCallback<CategoryContentList>() {
					@Override
					public void xmlResourceLoaded(final CategoryContentList resource) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showThumbnails(resource);
							}
						});
					}
				});
	}

	private void showThumbnails(CategoryContentList resource) {
		int size = Utils.fromDipToPixels(this, 90);
		for (CategoryContent group : resource.getCategoryContent()) {
			for (final ContentHeader header : group.getHeaders()) {
				photos.add(header);
				Utils.setDrawable(header.getExternalReference(), size, size, new XmlResourceLoadedCallback<Drawable>() {
					@Override
					public void xmlResourceLoaded(final Drawable drawable) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								thumbnails.put(header, drawable);
								// Redraws the grid so that this entry's cell picks up its new
								// image.
								photos.notifyDataSetChanged();
							}
						});
					}
				});
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showEntry(photos.getItem(position).getExternalReference(), false);
	}
}
