/*
 * Pairs a string code with an integer count and carries the pair through Parcels, writing the code
 * and then the count and reading them back in that same order.
 */
package jp.quatenex.android.navernotice.bbs.model;

import android.os.Parcel;
import android.os.Parcelable;

import jp.quatenex.android.navernotice.NaverNoticeAbstractBaseObject;

public class BBSNoticeNewCountModel extends NaverNoticeAbstractBaseObject implements Parcelable {
    
    private String code;
    private int count;
    
    public static final Parcelable.Creator<BBSNoticeNewCountModel> CREATOR =
        new Parcelable.Creator<BBSNoticeNewCountModel>() {
        public BBSNoticeNewCountModel createFromParcel(Parcel in) {
            return new BBSNoticeNewCountModel(in);
        }

        public BBSNoticeNewCountModel[] newArray(int size) {
            return new BBSNoticeNewCountModel[size];
        }
    };

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeInt(count);
    }
    
    /**
     * Defaults are an empty code and a zero count, so a fresh object never returns a null code.
     */
    public BBSNoticeNewCountModel() {
        super();
        
        this.code = "";
        this.count = 0;
    }
    
    /**
     * Reads a string and then an int to match writeToParcel. There is no explicit super() here,
     * but Java still calls the superclass's no-argument constructor.
     */
    public BBSNoticeNewCountModel(Parcel in) {
        this.code = in.readString();
        this.count = in.readInt();
    }
    
    public void setCode(String code) {
        this.code = code;
    }
    public String getCode() {
        return code;
    }
    public void setCount(int count) {
        this.count = count;
    }
    public int getCount() {
        return count;
    }
    
}
