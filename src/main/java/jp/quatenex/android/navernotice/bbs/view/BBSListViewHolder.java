/*
 * Builds a vertical notice-board screen that stacks a title, a loading panel, an error panel and
 * an empty panel above a ListView. Each panel comes from the style when it supplies one, or else
 * from a default holder. inflate() must run before any show or hide method, because it creates the
 * views those methods toggle. Each show method hides the other three of the loading, list, error
 * and empty views first, so only one of them is visible. The holder hands itself, the style and
 * the read states to the list adapter.
 */
package jp.quatenex.android.navernotice.bbs.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import jp.quatenex.android.navernotice.NaverNoticeGeneralView;
import jp.quatenex.android.navernotice.bbs.BBSNoticeActivity.BBSNoticeActivityStyle;
import jp.quatenex.android.navernotice.bbs.NoticeListViewAdapter;
import jp.quatenex.android.navernotice.bbs.ReadStateManager;

public class BBSListViewHolder implements NaverNoticeGeneralView {
	private Context context;
	private BBSNoticeActivityStyle style;
	private ListView noticeListView;
	private NoticeListViewAdapter listViewAdapter;
	private View listFooterView;
	private View titleView;
	private View loadingView;
	private View errorView;
	private View emptyView;
	/**
	 * Kept only so inflate() can pass it to the adapter it creates.
	 */
	private ReadStateManager readStates;
	
	/**
	 * constructor.
	 * @param context
	 * @param style
	 */
	public BBSListViewHolder(Context context, BBSNoticeActivityStyle style, ReadStateManager readStates) {
		this.context = context;
		this.style = style;
		this.readStates = readStates;
	}
	
	/**
	 * make a root(content) layout of notice BBS list.
	 */
	@Override
	public LinearLayout inflate() {		
		//1.layout menu root
		LinearLayout rootLayout = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		rootLayout.setLayoutParams(layoutParams);
		rootLayout.setOrientation(LinearLayout.VERTICAL);

		//1.0 prepared header views
		if(style.getTitleView() == null){
			titleView = new BBSListTitleViewHolder(context);
		}else{
			titleView = style.getTitleView();
		}
		if(style.getLoadingView() == null){
			loadingView = new BBSListLoadingViewHolder(context, style);
		}else{
			loadingView = style.getLoadingView();
		}
		if(style.getErrorView() == null){
			errorView = new BBSListErrorViewHolder(context);
		}else{
			errorView = style.getErrorView();
		}
		if(style.getEmptyView() == null){
			emptyView = new BBSEmptyContentViewHolder(context);
		}else{
			emptyView = style.getEmptyView();
		}
		//1.0.2 prepared BBS notice list footer view
		if(style.getListFooterView() == null){
			// The footer is chosen here because it must exist before it is attached to the list
			// below.
			listFooterView = new BBSListFooterViewHolder(context, style);
		}else{
			listFooterView = style.getListFooterView();
		}

		//1.1list view(used to show BBS notice list)
		noticeListView = new ListView(context);
		ViewGroup.LayoutParams noticeListViewLayoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		noticeListView.setLayoutParams(noticeListViewLayoutParams);
		
		listViewAdapter = new NoticeListViewAdapter(context, this, style, readStates);
		// The list takes the unhighlighted item colour as its background, and a divider height of
		// 0 removes the gap between rows.
		noticeListView.setBackgroundColor(style.getItemTitleBGColorUnhighlighted());
		noticeListView.setDividerHeight(0);
		// The footer is added before setAdapter because older Android releases reject
		// addFooterView once an adapter is set.
		noticeListView.addFooterView(listFooterView);
		noticeListView.setAdapter(listViewAdapter);
		
		//5.assemble views
		//5.1 title view
		if(titleView instanceof BBSListTitleViewHolder){
			rootLayout.addView(((BBSListTitleViewHolder)titleView).inflate());
		}else{
			rootLayout.addView(titleView);
		}
		
		//5.2 loading view
		if(loadingView instanceof BBSListLoadingViewHolder){
			rootLayout.addView(((BBSListLoadingViewHolder)loadingView).inflate());
		}else{
			rootLayout.addView(loadingView);
		}
		
		//5.3 error view
		if(errorView instanceof BBSListErrorViewHolder){
			rootLayout.addView(((BBSListErrorViewHolder)errorView).inflate());
		}else{
			rootLayout.addView(errorView);
		}
		
		//5.4 empty view
		if(emptyView instanceof BBSEmptyContentViewHolder){
			rootLayout.addView(((BBSEmptyContentViewHolder)emptyView).inflate());
		}else{
			rootLayout.addView(emptyView);
		}
		
		//5.5 list views
		rootLayout.addView(noticeListView);
		
		//6.init some views state.
		showLoadingView();
		hideErrorView();
		hideEmptyView();
		hideNoticeListView();
		
		return rootLayout;
	}
	
	//Getter and Setter below:
	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void setStyle(BBSNoticeActivityStyle style) {
		this.style = style;
	}

	public BBSNoticeActivityStyle getStyle() {
		return style;
	}
	
	public void hideLoadingView() {
		// GONE rather than INVISIBLE, so a hidden panel takes no space in the vertical layout.
		loadingView.setVisibility(View.GONE);
	}
	
	public void showLoadingView() {
		this.hideNoticeListView();
		this.hideErrorView();
		this.hideEmptyView();
		loadingView.setVisibility(View.VISIBLE);
	}
	
	public void hideNoticeListView() {
		noticeListView.setVisibility(View.GONE);
	}
	
	public void showNoticeListView() {
		this.hideLoadingView();
		this.hideErrorView();
		this.hideEmptyView();
		noticeListView.setVisibility(View.VISIBLE);
	}
	
	public void hideErrorView() {
		errorView.setVisibility(View.GONE);
	}
	
	public void showErrorView(String errorMessage) {
		hideLoadingView();
		hideNoticeListView();
		hideEmptyView();
		errorView.setVisibility(View.VISIBLE);
		
		// The message reaches only the default error holder. A style-supplied error view is made
		// visible, but its content is left unchanged.
		if(errorView instanceof BBSListErrorViewHolder){
			((BBSListErrorViewHolder)errorView).setErrorMessage(errorMessage);
		}
	}
	
	public void showEmptyView() {
		this.hideLoadingView();
		this.hideNoticeListView();
		this.hideErrorView();
		emptyView.setVisibility(View.VISIBLE);
	}
	
	public void hideEmptyView() {
		emptyView.setVisibility(View.GONE);
	}

	/**
	 * This only replaces the field. The new view is not added to the layout or given the adapter,
	 * and after inflate() the show and hide methods act on it instead of the list on screen.
	 */
	public void setNoticeListView(ListView noticeListView) {
		this.noticeListView = noticeListView;
	}

	public ListView getNoticeListView() {
		return noticeListView;
	}

	/**
	 * Replacing the adapter here does not attach it to the ListView.
	 */
	public void setListViewAdapter(NoticeListViewAdapter listViewAdapter) {
		this.listViewAdapter = listViewAdapter;
	}

	public NoticeListViewAdapter getListViewAdapter() {
		return listViewAdapter;
	}

	/**
	 * Has effect only before inflate(), since the footer is attached to the list there.
	 */
	public void setListFooterView(View listFooterView) {
		this.listFooterView = listFooterView;
	}

	public View getListFooterView() {
		return listFooterView;
	}
}
