/*
 * A LinearLayout subclass with no added behaviour; it offers only the constructor used for XML
 * inflation.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class UserPofileItem extends LinearLayout{

    private String TAG = getClass().getName().toString();
    
    public UserPofileItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
