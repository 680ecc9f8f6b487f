/*
 * Five-star rating widget. It inflates its layout into itself and keeps five ImageViews in
 * mStarImage. setScore takes a score on which each star is worth 2 points and sets each view to a
 * full, half or empty drawable. setUseBigStar repoints the array to a second set of five views in
 * the same layout and swaps the drawables. setScore always works on whatever views and drawables
 * are current, so call setUseBigStar first.
 */
package jp.quatenex.webtoon.android.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.quatenex.webtoon.android.R;

public class StarScoreView extends LinearLayout
{
	private final int STAR_MAX_COUNT = 5;
	private ImageView[] mStarImage;
	/**
	 * Order matters: index 0 is full, 1 is half and 2 is empty, and setScore relies on these
	 * positions.
	 */
	private int[] mStarResId = new int[] { R.drawable.star_on, R.drawable.star_half, R.drawable.star_off }; 
	
	public StarScoreView(Context context)
	{
		super(context);
		
		initStartPointView(context);
	}

	public StarScoreView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		initStartPointView(context);
	}
	
    private void initStartPointView(Context context)
    {
    	LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	inflater.inflate(R.layout.star_score, this);
    	
    	// The array is fixed at five entries, filled from the small-star view ids.
    	mStarImage = new ImageView[STAR_MAX_COUNT];
    	
    	mStarImage[0] = (ImageView) findViewById(R.id.StarScoreImageView01);
    	mStarImage[1] = (ImageView) findViewById(R.id.StarScoreImageView02);
    	mStarImage[2] = (ImageView) findViewById(R.id.StarScoreImageView03);
    	mStarImage[3] = (ImageView) findViewById(R.id.StarScoreImageView04);
    	mStarImage[4] = (ImageView) findViewById(R.id.StarScoreImageView05);
    }
    
    /**
     * Hides the small stars, rebinds the array to the big-star views, shows them and swaps in the
     * big drawables. Images already set on the small views do not carry over, so call setScore
     * again afterwards.
     */
    public void setUseBigStar()
    {
    	for (int i = 0; i < mStarImage.length; i++) {
			mStarImage[i].setVisibility(ImageView.GONE);
		}
    	
    	mStarImage[0] = (ImageView) findViewById(R.id.StarScoreBigImageView01);
    	mStarImage[1] = (ImageView) findViewById(R.id.StarScoreBigImageView02);
    	mStarImage[2] = (ImageView) findViewById(R.id.StarScoreBigImageView03);
    	mStarImage[3] = (ImageView) findViewById(R.id.StarScoreBigImageView04);
    	mStarImage[4] = (ImageView) findViewById(R.id.StarScoreBigImageView05);
    	
    	for (int i = 0; i < mStarImage.length; i++) {
			mStarImage[i].setVisibility(ImageView.VISIBLE);
		}
    	
    	mStarResId = new int[] { R.drawable.writer_star_enable, R.drawable.writer_star_half, R.drawable.writer_star_disable }; 
    }
    
    /**
     * 평점을 표시하는 메소드<br>
     * 별 2개당 1점을 의미한다.<br>
     * 따라서 9.3이면 별 5개 만점 중 별 4개와 1개의 반을 불이는 셈.
     * @param score 평점(별 2개 당 1점)
     */
    public void setScore(double score)
    {
    	int i = 0;
    	for (i = 0; i < mStarImage.length; i++) {
			// Resetting every star to empty first means a lower score set after a higher one
			// leaves no stale full stars.
			mStarImage[i].setImageResource(mStarResId[2]);
		}
    	
    	// A score of zero or below leaves all five stars empty.
    	if (score <= 0) {
    		return ;
    	}
    	
    	// Example: 9.3 gives starCount 4.65 and fraction 0.65, so stars 0 to 3 are full and star 4
    	// is half. 7.0 gives 3.5: three full stars and a half star at index 3.
    	double starCount = score / 2;
    	double decimalPoint = starCount - (int)starCount;
    	
    	for (i = 0; i < (int)starCount; i++) {
    		mStarImage[i].setImageResource(mStarResId[0]);
		}
    	
    	// After the loop, i equals the number of full stars, so the half star goes in the slot
    	// right after them. A fraction below 0.5 is dropped.
    	if (0.5 <= decimalPoint) {
    		mStarImage[i].setImageResource(mStarResId[1]);
    	}
    }
}
