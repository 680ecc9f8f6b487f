/*
 * Holds one notice post with its identifiers, reply position, text, times, counters and attached
 * files, plus a readed flag. It is Parcelable, and the field order in writeToParcel must match the
 * Parcel constructor exactly. Its two booleans travel as single bytes converted through
 * BBSNoticeConstants.PseudoBoolean. The file list is written last as a typed list of
 * BBSNoticeFileModel.
 */
package jp.quatenex.android.navernotice.bbs.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.android.navernotice.NaverNoticeAbstractBaseObject;
import jp.quatenex.android.navernotice.bbs.BBSNoticeConstants;

public class BBSNoticeDocumentModel extends NaverNoticeAbstractBaseObject implements Parcelable {
    
    
    private int documentId;
    private int seq;
    private int originalDocumentId;
    private int replyId;
    private int depth;
    private String userNick;
    private String title;
    private String contentsSnippet;
    private long createTime;
    private long modifyTime;
    private int readCnt;
    private int recommendCnt;
    private int commentCnt;
    private boolean existsFile;
    private String contents;
    private List<BBSNoticeFileModel> fileList;
    /**
     * Declared last but parcelled first, ahead of documentId.
     */
    private boolean readed;

    public static final Parcelable.Creator<BBSNoticeDocumentModel> CREATOR =
        new Parcelable.Creator<BBSNoticeDocumentModel>() {
        public BBSNoticeDocumentModel createFromParcel(Parcel in) {
            return new BBSNoticeDocumentModel(in);
        }

        public BBSNoticeDocumentModel[] newArray(int size) {
            return new BBSNoticeDocumentModel[size];
        }
    };

    
    /**
     * Every field gets a non-null default: strings are empty and fileList is an empty ArrayList,
     * so a post without files has an empty list rather than null.
     */
    public BBSNoticeDocumentModel() {
        super();
        
        this.readed = false;
        this.documentId = 0;
        this.seq = 0;
        this.originalDocumentId = 0;
        this.replyId = 0;
        this.depth = 0;
        this.userNick = "";
        this.title = "";
        this.contentsSnippet = "";
        this.createTime = 0;
        this.modifyTime = 0;
        this.readCnt = 0;
        this.recommendCnt = 0;
        this.commentCnt = 0;
        this.existsFile = false;
        this.contents = "";
        this.fileList = new ArrayList<BBSNoticeFileModel>();
    }
    
    public BBSNoticeDocumentModel(Parcel in) {
        super();
        
        // Booleans are carried as one byte each and mapped back through PseudoBoolean, which has
        // to turn the byte that getByteValue wrote back into the same boolean.
        this.readed = BBSNoticeConstants.PseudoBoolean.toPseudoBoolean(
                in.readByte()).getBooleanValue();
        this.documentId = in.readInt();
        this.seq = in.readInt();
        this.originalDocumentId = in.readInt();
        this.replyId = in.readInt();
        this.depth = in.readInt();
        this.userNick = in.readString();
        this.title = in.readString();
        this.contentsSnippet = in.readString();
        // Both times are longs and must be read with readLong to match writeLong; reading either
        // as an int would shift every field after it.
        this.createTime = in.readLong();
        this.modifyTime = in.readLong();
        this.readCnt = in.readInt();
        this.recommendCnt = in.readInt();
        this.commentCnt = in.readInt();
        // existsFile travels on its own and is not derived from fileList, so the two can disagree
        // if only one of them is set.
        this.existsFile = BBSNoticeConstants.PseudoBoolean.toPseudoBoolean(
                in.readByte()).getBooleanValue();
        this.contents = in.readString();
        // The file list is read last, matching writeToParcel, and is filled in place with
        // BBSNoticeFileModel.CREATOR.
        this.fileList = new ArrayList<BBSNoticeFileModel>();
        in.readTypedList(this.fileList, BBSNoticeFileModel.CREATOR);
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Write order is: readed byte, five ints, three strings, two longs, three ints, existsFile
        // byte, contents, then the file list. The Parcel constructor reads in exactly this
        // sequence, so a new field must go into the same slot in both methods or every later value
        // comes back wrong.
        dest.writeByte(BBSNoticeConstants.PseudoBoolean.toPseudoBoolean(
                    readed).getByteValue());
        dest.writeInt(documentId);
        dest.writeInt(seq);
        dest.writeInt(originalDocumentId);
        dest.writeInt(replyId);
        dest.writeInt(depth);
        dest.writeString(userNick);
        dest.writeString(title);
        dest.writeString(contentsSnippet);
        dest.writeLong(createTime);
        dest.writeLong(modifyTime);
        dest.writeInt(readCnt);
        dest.writeInt(recommendCnt);
        dest.writeInt(commentCnt);
        // Uses the same PseudoBoolean byte form as readed, so the constructor can decode both
        // flags the same way.
        dest.writeByte(BBSNoticeConstants.PseudoBoolean.toPseudoBoolean(
                    existsFile).getByteValue());
        dest.writeString(contents);
        // writeTypedList writes the list size followed by each file model through its own
        // writeToParcel.
        dest.writeTypedList(fileList);
    }
    
    
    
    public void setDocumentId(int documentId) {
        this.documentId = documentId;
    }
    public int getDocumentId() {
        return documentId;
    }
    public void setSeq(int seq) {
        this.seq = seq;
    }
    public int getSeq() {
        return seq;
    }
    public void setOriginalDocumentId(int originalDocumentId) {
        this.originalDocumentId = originalDocumentId;
    }
    public int getOriginalDocumentId() {
        return originalDocumentId;
    }
    public void setReplyId(int replyId) {
        this.replyId = replyId;
    }
    public int getReplyId() {
        return replyId;
    }
    public void setDepth(int depth) {
        this.depth = depth;
    }
    public int getDepth() {
        return depth;
    }
    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }
    public String getUserNick() {
        return userNick;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getTitle() {
        return title;
    }
    public void setContentsSnippet(String contentsSnippet) {
        this.contentsSnippet = contentsSnippet;
    }
    public String getContentsSnippet() {
        return contentsSnippet;
    }
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
    public long getCreateTime() {
        return createTime;
    }
    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }
    public long getModifyTime() {
        return modifyTime;
    }
    public void setReadCnt(int readCnt) {
        this.readCnt = readCnt;
    }
    public int getReadCnt() {
        return readCnt;
    }
    public void setRecommendCnt(int recommendCnt) {
        this.recommendCnt = recommendCnt;
    }
    public int getRecommendCnt() {
        return recommendCnt;
    }
    public void setCommentCnt(int commentCnt) {
        this.commentCnt = commentCnt;
    }
    public int getCommentCnt() {
        return commentCnt;
    }
    public void setExistsFile(boolean existsFile) {
        this.existsFile = existsFile;
    }
    public boolean isExistsFile() {
        return existsFile;
    }
    public void setContents(String contents) {
        this.contents = contents;
    }
    public String getContents() {
        return contents;
    }
    /**
     * The given list is stored without copying, so later changes the caller makes to it show up in
     * this document and in what it parcels.
     */
    public void setFileList(List<BBSNoticeFileModel> fileList) {
        this.fileList = fileList;
    }
    public List<BBSNoticeFileModel> getFileList() {
        return fileList;
    }

    /**
     * Setting readed changes only this object, but the flag is carried through parcels like the
     * other fields, so a copy rebuilt from a parcel keeps it.
     */
    public void setReaded(boolean readed) {
        this.readed = readed;
    }

    public boolean isReaded() {
        return readed;
    }
    
}
