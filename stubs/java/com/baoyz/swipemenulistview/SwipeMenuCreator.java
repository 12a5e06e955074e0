// Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview, early 1.0.x API):
// fills the menu of each row.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
