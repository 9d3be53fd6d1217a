package com.talreria.core.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.talreria.core.Utils;
import com.talreria.core.listeners.SpeedScrollListener;
import com.talreria.core.model.ApplicationConfiguration;
import com.talreria.core.model.CategoryConfiguration;
import com.talreria.core.model.CategoryContent;
import com.talreria.core.model.CategoryContentList;
import com.talreria.core.model.ContentHeader;
import com.talreria.core.resources.XmlResourceLoadedCallback;

import java.util.HashMap;

/**
 * Shows a category content list as it came from the DFMP: a row for each group and, below it,
 * a row for each of its entries with the entry's image, title and summary (for a Twitter feed,
 * its latest tweet).
 */
public class CategoriesContentListAdapter extends BaseExpandableListAdapter {

	protected final Context context;
	private CategoryContentList categoryContentList;
	private boolean search;
	/**
	 * The entries' images by ImageSrc; null while one loads or when it did not load.
	 */
	private final HashMap<String, Drawable> images = new HashMap<String, Drawable>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public CategoriesContentListAdapter(Context context, ApplicationConfiguration applicationConfiguration,
			CategoryConfiguration categoryConfiguration, SpeedScrollListener listener) {
		this.context = context;
	}

	/**
	 * A search's list titles each group with its number of results.
	 */
	public void setSearch(boolean search) {
		this.search = search;
	}

	public CategoryContentList getCategoryContentList() {
		return categoryContentList;
	}

	public void setCategoryContentList(CategoryContentList categoryContentList) {
		this.categoryContentList = categoryContentList;
		notifyDataSetChanged();
	}

	/**
	 * Shows this adapter's content in the list, every group expanded.
	 */
	public void resume(ExpandableListView listView) {
		listView.setAdapter(this);
		for (int i = 0; i < getGroupCount(); i++) {
			listView.expandGroup(i);
		}
	}

	@Override
	public int getGroupCount() {
		return (categoryContentList == null) ? 0 : categoryContentList.getCategoryContent().size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return getGroup(groupPosition).getHeaders().size();
	}

	@Override
	public CategoryContent getGroup(int groupPosition) {
		return categoryContentList.getCategoryContent().get(groupPosition);
	}

	@Override
	public ContentHeader getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition).getHeaders().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView view = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		CategoryContent group = getGroup(groupPosition);
		view.setText(search ? group.getTitle() + " (" + group.getHeaders().size() + ")" : group.getTitle());
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		ContentHeader header = getChild(groupPosition, childPosition);
		((TextView) view.findViewById(android.R.id.text1)).setText(header.getTitle());
		((TextView) view.findViewById(android.R.id.text2)).setText(header.getFirstTweetMessage() == null ? header.getSummary()
				: "@" + header.getFirstTweetUser() + ": " + header.getFirstTweetMessage());
		showImage(header, (TextView) view.findViewById(android.R.id.text1));
		return view;
	}

	/**
	 * A cell showing the entry's image and title that hands a tap on to onCellClick.
	 */
	protected TextView newCell(final ContentHeader header) {
		TextView cell = new TextView(context);
		cell.setText(header.getTitle());
		showImage(header, cell);
		cell.setPadding(16, 16, 16, 16);
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onCellClick(header);
			}
		});
		return cell;
	}

	protected void onCellClick(ContentHeader header) {
	}

	/**
	 * Shows the entry's image, ImageWidth x ImageHeight dp, before the view's text: the one kept,
	 * else it is loaded once and the rows are drawn again when it arrives.
	 */
	private void showImage(ContentHeader header, TextView view) {
		final String src = header.getImage();
		if (Utils.isEmpty(src)) {
			return;
		}
		if (!images.containsKey(src)) {
			images.put(src, null);
			Utils.setDrawable(src, Utils.fromDipToPixels(context, header.getImageWidth()), Utils.fromDipToPixels(context, header.getImageHeight()),
					new XmlResourceLoadedCallback<Drawable>() {
						@Override
						public void xmlResourceLoaded(final Drawable image) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									images.put(src, image);
									notifyDataSetChanged();
								}
							});
						}
					});
		}
		view.setCompoundDrawablesWithIntrinsicBounds(images.get(src), null, null, null);
	}
}
