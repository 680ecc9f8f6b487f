/*
 * Title-less dialog with a transparent window that shows a 32dp indeterminate spinner while open,
 * optionally without dimming the screen behind it. The constructor installs an empty FrameLayout
 * as content. show() adds a new ProgressBar to it after the window appears, and dismiss() removes
 * and drops that bar, so each show/dismiss cycle uses a fresh spinner. Without a cancel listener,
 * the back and search keys are swallowed.
 */
package jp.quatenex.webtoon.android.ui.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.ToonApplication;

public class DimDialog extends Dialog
{
    private FrameLayout mFrameLayout = null; 
    private ProgressBar mProgressBar = null;
    
    
    public DimDialog(Context a_cContext, OnCancelListener a_oCancelListener, boolean a_bIsDim)
    {
        super(a_cContext);

        // Window features must be requested before content is added, so this comes before
        // addContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        // FLAG_DIM_BEHIND is cleared only when dimming is turned off. Otherwise the window keeps
        // the dialog's default dimming.
        if(a_bIsDim == false)
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
        }
        
        mFrameLayout = new FrameLayout(a_cContext); 
        
        ViewGroup.LayoutParams oFrameLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT); 
        
        addContentView(mFrameLayout, oFrameLayoutParams);
        
        
        
        // With a listener, the dialog keeps its default cancel behaviour, and cancelling invokes
        // that listener.
        if(a_oCancelListener != null)
        {
            setOnCancelListener(a_oCancelListener);
        }
        else
        {
            setCancelable(true);
            setOnKeyListener(
                    new DialogInterface.OnKeyListener()
                    {
                        public boolean onKey(DialogInterface a_vDialog, int a_nKeyCode, KeyEvent a_oEvent)
                        {
                            if( a_nKeyCode == KeyEvent.KEYCODE_BACK || a_nKeyCode == KeyEvent.KEYCODE_SEARCH)
                            {
                                // Returning true consumes the key, so back and search never cancel
                                // this dialog. All other keys fall through to default handling.
                                return true;
                            }
                            return false;
                        }
                    }
            );
        }
        
    }

    @Override
    public synchronized void show()
    {
        super.show();
            
        // The null check stops repeated show() calls from stacking a second spinner.
        if(mProgressBar == null)
        {
            mProgressBar = new ProgressBar(getContext());
            mProgressBar.setIndeterminateDrawable(getContext().getResources().getDrawable(R.drawable.progress_ani));
            
            float dp = 32F;
            Resources r = ToonApplication.getInstance().getApplicationContext().getResources();
            
            // Converts 32dp to pixels using the display density. For example, 32dp becomes 64px at
            // density 2.0.
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
            
            ViewGroup.LayoutParams oParams = new ViewGroup.LayoutParams(px, px);
            mFrameLayout.addView(mProgressBar,oParams);
        }   
    }
    
    @Override
    public synchronized void dismiss()
    {
        super.dismiss();
        
        if(mProgressBar != null)
        {
            // Removing and nulling the bar lets the next show() build and add a new one.
            mFrameLayout.removeView(mProgressBar);
            mProgressBar = null;
        }
    }
    
    
}
