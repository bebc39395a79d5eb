/*
 * A RelativeLayout whose height always follows its width in a 16:10 ratio, whatever height the
 * parent asks for.
 */
package com.jalvanex.qiyubrowser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class CustomRelativeLayout2 extends RelativeLayout {
    private int mProportion;
    public CustomRelativeLayout2(Context context) {
        super(context);
    }

    public CustomRelativeLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRelativeLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes from the parent's spec, with 0 as the fallback; under an UNSPECIFIED width
        // spec this gives 0, so the height is 0 too.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();

        // height is fixed at 16/10 of the width
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int)(childWidthSize * 16 *1.0/10), View.MeasureSpec.EXACTLY);
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(childWidthSize, View.MeasureSpec.EXACTLY);
        // Both specs are EXACTLY, so the children are laid out inside the forced width and height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
