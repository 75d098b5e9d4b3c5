// Stand-in for the StaggeredGridView library's item-click listener interface.
package com.origamilabs.library.views;

import android.view.View;

public interface i {

  void onItemClick(StaggeredGridView parent, View view, int position, long id);
}
