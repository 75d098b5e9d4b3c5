// Stand-in for the origamilabs StaggeredGridView and its item-click listener: a plain multi-column
// scrolling grid built on android.widget.GridView (rows are not staggered).
package com.origamilabs.library.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

public class StaggeredGridView extends GridView {

  /** Told of a tap on an item of the grid. */
  public interface OnItemClickListener {

    void onItemClick(StaggeredGridView parent, View view, int position, long id);
  }

  public StaggeredGridView(Context context) {
    super(context);
  }

  public StaggeredGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public StaggeredGridView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /** Sets the number of columns; values below 1 mean one column. */
  public void setColumnCount(int columnCount) {
    setNumColumns(Math.max(1, columnCount));
  }

  /** Sets the spacing between items, both across and down. */
  public void setItemMargin(int margin) {
    setHorizontalSpacing(margin);
    setVerticalSpacing(margin);
  }

  /** A tap on an item reaches listener.onItemClick(this grid, item view, position, id). */
  public void setOnItemClickListener(final OnItemClickListener listener) {
    if (listener == null) {
      super.setOnItemClickListener(null);
      return;
    }
    super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        listener.onItemClick(StaggeredGridView.this, view, position, id);
      }
    });
  }
}
