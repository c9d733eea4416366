/*
 * Inflates a two-dot layout into this horizontal container and lets callers mark each dot as
 * selected or not through setItems, so that each dot's selected-state drawable shows a message's
 * state.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.myhappy.R;

public class LinearLayoutChatMessageStateIndicatiors extends LinearLayout {

    public LinearLayoutChatMessageStateIndicatiors(Context context) {
        super(context);
        initViews(context);
    }

    public LinearLayoutChatMessageStateIndicatiors(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LinearLayoutChatMessageStateIndicatiors(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public LinearLayoutChatMessageStateIndicatiors(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.linear_layout_chat_message_state_indicator, this);
    }

    /**
     * Looks up both dots by id on every call, so the layout must already be inflated, which all
     * four constructors do. The four branches cover every combination of the two flags, and
     * exactly one of them runs.
     */
    public void setItems(boolean firstState, boolean secondState) {
        View firstDotImageView = findViewById(R.id.view_first_dot);
        View secondDotImageView = findViewById(R.id.view_second_dot);

        // When only the second flag is set, the second dot is hidden instead of selected and its
        // selected state is left unchanged, while the first dot is deselected.
        if(!firstState && secondState) {
            firstDotImageView.setSelected(firstState);
            secondDotImageView.setVisibility(View.INVISIBLE);
        }

        if(!firstState && !secondState) {
            firstDotImageView.setSelected(firstState);
            secondDotImageView.setSelected(secondState);
        }

        if(firstState && !secondState) {
            firstDotImageView.setSelected(firstState);
            secondDotImageView.setSelected(secondState);
        }

        if(firstState && secondState) {
            firstDotImageView.setSelected(firstState);
            secondDotImageView.setSelected(secondState);
        }
    }
}
