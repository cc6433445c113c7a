/*
 * A ViewGroup that holds tags as TextView children, in the order they were appended, and flows
 * them into wrapping rows. appendTag adds a child that removes itself on click. Both changes reach
 * the optional listener only after the child list has changed, so getTags called inside a callback
 * already reflects the change. Measuring and layout share one row-breaking pass, so the measured
 * height is the height that gets laid out.
 */
package syvizo.recipes.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import syvizo.recipes.R;

/**
 * Shows each tag as one child view, in rows that wrap. A click on a tag removes it.
 */
public class TagGroup extends ViewGroup {

    /**
     * Called after a tag view is added or removed, with the tag's text.
     */
    public interface OnTagChangeListener {
        void onAppend(TagGroup tagGroup, String tag);

        void onDelete(TagGroup tagGroup, String tag);
    }

    private OnTagChangeListener listener;
    /**
     * 4 dp in pixels: the gap between tags and between rows, and the unit of each tag's padding.
     */
    private final int spacing = (int) (4 * getResources().getDisplayMetrics().density);

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagChangeListener(OnTagChangeListener listener) {
        this.listener = listener;
    }

    public void appendTag(final String tag) {
        TextView view = new TextView(getContext());
        view.setText(tag);
        view.setBackgroundResource(R.color.colorPrimary);
        // Horizontal padding is twice the vertical.
        view.setPadding(2 * spacing, spacing, 2 * spacing, spacing);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing rejects duplicates, so two views may carry the same text; each click
                // removes only its own view.
                removeView(v);
                if (listener != null) {
                    listener.onDelete(TagGroup.this, tag);
                }
            }
        });
        addView(view);
        if (listener != null) {
            listener.onAppend(this, tag);
        }
    }

    public String[] getTags() {
        String[] tags = new String[getChildCount()];
        for (int i = 0; i < tags.length; i++) {
            // Assumes every child is a TextView. The result follows child order, which is append
            // order.
            tags[i] = ((TextView) getChildAt(i)).getText().toString();
        }
        return tags;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured first because arrange reads their measured sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The width is whatever the parent offers; the height is the rows' total, bounded by the
        // parent's spec.
        setMeasuredDimension(width, resolveSize(arrange(width, false), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        arrange(r - l, true);
    }

    /**
     * Places the children left to right, starting a new row when one does not fit, and returns
     * the height they take.
     */
    private int arrange(int width, boolean layout) {
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The x > 0 test puts a child wider than the row on a row of its own instead of
            // leaving an empty row. Example with width 100, spacing 4 and widths 60, 30, 50: 60
            // goes at x 0, 30 at x 64, then 98 + 50 > 100 wraps 50 to the next row.
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            if (layout) {
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            }
            x += child.getMeasuredWidth() + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The trailing gap after the last tag is not counted, and with no children the height is
        // 0.
        return y + rowHeight;
    }
}
