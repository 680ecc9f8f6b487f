/*
 * Backs the notice list with one BBSNoticeModel per row, each pairing a title document with a body
 * document that is fetched on demand and a fold flag. getView binds each row. When it draws the
 * last row while fewer than potentMaximumListSize items are held, it asks the hosting
 * BBSNoticeActivity to run a PagingClientThread for currentPage + 1. Row taps arrive as
 * LIST_ITEM_CLICK messages on ListItemClickHandler, which expands a cached body, fetches a missing
 * one through NaverNoticeHttpClient with a FetchBodyMessageHandler, or collapses the row; opening
 * a row folds all the others. Callers must grow the list with increaseCapacity before calling
 * setTitleItemAt or setBodyItemAt, because those index into existing entries.
 */
package jp.quatenex.android.navernotice.bbs;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import jp.quatenex.android.navernotice.NaverNoticeHttpClient;
import jp.quatenex.android.navernotice.bbs.model.BBSNoticeDocumentModel;
import jp.quatenex.android.navernotice.bbs.net.BBSNoticeGetPostBody;
import jp.quatenex.android.navernotice.bbs.parser.BBSNoticeDocumentParser;
import jp.quatenex.android.navernotice.bbs.view.BBSListItemViewHolder;
import jp.quatenex.android.navernotice.bbs.view.BBSListViewHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeListViewAdapter extends BaseAdapter implements ListAdapter {
    /**
     * Message code for a row tap; handleMessage expects msg.obj to be the tapped row's
     * BBSListItemViewHolder.
     */
    public static final int LIST_ITEM_CLICK = 16;
    public static final int TYPE_MAX_COUNT = 1;

    /**
     * Rows in display order. An entry's index equals its row position and, once setTitleItemAt
     * runs, its seq.
     */
    private List<BBSNoticeModel> noticeData;
    private BBSNoticeActivity.BBSNoticeActivityStyle style;
    private Context context;
    private Handler clickHandler;

    private BBSListViewHolder attachedViewHolder;
    /**
     * Expected total number of notices. While getCount is below it, drawing the last row requests
     * another page; at its initial 0 the footer is removed instead.
     */
    private int potentMaximumListSize;
    /**
     * Last page loaded; the next page request uses currentPage + 1, so the caller must keep this
     * updated after each page arrives.
     */
    private int currentPage;
    private ReadStateManager readStates;

    /**
     * Month/day and 24-hour time with no year, formatted in the default locale and shared by all
     * instances.
     */
    private static final SimpleDateFormat DATE_FORMAT =
            new SimpleDateFormat("MM/dd HH:mm");

    /**
     * The no-argument Handler inside ListItemClickHandler binds to the constructing thread's
     * Looper, so construct the adapter on the UI thread; click handling and body fetch handling
     * then run there.
     */
    public NoticeListViewAdapter(Context parent,
                                  BBSListViewHolder attachedViewHolder,
                                  BBSNoticeActivity.BBSNoticeActivityStyle style,
                                  ReadStateManager readStates) {
        context = parent;
        noticeData = new ArrayList<BBSNoticeModel>();
        this.style = style;
        clickHandler = new ListItemClickHandler();
        this.attachedViewHolder = attachedViewHolder;
        this.readStates = readStates;
    }

    @Override
    public int getCount() {
        return noticeData.size();
    }

    @Override
    public BBSNoticeModel getItem(int idx) {
        return noticeData.get(idx);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids do not stay with a notice when rows shift.
        return position;
    }

    /**
     * Appends placeholder models, folded and holding fresh document objects, so getView can draw
     * rows before their title data arrives.
     */
    public void increaseCapacity(int qty) {
        for (int i = 0; i < qty; i++) {
            noticeData.add(new BBSNoticeModel());
        }
    }

    public void increaseCapacity() {
        noticeData.add(new BBSNoticeModel());
    }

    /**
     * Also stores the position as seq, which ListItemClickHandler later uses to find this row. The
     * position must already exist, or the list throws IndexOutOfBoundsException.
     */
    public void setTitleItemAt(int position, BBSNoticeDocumentModel titleData) {
        noticeData.get(position)
                .setTitleData(titleData);
        noticeData.get(position)
                .setSeq(position);
    }

    public void setBodyItemAt(int position, BBSNoticeDocumentModel bodyData) {
        noticeData.get(position)
                .setBodyData(bodyData);
    }

    public boolean isFoldedAt(int position) {
        return noticeData.get(position)
                .isFolded();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        BBSListItemViewHolder viewHolder = null;

        // Row views are BBSListItemViewHolder instances, so a recycled convertView is cast
        // straight back to its holder instead of being looked up through a tag.
        if (convertView == null) {
            viewHolder = new BBSListItemViewHolder(context, style, clickHandler);
            row = viewHolder.inflate();
        }
        else {
            viewHolder = (BBSListItemViewHolder) convertView;
        }

        // Reaching the last row starts loading the next page
        if (position == getCount() - 1) {
            // More pages remain only while the held count is below the expected total. For
            // example, with 40 expected and 15 held, the next page is requested; with 45 held, the
            // footer is removed.
            if (getCount() < potentMaximumListSize) {
                // Paging needs the hosting BBSNoticeActivity. Under any other context the footer
                // is still shown, but no request starts.
                if (context instanceof BBSNoticeActivity) {
                    BBSNoticeActivity noticeActivity = (BBSNoticeActivity) context;

                    // The last row can be drawn many times while scrolling, so a new request
                    // starts only after the previous thread has finished. A fresh
                    // PagingClientThread is built each time because a finished Thread cannot be
                    // restarted.
                    if (!noticeActivity.getPageClient()
                            .isAlive()) {
                        Toast.makeText(noticeActivity,
                                       style.getMessageToastFetchMore(),
                                       Toast.LENGTH_SHORT)
                                .show();

                        noticeActivity.setPageClient(
                                new PagingClientThread(currentPage + 1,
                                        style.getNetConfig(),
                                        noticeActivity.getListHandler()));
                        noticeActivity.getPageClient()
                                .start();
                    }
                }

                attachedViewHolder.getListFooterView()
                        .setVisibility(View.VISIBLE);
            }
            else {
                attachedViewHolder.getNoticeListView()
                        .removeFooterView(attachedViewHolder.getListFooterView());
            }
        }

        BBSNoticeModel noticeItem = noticeData.get(position);

        // Every field is set on every call because a recycled row still shows the text and layout
        // of whichever notice it displayed before.
        viewHolder.getTitleTextView()
                .setMaxLines(2);
        viewHolder.getTitleTextView()
                .setEllipsize(TextUtils.TruncateAt.MARQUEE);
        viewHolder.getTitleTextView()
                .setText(noticeItem.getTitleData()
                        .getTitle());
        viewHolder.getDateTextView()
                .setText(
                        DATE_FORMAT.format(
                                noticeItem.getTitleData()
                                        .getModifyTime()));

        viewHolder.getBodyTextView()
                .setText(
                        Html.fromHtml(
                                noticeItem.getBodyData()
                                        .getContents()));

        // The body shows only for an unfolded row whose contents have been fetched, since an empty
        // body means no fetch has completed.
        if (noticeData.get(position).isFolded == false &&
                !"".equals(noticeItem.getBodyData().getContents())) {
            viewHolder.showBodyTextLayout();
        }
        else {
            viewHolder.hideBodyTextLayout();
        }

        // Show the new icon only on unread notices

        if (noticeItem.getTitleData().isReaded())
            viewHolder.getNewIconView().setVisibility(View.GONE);
        else
            viewHolder.getNewIconView().setVisibility(View.VISIBLE);

        // The holder keeps its model so a tap can recover the row position from the model's seq.
        viewHolder.setNoticeItem(noticeItem);

        return row;
    }

    public void setAttachedViewHolder(BBSListViewHolder attachedViewHolder) {
        this.attachedViewHolder = attachedViewHolder;
    }

    public BBSListViewHolder getAttachedViewHolder() {
        return attachedViewHolder;
    }

    public void setPotentMaximumListSize(int potentMaximumListSize) {
        this.potentMaximumListSize = potentMaximumListSize;
    }

    public int getPotentMaximumListSize() {
        return potentMaximumListSize;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    // Inner Classes and Event Handlers

    public class BBSNoticeModel {
        /**
         * titleData comes from the page listing and bodyData from a body fetch; both start as
         * empty document objects so getView never reads null.
         */
        private BBSNoticeDocumentModel titleData;
        private BBSNoticeDocumentModel bodyData;
        /**
         * A new row starts folded; ListItemClickHandler and FetchBodyMessageHandler change this
         * flag.
         */
        private boolean isFolded;
        /**
         * Row position, copied in by setTitleItemAt.
         */
        private int seq;

        public BBSNoticeModel() {
            super();

            titleData = new BBSNoticeDocumentModel();
            bodyData = new BBSNoticeDocumentModel();
            isFolded = true;
        }

        public void setFolded(boolean isFolded) {
            this.isFolded = isFolded;
        }

        public boolean isFolded() {
            return isFolded;
        }

        public void setTitleData(BBSNoticeDocumentModel titleData) {
            this.titleData = titleData;
        }

        public BBSNoticeDocumentModel getTitleData() {
            return this.titleData;
        }

        public void setBodyData(BBSNoticeDocumentModel bodyData) {
            this.bodyData = bodyData;
        }

        public BBSNoticeDocumentModel getBodyData() {
            return this.bodyData;
        }

        public void setSeq(int seq) {
            this.seq = seq;
        }

        public int getSeq() {
            return seq;
        }
    }

    /**
     * Runs on the adapter's Looper and implements the accordion: tapping a folded row opens it and
     * folds all others, and tapping an open row folds it.
     */
    private class ListItemClickHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LIST_ITEM_CLICK:
                    BBSListItemViewHolder itemView =
                            (BBSListItemViewHolder) msg.obj;
                    // Uses the model's seq rather than the ListView position, because the holder
                    // may be reused for several rows.
                    int position = itemView.getNoticeItem()
                            .getSeq();
                    NoticeListViewAdapter itemAdapter =
                            NoticeListViewAdapter.this;

                    if (itemAdapter.isFoldedAt(position)) {
                        // Empty contents means the body has never been fetched. The progress bar
                        // stays visible until FetchBodyMessageHandler handles success or failure.
                        if ("".equals(itemAdapter.getItem(position)
                                .getBodyData()
                                .getContents())) {
                            itemView.getBodyLoadingProgressBar()
                                    .setVisibility(View.VISIBLE);

                            BBSNoticeGetPostBody postBodyGetRequest =
                                    new BBSNoticeGetPostBody(
                                            style.getNetConfig());
                            postBodyGetRequest.setDocumentId(
                                    itemAdapter.getItem(position)
                                            .getTitleData()
                                            .getDocumentId());
                            // FetchBodyMessageHandler keeps its own client and reads the response
                            // from it.
                            FetchBodyMessageHandler bodyHandler =
                                    new FetchBodyMessageHandler(itemView,
                                            NoticeListViewAdapter.this,
                                            position);
                            NaverNoticeHttpClient client = new NaverNoticeHttpClient(
                                    postBodyGetRequest,
                                    bodyHandler);
                            // The handler reads the response from this client, so it is assigned
                            // before connect starts any traffic.
                            bodyHandler.requestClient = client;

                            client.connect();
                        }
                        else {
                            // The body is already cached, so the row opens without a request.
                            itemAdapter.getItem(position)
                                    .setFolded(false);
                            itemView.showBodyTextLayout();
                        }

                        // Other rows fold immediately, even while the tapped row's body is still
                        // loading; the tapped row unfolds only when its response arrives.
                        int limit = itemAdapter.getCount();

                        for (int i = 0; i < limit; i++) {
                            if (i == position)
                                continue;

                            itemAdapter.getItem(i)
                                    .setFolded(true);

                            // ListView children exist only for visible rows, so the child index is
                            // position minus the first visible position. For example, with row 10
                            // first on screen, row 12 is child 2.
                            BBSListItemViewHolder otherItemView =
                                    (BBSListItemViewHolder) attachedViewHolder.getNoticeListView()
                                            .getChildAt(i - attachedViewHolder.getNoticeListView()
                                                    .getFirstVisiblePosition());

                            // Rows scrolled out of view have no child view. Only their fold flag
                            // changes.
                            if (otherItemView != null)
                                otherItemView.hideBodyTextLayout();
                        }
                    }
                    else {
                        // Collapsing keeps the fetched body, so reopening later needs no request.
                        itemAdapter.getItem(position)
                                .setFolded(true);
                        itemView.hideBodyTextLayout();
                    }

                    break;

                default:
            }
        }
    }

    /**
     * One instance is created per body request. It remembers the row view, the adapter and the
     * position it was issued for, so the response goes to that row.
     */
    private class FetchBodyMessageHandler extends Handler {
        protected BBSListItemViewHolder itemView;
        protected NoticeListViewAdapter itemAdapter;
        protected int position;
        protected NaverNoticeHttpClient requestClient;

        public FetchBodyMessageHandler(BBSListItemViewHolder itemView, NoticeListViewAdapter itemAdapter, int position) {
            super();

            this.itemView = itemView;
            this.itemAdapter = itemAdapter;
            this.position = position;
        }

        @Override
        public void handleMessage(Message msg) {
            // A single prepared toast serves both a parse failure and a network failure.
            Toast errorToast =
                    Toast.makeText(context,
                            style.getMessageToastFetchBodyError(),
                            Toast.LENGTH_SHORT);

            switch (msg.what) {
                case NaverNoticeHttpClient.STATE_DOWNLOAD_COMPLETE: // request finished
                    // The response is expected to nest the document under jboard and then
                    // document; a missing key throws JSONException.
                    String result = requestClient.getContentAsString();

                    try {
                        JSONObject documentJSON = new JSONObject(result)
                                .getJSONObject(
                                        BBSNoticeConstants.KEY_JBOARD)
                                .getJSONObject(
                                        BBSNoticeConstants.KEY_DOCUMENT);
                        BBSNoticeDocumentParser documentParser =
                                new BBSNoticeDocumentParser(
                                        documentJSON.toString());
                        BBSNoticeDocumentModel document =
                                documentParser.parse();

                        itemAdapter.setBodyItemAt(position, document);
                        itemAdapter.getItem(position)
                                .setFolded(false);
                        // Setting the read flag in the model lets getView hide the new icon when
                        // rows are redrawn.
                        itemAdapter.getItem(position)
                                .getTitleData()
                                .setReaded(true);
                        itemView.getBodyTextView()
                                .setText(Html.fromHtml(document.getContents()));
                        itemView.showBodyTextLayout();
                        // Persists the read state under the body document's own seq, not the row
                        // position, and commit writes it out.
                        readStates.setReadSeq(document.getSeq(), true);
                        readStates.commit();

                        // Redraws all rows so the new icon and the fold states set by this
                        // response are shown.
                        itemAdapter.notifyDataSetChanged();
                    }
                    catch (JSONException e) {
                        // On a parse failure the model keeps empty contents and stays folded, so
                        // the next tap on this row tries the fetch again.
                        e.printStackTrace();
                        errorToast.show();
                    }

                    // Runs after both success and parse failure, so the spinner never stays up
                    // once a response is handled.
                    itemView.getBodyLoadingProgressBar()
                            .setVisibility(View.GONE);
                    break;

                // The row stays folded with empty contents, so tapping it again retries the
                // request.
                case NaverNoticeHttpClient.STATE_ERROR_OCCURED: // request failed
                    errorToast.show();
                    itemView.getBodyLoadingProgressBar()
                            .setVisibility(View.GONE);
                    break;

                default:
            }
        }
    }
}
