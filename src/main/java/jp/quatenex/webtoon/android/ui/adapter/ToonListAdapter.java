/*
 * Binds ToonListItem entries to rows of R.layout.toon_list_item, keeping a ToonListItemViewWrapper
 * in each row's tag so recycled rows skip view lookups and updateThumbnail can reach them later.
 * Thumbnails come from the shared memory cache held by ToonListManager, then from the
 * ToonThumbnail file cache. Callers trim the memory cache to the visible range with
 * removeThubmnailCache. An update icon is shown from each item's modify date and serial weekdays.
 */
package jp.quatenex.webtoon.android.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.data.ToonListItem;
import jp.quatenex.webtoon.android.data.ToonThumbnail;
import jp.quatenex.webtoon.android.ui.adapter.wrapper.ToonListItemViewWrapper;
import jp.quatenex.webtoon.android.ui.data.ToonListManager;
import jp.quatenex.webtoon.android.util.DebugMsg;
import jp.quatenex.webtoon.android.util.TimeUtility;

public class ToonListAdapter extends BaseArrayAdapter<ToonListItem> {
    private static final String TAG = "ToonListAdapter";

    public ToonListAdapter(Activity context, ArrayList<ToonListItem> items) {
        super(context, R.layout.toon_list_item, items);

    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View row = null;
        ToonListItemViewWrapper wrapper = null;

        // When no recycled row is available, inflate one and store its wrapper as the tag that
        // recycled rows and updateThumbnail read back.
        if (convertView == null) {
            row = View.inflate(getContext(), R.layout.toon_list_item, null);
            wrapper = new ToonListItemViewWrapper(row);
            row.setTag(wrapper);
        } else {
            row = convertView;
            wrapper = (ToonListItemViewWrapper) row.getTag();
        }

        // An exception while filling is only printed and the row is still returned. A recycled row
        // may then keep values from the item it showed before.
        try {
            fillContent(wrapper, pos);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return row;
    }

    private void fillContent(ToonListItemViewWrapper wrapper, int pos) {
        if (wrapper != null) {

            ToonListItem item = getItem(pos);
            wrapper.setThumbnail(getThumbnail(pos, item.getTitleId()));

            wrapper.setTitle(item.getItemTitle());
            wrapper.setSubTitle(item.getSubTitle());

            wrapper.setStarScore(item.getStarScore());
            wrapper.setPainter(item.getPainter());

            if (isUpdatedWebtoon(item)) {
                wrapper.setUpdateIconVisible(true);
            } else {
                wrapper.setUpdateIconVisible(false);
            }
        }
    }

    /**
     * Checks the memory cache by toon id, then asks ToonThumbnail for a cached file path and loads
     * that file. Returns null when neither cache has the image.
     */
    private Bitmap getThumbnail(int pos, String toonId) {
        Bitmap thumb = getThumbnailCache(toonId);
        if (thumb == null) {
            // 파일 캐쉬 확인.
            ToonThumbnail thumbnails = ToonThumbnail.getInstance();
            String filePath = thumbnails.findCachedBitmap(toonId);
            if (filePath != null) {
                thumb = thumbnails.loadCachedBitmap(filePath);
            }
        }

        return thumb;
    }

    public void clearThumbnailCache() {
        ToonListManager.getInstance().getBitmCache().clear();
    }

    public boolean addThubmnailCache(String id, int pos, Bitmap thumb) {
        return ToonListManager.getInstance().getBitmCache().addImage(thumb, id, pos);
    }

    public Bitmap getThumbnailCache(String toonId) {
        return ToonListManager.getInstance().getBitmCache().getCacheToonImage(toonId);
    }

    /**
     * Drops cached thumbnails for every position outside the inclusive range first..last. With
     * first 3, last 7 and total 10, positions 2, 1 and 0 are removed, then 8 and 9.
     */
    public void removeThubmnailCache(int first, int last, int total) {
        for (int i = first - 1; i >= 0; i--) {
            ToonListManager.getInstance().getBitmCache().removeToonImage(i);
        }

        for (int i = last + 1; i < total; i++) {
            ToonListManager.getInstance().getBitmCache().removeToonImage(i);
        }
    }

    public void updateThumbnail(String id, int pos, Bitmap bm) {
        View view = getViewAt(pos);
        if (view != null) {
            ToonListItem item = getItem(pos);
            // The id check keeps a late bitmap off a row whose position now holds a different
            // item.
            if (item.getTitleId().compareTo(id) == 0) {

                Object tag = view.getTag();
                if (tag != null && tag instanceof ToonListItemViewWrapper) {
                    ToonListItemViewWrapper wrapper = (ToonListItemViewWrapper) tag;
                    wrapper.setThumbnail(bm);
                } else {
                    DebugMsg.e(TAG, "error~~~~" + tag);
                }
            }
        }
    }

    /**
     * 업데이트 아이콘 표시 여부 판단. 수정일이 오늘이거나, 오늘이 연재 요일이면서 수정일이 정확히 하루 전이면 업데이트된 웹툰으로 본다.
     */
    private boolean isUpdatedWebtoon(ToonListItem aItem) {
        boolean isUpdated = true;
        Date curDate = new Date(); // 현재시간.
        Date modifyDate = (Date) curDate.clone();

        Date modifyDateEx = TimeUtility.getDateByString(aItem.getModifyDate()); // 제목목록 업데이트일.

        if (modifyDate != null && modifyDateEx != null) {
            // Setting day 1 before the month prevents a rollover: if today is day 31 and the
            // target month has 30 days, setMonth would push the date into the next month. The copy
            // keeps the current time of day, and the one-day check below depends on that.
            modifyDate.setDate(1);
            modifyDate.setYear(modifyDateEx.getYear());
            modifyDate.setMonth(modifyDateEx.getMonth());
            modifyDate.setDate(modifyDateEx.getDate());

            if ((curDate.getYear() == modifyDate.getYear() //
                    && curDate.getMonth() == modifyDate.getMonth() //
                    && curDate.getDate() == modifyDate.getDate())) {
                isUpdated = true;
            } else {
                int[] itemWeekdays = aItem.getWeekday();
                Calendar cal = Calendar.getInstance();
                // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so getWeekday must
                // hold at least eight entries. A 1 marks a serial day.
                if (itemWeekdays[cal.get(Calendar.DAY_OF_WEEK)] == 1) {

                    // This holds only when modifyDate is exactly 24 hours before now, meaning it
                    // is dated the previous day at the same time of day.
                    if (modifyDate.getTime() == curDate.getTime() - (1000 * 60 * 60 * 24)) {
                        isUpdated = true;
                    } else {
                        isUpdated = false;
                    }
                } else {
                    isUpdated = false;
                }

            }
        } else {
            isUpdated = false;
        }

        return isUpdated;
    }

}
