/*
 * Holds a file's name, path, type and size, and can be sent between Android components in a
 * Parcel. The platform rebuilds it through CREATOR, which calls the Parcel constructor, so
 * writeToParcel and that constructor must handle the fields in the same order.
 */
package jp.quatenex.android.navernotice.bbs.model;

import android.os.Parcel;
import android.os.Parcelable;

import jp.quatenex.android.navernotice.NaverNoticeAbstractBaseObject;

public class BBSNoticeFileModel extends NaverNoticeAbstractBaseObject implements Parcelable {

    private String fileName;
    private String filePath;
    private String fileType;
    private int size;

    public static final Parcelable.Creator<BBSNoticeFileModel> CREATOR =
        new Parcelable.Creator<BBSNoticeFileModel>() {
        public BBSNoticeFileModel createFromParcel(Parcel in) {
            return new BBSNoticeFileModel(in);
        }

        public BBSNoticeFileModel[] newArray(int size) {
            return new BBSNoticeFileModel[size];
        }
    };

    /**
     * The order is three strings and then the int; changing it on one side only would make every
     * later value read wrong.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(filePath);
        dest.writeString(fileType);
        dest.writeInt(size);
    }

    /**
     * Strings start empty rather than null, and size starts at 0.
     */
    public BBSNoticeFileModel() {
        super();

        this.fileName = "";
        this.filePath = "";
        this.fileType = "";
        this.size = 0;
    }

    /**
     * This does not run the no-argument constructor, so each field gets exactly what was written,
     * including null strings.
     */
    public BBSNoticeFileModel(Parcel in) {
        this.fileName = in.readString();
        this.filePath = in.readString();
        this.fileType = in.readString();
        this.size = in.readInt();
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
    public void setSize(int size) {
        this.size = size;
    }

}
