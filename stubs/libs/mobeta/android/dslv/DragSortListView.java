// Stand-in for DragSortListView (served only as com.mobeta.android.dslv, the app imports mobeta.android.dslv): a ListView
// whose rows, once picked up, follow the finger as a floating copy and are dropped on the row under it; the move is
// reported to the DropListener in adapter positions (header rows not counted).
package mobeta.android.dslv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class DragSortListView extends ListView {
    private final Paint mFloatPaint = new Paint();
    private DropListener mDropListener;
    private boolean mDragEnabled = true;
    private Bitmap mFloatBitmap;
    private int mDragPosition;
    private float mFloatTop;
    private float mTouchOffset;

    public interface DropListener {
        void drop(int from, int to);
    }

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFloatPaint.setAlpha(200);
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    boolean isDragEnabled() {
        return mDragEnabled;
    }

    boolean isDragging() {
        return mFloatBitmap != null;
    }

    /** Picks up the row at the list position; y is the touch point. */
    void startDrag(int position, View row, float y) {
        mFloatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(mFloatBitmap));
        mDragPosition = position;
        mFloatTop = row.getTop();
        mTouchOffset = y - row.getTop();
        getParent().requestDisallowInterceptTouchEvent(true);
        invalidate();
    }

    void dragTo(float y) {
        int rowHeight = mFloatBitmap.getHeight();
        mFloatTop = Math.max(0, Math.min(getHeight() - rowHeight, y - mTouchOffset));
        // Near an edge the list scrolls on, so rows out of sight can be reached.
        if (y < rowHeight) {
            scrollListBy(-rowHeight / 4);
        } else if (y > getHeight() - rowHeight) {
            scrollListBy(rowHeight / 4);
        }
        invalidate();
    }

    void stopDrag() {
        int first = getHeaderViewsCount();
        int last = getCount() - getFooterViewsCount() - 1;
        int target = pointToPosition(getWidth() / 2, (int) (mFloatTop + mFloatBitmap.getHeight() / 2f));
        if (target == INVALID_POSITION) {
            target = mFloatTop <= 0 ? first : last;
        }
        target = Math.max(first, Math.min(last, target));
        mFloatBitmap.recycle();
        mFloatBitmap = null;
        invalidate();
        if (mDropListener != null) {
            mDropListener.drop(mDragPosition - first, target - first);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mFloatBitmap != null) {
            canvas.drawBitmap(mFloatBitmap, 0, mFloatTop, mFloatPaint);
        }
    }
}
