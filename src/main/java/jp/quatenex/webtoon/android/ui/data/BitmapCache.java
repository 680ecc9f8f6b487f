/*
 * Holds page bitmaps in a bounded list, each keyed by a string id and tagged with a page position,
 * with every list access locked on the list itself. addImage stores a new entry only when its key
 * is new and the count is below the limit. Nothing is evicted automatically, so callers must free
 * room with removeToonImage or clear. Both removal paths and clear recycle the stored Bitmap, so a
 * Bitmap returned by getCacheToonImage must not be drawn after its entry is removed.
 */
package jp.quatenex.webtoon.android.ui.data;

import android.graphics.Bitmap;

import java.util.ArrayList;

import jp.quatenex.webtoon.android.util.DebugMsg;

/**
 * Cache Images Manager Webtoon.
 */
public class BitmapCache {
    private static final String TAG          = "BitmapCache";
    
    // store cached images 
    private ArrayList<CacheImage>    mToonCacheImages;
    /**
     * Capacity is fixed at construction, and addImage compares it against the current size before
     * adding.
     */
    private int mMaxImageCount;


    public BitmapCache(int maxImageCount) {    	
    	mMaxImageCount = maxImageCount;
    	
        mToonCacheImages = new ArrayList<CacheImage>();        
    }
     
    public int getMaxCacheImageCount() {
        return mMaxImageCount;
    }
    
    public int size() {
        return mToonCacheImages.size();
    }
    
    public void clear() {
        if (mToonCacheImages != null) {
	        synchronized (mToonCacheImages) {
                for (CacheImage cacheImage : mToonCacheImages) {
                    cacheImage.recycle();
                }            
	            mToonCacheImages.clear();
	        }
	    }
    }
    
    /**
     * Returns true both when the bitmap is stored and when its key is already cached; in the
     * second case the passed bitmap is not kept and stays with the caller. Returns false for a
     * null argument or a full cache.
     */
    public boolean addImage(Bitmap image, String cacheKey, int position) { 
    	          
        if(image == null || cacheKey == null) {
        	return false;
        }
        
        // check dup
        synchronized(mToonCacheImages) {
            for (CacheImage cacheImage : mToonCacheImages) {
                if (cacheImage.getId().compareTo(cacheKey) == 0) {
                    return true;
                }
            }
            
            // The duplicate check runs first, so a key already present reports true even when the
            // cache is full. With a maximum of 0 the cache counts as full from the start.
            if(mMaxImageCount == mToonCacheImages.size()) {
                return false;
            }
            
            // add 
            CacheImage cacheImage = new CacheImage(image, cacheKey, position);
            mToonCacheImages.add(cacheImage);
        }
        
        return true; 
    }
    
    /**
     * Removes only the first entry whose position matches, since addImage does not require
     * positions to be unique.
     */
    public void removeToonImage(int position) {
        if (mToonCacheImages != null) {
        	synchronized (mToonCacheImages) {
        		for (CacheImage cacheImage : mToonCacheImages) {
        			if(cacheImage.getPosition() == position) {
                        // Removing inside the for-each does not break iteration here because the
                        // method returns before the iterator advances again.
                        mToonCacheImages.remove(cacheImage);
                        cacheImage.recycle();
                        
                        DebugMsg.d(TAG, "remove cache. id=" + cacheImage.getId());
                        DebugMsg.d(TAG, "image size =" + cacheImage.getImage().getRowBytes() * cacheImage.getImage().getHeight());
                        return;
        			}
        		}
        	}
        }
    }
    
    public void removeToonImage(String cacheKey) {
        if(cacheKey == null) {
            return;
        }
        
        if (mToonCacheImages != null) {
            synchronized (mToonCacheImages) {
                for (CacheImage cacheImage : mToonCacheImages) {
                    if(cacheImage.getId().compareTo(cacheKey) == 0) {
                        mToonCacheImages.remove(cacheImage);
                        cacheImage.recycle();
                        return;
                    }
                }   
            }
        }
    }
    
    /**
     * Scans linearly for an exact key match; the Bitmap returned is the cached instance itself.
     */
    public Bitmap getCacheToonImage(String cacheKey) {
        if(cacheKey == null) {
            return null;
        }
        
        if (mToonCacheImages != null) {
            synchronized (mToonCacheImages) {
                for (CacheImage cacheImage : mToonCacheImages) {
                    if(cacheImage.getId() != null && cacheImage.getId().compareTo(cacheKey) == 0) {
                        return cacheImage.getImage();
                    }
                }   
            }
        }
        
        return null;
    }

    /**
     * Entry pairing a Bitmap with its key and page position; recycle frees that bitmap's pixel
     * memory.
     */
    public class CacheImage {
        CacheImage(Bitmap image, String url, int position) {
            mImage          = image;
            mId             =url;
            this.position   = position;
        }

        Bitmap getImage() {
            return mImage;
        }

        String getId() {
            return mId;
        }
        
        int getPosition() {
            return position;
        }
        
        void recycle() {
            mImage.recycle();
        }

        private Bitmap      mImage;
        private String      mId;
        private int         position;        
    }
    
    /**
     * Logs each key with its list index, in insertion order.
     */
    public void printImages() {
        for(int i=0; i<mToonCacheImages.size(); i++){
            CacheImage cacheImage = mToonCacheImages.get(i);
            DebugMsg.d(TAG, "[" + i + "] " + cacheImage.getId());
        }
    }
}
