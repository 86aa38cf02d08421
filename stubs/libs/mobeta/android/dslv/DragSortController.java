// Stand-in for DragSortListView's controller (served only as com.mobeta.android.dslv, the app imports
// mobeta.android.dslv): set as the list's touch listener, it picks a row up when the drag handle is touched and moves
// and drops it with the finger.
package mobeta.android.dslv;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

public class DragSortController implements View.OnTouchListener {
    public static final int ON_DOWN = 0;

    private final DragSortListView mListView;
    private int mDragHandleId;
    private int mClickRemoveId;
    private boolean mSortEnabled = true;
    private int mDragInitMode = ON_DOWN;

    public DragSortController(DragSortListView listView) {
        mListView = listView;
    }

    public void setDragHandleId(int id) {
        mDragHandleId = id;
    }

    /** Touches on this view are left to it (it removes its row), never starting a drag. */
    public void setClickRemoveId(int id) {
        mClickRemoveId = id;
    }

    public void setSortEnabled(boolean enabled) {
        mSortEnabled = enabled;
    }

    public void setDragInitMode(int mode) {
        mDragInitMode = mode;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mListView.isDragging()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    mListView.dragTo(event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mListView.stopDrag();
                    break;
            }
            return true;
        }
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN || !mListView.isDragEnabled() || !mSortEnabled
                || mDragInitMode != ON_DOWN) {
            return false;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        int position = mListView.pointToPosition(x, y);
        if (position == AdapterView.INVALID_POSITION || position < mListView.getHeaderViewsCount()
                || position >= mListView.getCount() - mListView.getFooterViewsCount()) {
            return false;
        }
        View row = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
        if (row == null || isTouched(row, mClickRemoveId, x, y) || !isTouched(row, mDragHandleId, x, y)) {
            return false;
        }
        mListView.startDrag(position, row, y);
        return true;
    }

    private boolean isTouched(View row, int id, int x, int y) {
        View view = id == 0 ? null : row.findViewById(id);
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        Rect rect = new Rect();
        view.getDrawingRect(rect);
        mListView.offsetDescendantRectToMyCoords(view, rect);
        return rect.contains(x, y);
    }
}
