package co.ceryle.segmentedbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for co.ceryle's {@code SegmentedButtonGroup}: a row whose child views are its
 * segments. A click on a segment selects it and tells the listener its position.
 */
public class SegmentedButtonGroup extends LinearLayout {

    /** Told the position of a clicked segment. */
    public interface OnClickedButtonPosition {
        void onClickedButtonPosition(int position);
    }

    private OnClickedButtonPosition onClickedButtonPosition;

    public SegmentedButtonGroup(Context context) {
        super(context);
    }

    public SegmentedButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = indexOfChild(v);
                setPosition(position, true);
                if (onClickedButtonPosition != null) {
                    onClickedButtonPosition.onClickedButtonPosition(position);
                }
            }
        });
    }

    /** Selects the segment at {@code position}; there is no animation either way. */
    public void setPosition(int position, boolean animated) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    public void setOnClickedButtonPosition(OnClickedButtonPosition onClickedButtonPosition) {
        this.onClickedButtonPosition = onClickedButtonPosition;
    }
}
