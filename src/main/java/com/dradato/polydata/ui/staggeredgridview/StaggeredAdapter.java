package com.dradato.polydata.ui.staggeredgridview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dradato.polydata.data.Document;
import com.dradato.polydata.data.DocumentList;
import com.dradato.polydata.ui.staggeredgridview.loader.ImageLoader;

/**
 * Grid adapter showing a thumbnail image for every document
 */
public abstract class StaggeredAdapter extends BaseAdapter {

    protected Context context;
    protected DocumentList documents;
    protected int itemLayout;
    protected int imageViewId;
    protected int loaderImage;

    /**
     * @param itemLayout  layout inflated for each item
     * @param imageViewId id of the ImageView inside itemLayout
     * @param loaderImage drawable shown until the thumbnail is loaded
     */
    public StaggeredAdapter(Context context, DocumentList documents, int itemLayout, int imageViewId, int loaderImage) {
        this.context = context;
        this.documents = documents;
        this.itemLayout = itemLayout;
        this.imageViewId = imageViewId;
        this.loaderImage = loaderImage;
    }

    /**
     * Url of the image shown for document
     */
    abstract protected String getThumbnailUrl(Document document);

    @Override
    public int getCount() {
        return documents == null ? 0 : documents.size();
    }

    @Override
    public Object getItem(int position) {
        return documents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(itemLayout, parent, false);
        }
        ImageView imageView = (ImageView) view.findViewById(imageViewId);
        imageView.setImageResource(loaderImage);
        ImageLoader.displayImage(context, getThumbnailUrl(documents.get(position)), imageView);
        return view;
    }
}
