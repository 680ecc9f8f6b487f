package jp.quatenex.android.navernotice.bbs;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.Locale;

import jp.quatenex.android.commons.nstat.EventFactory;
import jp.quatenex.android.commons.nstat.SessionFactory;
import jp.quatenex.android.navernotice.DensityCalculator;
import jp.quatenex.android.navernotice.NaverNoticeHttpClient;
import jp.quatenex.android.navernotice.bbs.model.BBSNoticeDocumentListModel;
import jp.quatenex.android.navernotice.bbs.model.BBSNoticeDocumentModel;
import jp.quatenex.android.navernotice.bbs.parser.BBSNoticeListParser;
import jp.quatenex.android.navernotice.bbs.view.BBSListViewHolder;
import jp.quatenex.android.navernotice.bbs.view.ImageLoader;

/**
 * <PRE>
 * 제휴 BBS의 공지사항 화면입니다.
 * 
 * </PRE>
 * 
 * 
 */
public class BBSNoticeActivity extends Activity {

    /**
     * Must stay different from the other message codes handled below:
     * NaverNoticeHttpClient.STATE_DOWNLOAD_COMPLETE, STATE_EMPTY_CONTENT and STATE_ERROR_OCCURED.
     */
    private static final int UI_PREPARATION_COMPLETE = 32;

    private NaverNoticeHttpClient client;

    private MainListUIHandler mainListUIHandler;
    private BBSListViewHolder mainView;
    private BBSNoticeActivityStyle style;
    private PagingClientThread pageClient;
    private ReadStateManager readStates;

    /**
     * Called when the activity is first created.
     * 
     * @param savedInstanceState the saved instance state
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A style already present is kept; otherwise defaults are built here, before the timestamp
        // is stored in it.
        if (style == null) {
            style = new BBSNoticeActivityStyle(this);
        }

        TimeStampDBHelper timeStampHelper = new TimeStampDBHelper(this);
        // The timestamp is loaded before the read-state manager and the list view are built. It
        // holds the time of the last onPause, which marks which notices count as new.
        style.setRecentNoticeTimestamp(timeStampHelper.getTimeStamp());

        readStates = new ReadStateManager(this);

        mainView = new BBSListViewHolder(this, style, readStates);
        setContentView(mainView.inflate());
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        TimeStampDBHelper timeStampHelper = new TimeStampDBHelper(this);
        // Written on every pause, so the next onCreate treats only notices changed after leaving
        // this screen as new.
        timeStampHelper.setTimeStamp(System.currentTimeMillis());
    }

    /**
     * 서버와 통신해서 공지 목록을 가져옵니다.
     */
    public void requestUpdate() {
        // The first request always starts at page 1.
        requestUpdate(/* page= */1);
    }

    /**
     * 서버와 통신해서 공지 목록을 가져옵니다.
     * 
     * @param pageNumber
     */
    public void requestUpdate(int pageNumber) {

        // A new handler is created per request, so it binds to the Looper of the calling thread.
        // Call this from the UI thread so handleMessage can touch views.
        mainListUIHandler = new MainListUIHandler();
        pageClient = new PagingClientThread(
                pageNumber,
                style.getNetConfig(),
                mainListUIHandler);

        pageClient.start();
        client = pageClient.getClient();
    }

    /**
     * 뷰의 스타일을 지정합니다.
     * 
     * @param style
     */
    public void setStyle(BBSNoticeActivityStyle style) {
        this.style = style;
    }

    /**
     * 뷰의 스타일을 반환합니다.
     * 
     * @return
     */
    public BBSNoticeActivityStyle getStyle() {
        return this.style;
    }

    private void makeNoticeListView() {
        NoticeListMakerThread listMaker = new NoticeListMakerThread();
        listMaker.start();
    }

    /**
     * 다른 객체로부터 메시지를 받을 Handler를 지정합니다.
     * 
     * @param listHandler
     */
    public void setListHandler(MainListUIHandler listHandler) {
        this.mainListUIHandler = listHandler;
    }

    /**
     * 메시지를 받을 Handler를 반환합니다.
     * 
     * @return
     */
    public MainListUIHandler getListHandler() {
        return this.mainListUIHandler;
    }

    /**
     * Replaces the client that the next list build reads from.
     */
    public void setPageClient(PagingClientThread pageClient) {
        this.pageClient = pageClient;
        this.client = pageClient.getClient();
    }

