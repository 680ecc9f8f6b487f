/*
 * Holds a board's numeric id and name and carries them across Android Parcels. writeToParcel
 * writes the id and then the name, and the Parcel constructor reads them back in that same order,
 * so any field added must be placed at the same position in both.
 */
package jp.quatenex.android.navernotice.bbs.model;

import android.os.Parcel;
import android.os.Parcelable;

import jp.quatenex.android.navernotice.NaverNoticeAbstractBaseObject;

public class BBSNoticeBoardModel extends NaverNoticeAbstractBaseObject implements Parcelable {
    
    private int boardId;
    private String boardName;
    
    public static final Parcelable.Creator<BBSNoticeBoardModel> CREATOR =
        new Parcelable.Creator<BBSNoticeBoardModel>() {
        public BBSNoticeBoardModel createFromParcel(Parcel in) {
            return new BBSNoticeBoardModel(in);
        }

        public BBSNoticeBoardModel[] newArray(int size) {
            return new BBSNoticeBoardModel[size];
        }
    };

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(boardId);
        dest.writeString(boardName);
    }
    
    /**
     * A new board starts with id 0 and an empty name, so getBoardName does not return null on a
     * fresh object.
     */
    public BBSNoticeBoardModel() {
        super();
        
        this.boardId = 0;
        this.boardName = "";
    }
    
    /**
     * Reads in writeToParcel's order, an int then a string; no explicit super() here, but Java
     * still calls the superclass's no-argument constructor.
     */
    public BBSNoticeBoardModel(Parcel in) {
        this.boardId = in.readInt();
        this.boardName = in.readString();
    }
    
    public void setBoardId(int boardId) {
        this.boardId = boardId;
    }
    public int getBoardId() {
        return boardId;
    }
    public void setBoardName(String boardName) {
        this.boardName = boardName;
    }
    public String getBoardName() {
        return boardName;
    }
    
}
