// Stand-in for the support library's ViewPager: the splash layout's page container.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A plain FrameLayout here, with no adapter or paging, unlike the support library's ViewPager.
 */
public class ViewPager extends FrameLayout {
    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
