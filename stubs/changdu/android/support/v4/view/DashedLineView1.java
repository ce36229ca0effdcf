/*
 * Stand-in for the bundled dashed divider view's second variant: the same dashed line in the
 * lighter colour used for unusable items.
 */
package changdu.android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

public class DashedLineView1 extends DashedLineView {

    public DashedLineView1(Context context) {
        super(context);
    }

    public DashedLineView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int lineColor() {
        return 0xffe6e6e6;
    }
}