    public PagingClientThread getPageClient() {
        return this.pageClient;
    }

    /**
     * Handles results on the thread that created it. Codes: NaverNoticeHttpClient's
     * STATE_DOWNLOAD_COMPLETE builds the list, STATE_EMPTY_CONTENT shows the empty view,
     * STATE_ERROR_OCCURED shows the network error, and UI_PREPARATION_COMPLETE shows the filled
     * list.
     */
    private class MainListUIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // This class never sends STATE_DOWNLOAD_COMPLETE itself; that message is what starts
            // list building on a worker thread.
            switch (msg.what) {
            case NaverNoticeHttpClient.STATE_DOWNLOAD_COMPLETE: // list received from server
                makeNoticeListView();
                break;
            case NaverNoticeHttpClient.STATE_EMPTY_CONTENT: // empty list
                mainView.showEmptyView();
                break;
            case NaverNoticeHttpClient.STATE_ERROR_OCCURED: // network error
                mainView.showErrorView(style.getMessageNetworkError());
                break;
            // Handled right after the adapter is filled on the UI thread. The count covers all
            // pages loaded so far, so the no-notices message appears only when nothing has ever
            // loaded.
            case UI_PREPARATION_COMPLETE:
                mainView.hideLoadingView();
                if (mainView.getListViewAdapter().getCount() == 0) {
                    mainView.showErrorView(style
                            .getMessageNoNotices());
                } else {
                    mainView.showNoticeListView();
                    mainView.getListViewAdapter().notifyDataSetChanged();
                    mainView.getNoticeListView().invalidate();
                }
                break;
            }
        }
    }

    /**
     * Parses the response off the UI thread, then merges the read states and fills the adapter on
     * it; an empty or failed response is reported by message.
     */
    private class NoticeListMakerThread extends Thread {

        @Override
        public void run() {

            // Runs on a worker thread and reads from the client of the last requestUpdate or
            // setPageClient call; the adapter and the views are changed on the UI thread.
            String result = client.getContentAsString();

            // A null or empty response counts as a network error (STATE_ERROR_OCCURED), not an
            // empty list.
            if (result != null && result.length() > 0) {

                BBSNoticeListParser noticeListParser =
                        new BBSNoticeListParser(result);
                BBSNoticeDocumentListModel documentListModel =
                        noticeListParser.parse();

                int itemCount = documentListModel.getDocumentList().size();

                // An empty document list is reported as STATE_EMPTY_CONTENT before any read state
                // or adapter change is made.
                if (itemCount == 0) {
                    Message msg = Message.obtain();
                    msg.what = NaverNoticeHttpClient.STATE_EMPTY_CONTENT;
                    // Messages go through getListHandler(), so a handler installed with
                    // setListHandler receives them instead of the one built by requestUpdate.
                    BBSNoticeActivity.this.getListHandler().sendMessage(msg);
                    return;
                }

                long mostRecentTime = style.getRecentNoticeTimestamp();

                /*
                 * 이전 타임스탬프와 비교하여 미수신 데이터에 대해서 읽음표시를 합니다.
                 */
                readStates.setMostRecentTimeStamp(mostRecentTime);

                // The list reads the adapter on the UI thread, so the rows are added there, each
                // load after the one before, and the list is told in the same step.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NoticeListViewAdapter listAdapter =
                                mainView.getListViewAdapter();
                        // New rows are appended after the rows already in the adapter, so later
                        // pages add to the list. For example, with 20 rows already shown and 10 new
                        // items, capacity grows by 10 and the items fill slots 20 to 29.
                        final int itemOffset = listAdapter.getCount();
                        // Capacity must grow before setTitleItemAt writes at itemOffset + i.
                        listAdapter.increaseCapacity(itemCount);

                        BBSNoticeDocumentModel item;

                        for (int i = 0, limit = itemCount;
                                i < limit;
                                i++) {
                            item = documentListModel.getDocumentList().get(
                                            /* index= */i);
                            // Items changed after the last-visit timestamp that have no stored
                            // state count as unread and are stored as unread, so they stay unread
                            // on later loads even once they are older than a newer timestamp.
                            if (item.getModifyTime() > mostRecentTime) {
                                if (readStates.contains(item.getSeq())) {
                                    item.setReaded(readStates.isReadSeq(item.getSeq()));
                                } else { // hasn't read. treat as unread
                                	item.setReaded(false);
                                    readStates.setReadSeq(item.getSeq(), /* readState= */false);
                                }
                            } else {
                                // Items not newer than the last-visit timestamp keep any stored
                                // state; unknown ones count as read and are not stored, so the
                                // read-state store only grows with new items.
                                if (readStates.contains(item.getSeq())) {
                                    item.setReaded(readStates.isReadSeq(item.getSeq()));
                                } else { // hasn't read. treat as read, since it
                                         // arrived before.
                                    item.setReaded(/* readState= */true);
                                }
                            }
                            listAdapter.setTitleItemAt(itemOffset + i, item);
                        }

                        // 읽은 상태를 커밋해줍니다.
                        readStates.commit();

                        // The server's total and page number are kept in the adapter for paging.
                        listAdapter.setPotentMaximumListSize(
                                documentListModel.getTotal());
                        listAdapter.setCurrentPage(
                                documentListModel.getPage());

                        Message msg = Message.obtain();
                        msg.what = UI_PREPARATION_COMPLETE;
                        BBSNoticeActivity.this.getListHandler().handleMessage(msg);
                    }
                });
            } else {
                Message msg = Message.obtain();

                msg.what = NaverNoticeHttpClient.STATE_ERROR_OCCURED;
                BBSNoticeActivity.this.getListHandler().sendMessage(msg);
            }
        }
    }

    /**
     * Colors, icons, views, labels and network settings for the notice screen. The constructor
     * fills in defaults that the setters can override.
     */
    public static class BBSNoticeActivityStyle {

        private int itemTitleTextColorUnhighlighted;

        private int itemDateTextColorUnhighlighted;
        private int itemBodyTextColorUnhighlighted;

        private int itemTitleBGColorUnhighlighted;
        private int itemBodyBGColorUnhighlighted;

        private BitmapDrawable arrowIconOpenUnhighlighted;
        private BitmapDrawable arrowIconCloseUnhighlighted;

        private int itemTitleTextColorHighlighted;
        private int itemDateTextColorHighlighted;

        public final ImageLoader imageLoader;

        private View titleView;

        private View loadingView;
        private View errorView;
        private View emptyView;

        private BBSNoticeNetConfig netConfig;

        private View listFooterView;

        private BitmapDrawable arrowIconOpenHighlighted;
        private BitmapDrawable arrowIconCloseHighlighted;

        private BitmapDrawable listDividerDrawable;

        private int itemTitleBGColorHighlighted;

        private String messageLoading;
        private String messageToastFetchBodyError;
        private String messageToastFetchMore;
        private String messageNoNotices;
        private String messageNetworkError;

        private SessionFactory nStatSessionFactory;
        private EventFactory nStatEventFactory;

        public BBSNoticeActivityStyle(Context context) {
            // The context is cast to Activity, so any other kind of Context throws
            // ClassCastException.
            DensityCalculator densityCalc = new DensityCalculator((Activity) context);
            // Images are loaded for the screen density, and the loader is kept for later loads.
            this.imageLoader = new ImageLoader(
                    densityCalc.getDensityDPI());

            this.itemTitleTextColorUnhighlighted = 0xFF111111;

            this.itemDateTextColorUnhighlighted = 0xFF9898A0;
            this.itemBodyTextColorUnhighlighted = 0xFF333333;

            this.itemTitleBGColorUnhighlighted = 0xFFF5F5F6;
            this.itemBodyBGColorUnhighlighted = 0xFFE8E8E8;

            this.arrowIconOpenUnhighlighted =
                    this.imageLoader.load("images/public_arrow_default.png");
            this.arrowIconCloseUnhighlighted =
                    this.imageLoader.load("images/public_arrow_on.png");

            this.itemTitleTextColorHighlighted = 0xFFFFFFFF;
            this.itemDateTextColorHighlighted = 0xFFFFFFFF;

            this.listDividerDrawable =
                    this.imageLoader.load("images/list_divider.png");

            this.itemTitleBGColorHighlighted = 0xFF4E911D;

            this.netConfig = new BBSNoticeNetConfig();

            // The labels depend on the language code held in netConfig, so netConfig must be set
            // first.
            changeLabelResources(); // must be after netConfig initialized.
        }

        public void setNstatFactories(SessionFactory nStatSessionFactory, EventFactory nStatEventFactory) {
            this.nStatSessionFactory = nStatSessionFactory;
            this.nStatEventFactory = nStatEventFactory;
        }

        public SessionFactory getNstatSessionFactory() {
            return nStatSessionFactory;
        }

        public EventFactory getNstatEventFactory() {
            return nStatEventFactory;
        }

        /**
         * set view for title.
         * 
         * 필요시 이 view를 사용해 title을 생성할 수 있습니다.
         * 
         * @param titleView
         */
        public void setTitleView(View titleView) {
            this.titleView = titleView;
        }

        /**
         * @return titleView
         */
        public View getTitleView() {
            return this.titleView;
        }

        /**
         * set base url for retrieve notice xml.
         * 
         * @param noticeBaseURL
         */
        public void setNoticeBaseURL(String noticeBaseURL) {
            this.netConfig.setBaseURL(noticeBaseURL);
        }

        public String getNoticeBaseURL() {
            return this.netConfig.getBaseURL();
        }

        public void setDefaultPageSize(int defaultPageSize) {
            this.netConfig.setDefaultPageSize(defaultPageSize);
        }

        public int getDefaultPageSize() {
            return this.netConfig.getDefaultPageSize();
        }

        /**
         * set loading view for processing
         * 
         * @param loadingView
         */
        public void setLoadingView(View loadingView) {
            this.loadingView = loadingView;
        }

        /**
         * @return loadingView
         */
        public View getLoadingView() {
            return this.loadingView;
        }

        /**
         * 에러가 발생시 보여질 뷰를 지정합니다.
         * 
         * @param errorView
         */
        public void setErrorView(View errorView) {
            this.errorView = errorView;
        }

        /**
         * 에러 발생시 보여줄 뷰를 반환합니다.
         * 
         * @return 에러 발생시 보여줄 뷰
         */
        public View getErrorView() {
            return this.errorView;
        }

        /**
         * 받아온 데이터가 공백일시 보여질 뷰를 지정합니다.
         * 
         * @param emptyView
         */
        public void setEmptyView(View emptyView) {
            this.emptyView = emptyView;
        }

        /**
         * @return empty view
         */
        public View getEmptyView() {
            return this.emptyView;
        }

        /**
         * set not-selected title color. int, such as 0xAARRGGBB
         * 
         * @param itemTitleTextColorUnhighlighted
         */
        public void setItemTitleTextColorUnhighlighted(int itemTitleTextColorUnhighlighted) {
            this.itemTitleTextColorUnhighlighted = itemTitleTextColorUnhighlighted;
        }

        public int getItemTitleTextColorUnhighlighted() {
            return this.itemTitleTextColorUnhighlighted;
        }

        /**
         * set not-selected date text in title colo. int, such as 0xAARRGGBB
         * 
         * @param itemDateTextColorUnhighlighted
         */
        public void setItemDateTextColorUnhighlighted(int itemDateTextColorUnhighlighted) {
            this.itemDateTextColorUnhighlighted = itemDateTextColorUnhighlighted;
        }

        public int getItemDateTextColorUnhighlighted() {
            return this.itemDateTextColorUnhighlighted;
        }

        /**
         * set not-visible content text in content area colo. int, such as
         * 0xAARRGGBB
         * 
         * @param itemBodyTextColorUnhighlighted
         */
        public void setItemBodyTextColorUnhighlighted(int itemBodyTextColorUnhighlighted) {
            this.itemBodyTextColorUnhighlighted = itemBodyTextColorUnhighlighted;
        }

        public int getItemBodyTextColorUnhighlighted() {
            return this.itemBodyTextColorUnhighlighted;
        }

        /**
         * set not-selected background color of title color. int, such as
         * 0xAARRGGBB
         * 
         * @param itemTitleBGColorUnhighlighted
         */
        public void setItemTitleBGColorUnhighlighted(int itemTitleBGColorUnhighlighted) {
            this.itemTitleBGColorUnhighlighted = itemTitleBGColorUnhighlighted;
        }

        public int getItemTitleBGColorUnhighlighted() {
            return this.itemTitleBGColorUnhighlighted;
        }

        /**
         * set not-visible background color of body area. int, such as
         * 0xAARRGGBB
         * 
         * @param itemBodyBGColorUnhighlighted
         */
        public void setItemBodyBGColorUnhighlighted(int itemBodyBGColorUnhighlighted) {
            this.itemBodyBGColorUnhighlighted = itemBodyBGColorUnhighlighted;
        }

        public int getItemBodyBGColorUnhighlighted() {
            return this.itemBodyBGColorUnhighlighted;
        }

        /**
         * set not-selected open icon
         * 
         * @param arrowIconOpenUnhighlighted
         */
        public void setArrowIconOpenUnhighlighted(BitmapDrawable arrowIconOpenUnhighlighted) {
            this.arrowIconOpenUnhighlighted = arrowIconOpenUnhighlighted;
        }

        public BitmapDrawable getArrowIconOpenUnhighlighted() {
            return this.arrowIconOpenUnhighlighted;
        }

        /**
         * set not-selected close icon
         * 
         * @param arrowIconCloseUnhighlighted
         */
        public void setArrowIconCloseUnhighlighted(BitmapDrawable arrowIconCloseUnhighlighted) {
            this.arrowIconCloseUnhighlighted = arrowIconCloseUnhighlighted;
        }

        public BitmapDrawable getArrowIconCloseUnhighlighted() {
            return this.arrowIconCloseUnhighlighted;
        }

        /**
         * set selected titlte text color. int, such as 0xAARRGGBB
         * 
         * @param itemTitleTextColorHighlighted
         */
        public void setItemTitleTextColorHighlighted(int itemTitleTextColorHighlighted) {
            this.itemTitleTextColorHighlighted = itemTitleTextColorHighlighted;
        }

        public int getItemTitleTextColorHighlighted() {
            return this.itemTitleTextColorHighlighted;
        }

        /**
         * set selected titlte date text color. int, such as 0xAARRGGBB
         * 
         * @param itemDateTextColorHighlighted
         */
        public void setItemDateTextColorHighlighted(int itemDateTextColorHighlighted) {
            this.itemDateTextColorHighlighted = itemDateTextColorHighlighted;
        }

        public int getItemDateTextColorHighlighted() {
            return this.itemDateTextColorHighlighted;
        }

        /**
         * set selected open icon. BitmapDrawable
         * 
         * @param arrowIconOpenHighlighted
         */
        public void setArrowIconOpenHighlighted(BitmapDrawable arrowIconOpenHighlighted) {
            this.arrowIconOpenHighlighted = arrowIconOpenHighlighted;
        }

        public BitmapDrawable getArrowIconOpenHighlighted() {
            return this.arrowIconOpenHighlighted;
        }

        /**
         * set selected close ioc. BitmapDrawable
         * 
         * @param arrowIconCloseHighlighted
         */
        public void setArrowIconCloseHighlighted(BitmapDrawable arrowIconCloseHighlighted) {
            this.arrowIconCloseHighlighted = arrowIconCloseHighlighted;
        }

        public BitmapDrawable getArrowIconCloseHighlighted() {
            return this.arrowIconCloseHighlighted;
        }

        /**
         * set footer view for more button
         * 
         * @param listFooterView
         */
        public void setListFooterView(View listFooterView) {
            this.listFooterView = listFooterView;
        }

        /**
         * responds footer view
         * 
         * @return
         */
        public View getListFooterView() {
            return this.listFooterView;
        }

        public void setServiceId(String serviceId) {
            this.netConfig.setServiceId(serviceId);
        }

        public String getServiceId() {
            return this.netConfig.getServiceId();
        }

        /**
         * @deprecated use setLocale instead.
         * @param languageCode
         */
        @Deprecated
        public void setLanguageCode(String languageCode) {

            this.netConfig.setLanguageCode(languageCode);

            // Rebuilding the labels overwrites any custom messages. Set the language before
            // calling the message setters.
            changeLabelResources();
        }

        public void setLocale(Locale locale) {
            this.netConfig.setLocale(locale);

            // Same as setLanguageCode: custom messages set earlier are replaced by the built-in
            // ones for the new locale.
            changeLabelResources();
        }

        public String getLanguageCode() {
            return this.netConfig.getLanguageCode();
        }

        public void setRecentNoticeTimestamp(long recentNoticeTimestamp) {
            this.netConfig.setRecentNoticeTimestamp(recentNoticeTimestamp);
        }

        public long getRecentNoticeTimestamp() {
            return this.netConfig.getRecentNoticeTimestamp();
        }

        /**
         * set netConfig object
         * 
         * @param netConfig
         */
        public void setNetConfig(BBSNoticeNetConfig netConfig) {
            // A new netConfig also resets all messages to the built-in labels for its language,
            // and drops the timestamp and settings held by the old one.
            this.netConfig = netConfig;

            changeLabelResources(); // must be after netConfig initialized.
        }

        public BBSNoticeNetConfig getNetConfig() {
            return this.netConfig;
        }

        public void setMessageLoading(String messageLoading) {
            this.messageLoading = messageLoading;
        }

        public String getMessageLoading() {
            return this.messageLoading;
        }

        public void setMessageToastFetchMore(String messageToastFetchMore) {
            this.messageToastFetchMore = messageToastFetchMore;
        }

        public String getMessageToastFetchMore() {
            return this.messageToastFetchMore;
        }

        public void setMessageNoNotices(String messageNoNotices) {
            this.messageNoNotices = messageNoNotices;
        }

        public String getMessageNoNotices() {
            return this.messageNoNotices;
        }

        public void setMessageToastFetchBodyError(String messageToastFetchBodyError) {
            this.messageToastFetchBodyError = messageToastFetchBodyError;
        }

        public String getMessageToastFetchBodyError() {
            return this.messageToastFetchBodyError;
        }

        public void setMessageNetworkError(String messageNetworkError) {
            this.messageNetworkError = messageNetworkError;
        }

        public String getMessageNetworkError() {
            return this.messageNetworkError;
        }

        /**
         * set divider drawable for notice items
         * 
         * @param listDividerDrawable
         */
        public void setListDividerDrawable(BitmapDrawable listDividerDrawable) {
            this.listDividerDrawable = listDividerDrawable;
        }

        public BitmapDrawable getListDividerDrawable() {
            return this.listDividerDrawable;
        }

        /**
         * set selected background color of title area. int, such as 0xAARRGGBB
         * 
         * @param itemTitleBGColorHighlighted
         */
        public void setItemTitleBGColorHighlighted(int itemTitleBGColorHighlighted) {
            this.itemTitleBGColorHighlighted = itemTitleBGColorHighlighted;
        }

        public int getItemTitleBGColorHighlighted() {
            return this.itemTitleBGColorHighlighted;
        }

        /**
         * Sets all five messages from the language code. The code must not be null, because
         * equalsIgnoreCase is called on it.
         */
        private void changeLabelResources() {
            String languageCode = this.netConfig.getLanguageCode();

            // Matching ignores case. Any code other than ja, ko or zh, including an empty one,
            // gets the English labels.
            if (languageCode.equalsIgnoreCase("ja")) {
                this.messageLoading = "読み込み中...";
                this.messageToastFetchBodyError = "ネットワークエラーのためお知らせを表示できません。 しばらく経ってからもう一度お試しください。";

                this.messageToastFetchMore = "さらに読み込む...";
                this.messageNoNotices = "まだ表示できるお知らせがありません。";
                this.messageNetworkError = "サーバーへ接続できません。\nインターネット接続を確認してください。";
            } else if (languageCode.equalsIgnoreCase("ko")) {
                this.messageLoading = "로딩중...";
                this.messageToastFetchBodyError = "네트워크 오류가 발생하여 공지사항을 표시할 수 없습니다. 잠시 후 다시 시도해보세요.";
                this.messageToastFetchMore = "더보기...";
                this.messageNoNotices = "공지사항이 없습니다.";
                this.messageNetworkError = "서버에 접속할 수 없습니다. 네트워크 상태를 확인해주세요.";
            } else if (languageCode.equalsIgnoreCase("zh"))
            {
                this.messageLoading = "正在加载中...";
                this.messageToastFetchBodyError = "网络发生错误无法显示通知信息。请稍候再试。";
                this.messageToastFetchMore = "显示更多...";
                this.messageNoNotices = "还没有可以显示的通知信息。";
                this.messageNetworkError = "无法连接服务器。请确认网络连接。";
            } else // default english
            {
                this.messageLoading = "Now Loading...";
                this.messageToastFetchBodyError = "Unable to load notice due to network error. Please try again later.";
                this.messageToastFetchMore = "More...";
                this.messageNoNotices = "No Notice";
                this.messageNetworkError = "Unable to access server. Please check you internet connection.";
            }
        }

    }
}
