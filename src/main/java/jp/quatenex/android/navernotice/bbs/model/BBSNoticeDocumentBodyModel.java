/*
 * Pairs a board with one document so both can be passed as a single Parcelable. Each part is
 * written as a nested Parcelable, board first and then document. The Parcel constructor reads them
 * back in that same order, using each model class's own class loader.
 */
package jp.quatenex.android.navernotice.bbs.model;

import android.os.Parcel;
import android.os.Parcelable;

import jp.quatenex.android.navernotice.NaverNoticeAbstractBaseObject;

public class BBSNoticeDocumentBodyModel extends NaverNoticeAbstractBaseObject
    implements Parcelable {
    
    private BBSNoticeBoardModel board;
    private BBSNoticeDocumentModel document;
    
    public static final Parcelable.Creator<BBSNoticeDocumentBodyModel> CREATOR =
        new Parcelable.Creator<BBSNoticeDocumentBodyModel>() {
        public BBSNoticeDocumentBodyModel createFromParcel(Parcel in) {
            return new BBSNoticeDocumentBodyModel(in);
        }

        public BBSNoticeDocumentBodyModel[] newArray(int size) {
            return new BBSNoticeDocumentBodyModel[size];
        }
    };

    
    public BBSNoticeDocumentBodyModel() {
        super();
        
        // Both parts start as empty models, so the getters on a fresh object return objects, not
        // null.
        this.board = new BBSNoticeBoardModel();
        this.document = new BBSNoticeDocumentModel();
    }
    
    public BBSNoticeDocumentBodyModel(Parcel in) {
        super();
        
        // readParcelable needs a class loader that can find the app's model classes; these two
        // reads must stay in the same order as the writes in writeToParcel.
        this.board = in.readParcelable(
                BBSNoticeBoardModel.class.getClassLoader());
        this.document = in.readParcelable(
                BBSNoticeDocumentModel.class.getClassLoader());
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Each nested model writes itself through its own writeToParcel, so changes to its layout
        // are picked up here without edits.
        dest.writeParcelable(board, flags);
        dest.writeParcelable(document, flags);
    }

    public void setBoard(BBSNoticeBoardModel board) {
        this.board = board;
    }
    public BBSNoticeBoardModel getBoard() {
        return board;
    }
    public void setDocument(BBSNoticeDocumentModel document) {
        this.document = document;
    }
    public BBSNoticeDocumentModel getDocument() {
        return document;
    }
    
}
