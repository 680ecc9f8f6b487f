/*
 * Holds one page of a board's document list: the paging values, sort type, total count, the board
 * and that page's documents. It is Parcelable, so a whole page can be passed between Android
 * components. Fields are written and read in a fixed order in which the document list comes before
 * the board, even though board is declared first.
 */
package jp.quatenex.android.navernotice.bbs.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.android.navernotice.NaverNoticeAbstractBaseObject;

public class BBSNoticeDocumentListModel extends NaverNoticeAbstractBaseObject implements Parcelable {
    
    private int page;
    private int pageSize;
    private String sortType;
    private int total;
    private BBSNoticeBoardModel board;
    private List<BBSNoticeDocumentModel> documentList;
    

    public static final Parcelable.Creator<BBSNoticeDocumentListModel> CREATOR =
        new Parcelable.Creator<BBSNoticeDocumentListModel>() {
        public BBSNoticeDocumentListModel createFromParcel(Parcel in) {
            return new BBSNoticeDocumentListModel(in);
        }

        public BBSNoticeDocumentListModel[] newArray(int size) {
            return new BBSNoticeDocumentListModel[size];
        }
    };

    /**
     * Defaults make a fresh object safe to read: zero counts, an empty sort type, an empty board
     * and an empty, mutable document list.
     */
    public BBSNoticeDocumentListModel() {
        super();
        
        this.page = 0;
        this.pageSize = 0;
        this.sortType = "";
        this.total = 0;
        this.board = new BBSNoticeBoardModel();
        this.documentList = new ArrayList<BBSNoticeDocumentModel>();
    }
    
    public BBSNoticeDocumentListModel(Parcel in) {
        this.page = in.readInt();
        this.pageSize = in.readInt();
        this.sortType = in.readString();
        this.total = in.readInt();
        // readTypedList fills a list that already exists, so an empty one is created first; each
        // element is rebuilt through BBSNoticeDocumentModel.CREATOR.
        this.documentList = new ArrayList<BBSNoticeDocumentModel>();
        in.readTypedList(this.documentList, BBSNoticeDocumentModel.CREATOR);
        // The board is read after the list because writeToParcel writes it after the list;
        // changing the order on only one side would misread every field that follows.
        this.board = in.readParcelable(
                BBSNoticeBoardModel.class.getClassLoader());
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(page);
        dest.writeInt(pageSize);
        dest.writeString(sortType);
        dest.writeInt(total);
        // writeTypedList writes the element count and then each document through its own
        // writeToParcel.
        dest.writeTypedList(documentList);
        dest.writeParcelable(board, flags);
    }
    
    
    public void setPage(int page) {
        this.page = page;
    }
    public int getPage() {
        return page;
    }
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
    public int getPageSize() {
        return pageSize;
    }
    public void setSortType(String sortType) {
        this.sortType = sortType;
    }
    public String getSortType() {
        return sortType;
    }
    public void setTotal(int total) {
        this.total = total;
    }
    public int getTotal() {
        return total;
    }
    public void setBoard(BBSNoticeBoardModel board) {
        this.board = board;
    }
    public BBSNoticeBoardModel getBoard() {
        return board;
    }
    /**
     * The list is stored as given, not copied, so later changes the caller makes to it show up
     * here and in what gets parcelled.
     */
    public void setDocumentList(List<BBSNoticeDocumentModel> documentList) {
        this.documentList = documentList;
    }
    public List<BBSNoticeDocumentModel> getDocumentList() {
        return documentList;
    }
    
}
