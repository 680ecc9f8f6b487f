/*
 * Builds a full-size, centered error panel with a fixed image above a message line. inflate must
 * run before setErrorMessage, because inflate creates the TextView that setErrorMessage writes to,
 * and the text stays empty until a message is set.
 */
package jp.quatenex.android.navernotice.bbs.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.quatenex.android.navernotice.NaverNoticeClassPathUtils;
import jp.quatenex.android.navernotice.NaverNoticeGeneralView;

/**
 * A view that represents error view
 */
public class BBSListErrorViewHolder extends LinearLayout implements NaverNoticeGeneralView{

    /** The context */
    private Context context;

    /** Error text */
    private TextView errorTextView;
    
    /**
     * Constructor
     * @param context
     */
    public BBSListErrorViewHolder(Context context) {
        super(context);
        this.context = context;
    }
    
    @Override
    public View inflate() {
        // root
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
        setLayoutParams(params);
        setGravity(17);
        setBackgroundColor(0xFFF3F4F6);  // background
        setOrientation(LinearLayout.VERTICAL);
        
        // Error image
        ImageView errorImageView = new ImageView(context);
        // -2 is WRAP_CONTENT, so the image keeps its own size inside the centered vertical layout.
        ViewGroup.LayoutParams errorImageViewLayoutParams = new ViewGroup.LayoutParams(-2, -2);
        errorImageView.setLayoutParams(errorImageViewLayoutParams);
        errorImageView.setImageDrawable(NaverNoticeClassPathUtils.getResourceAsDrawable("images/error_no_post_large.png"));
        
        // Error Text
        errorTextView = new TextView(context);
        ViewGroup.LayoutParams errorTextViewLayoutParams = new ViewGroup.LayoutParams(-2, -2);
        errorTextView.setLayoutParams(errorTextViewLayoutParams);
        errorTextView.setTextColor(0xFF111111);
        errorTextView.setGravity(17);
        // Padding is in raw pixels, not dp, so the gap above the text does not scale with screen
        // density.
        errorTextView.setPadding(0, 6, 0, 0);
        
        // Added in this order so the vertical layout puts the image above the text.
        addView(errorImageView);
        addView(errorTextView);
        
        return this;
    }
    /**
     * Sets error message
     * @param message
     */
    public void setErrorMessage(final String message) {
        // Throws NullPointerException if inflate has not been called yet, since errorTextView is
        // only assigned there.
        errorTextView.setText(message);
    }
}
