/*
 * Static helpers for an Android app: reading a stream fully into memory, writing and reading
 * files, recursive deletion, storage and preferences checks, apostrophe escaping, building a
 * coloured episode title and a state-based drawable, computing a sort key from a character, and
 * detecting gzip data on a stream. The methods share no state besides constants and are
 * independent of each other. I/O failures are logged or printed and turned into null, false or a
 * fallback stream rather than thrown.
 */
package jp.quatenex.webtoon.android.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.ToonApplication;

import org.apache.http.util.ByteArrayBuffer;

public class Utility {
    private final static String TAG = "Utility";
    /**
     * 65536 bytes, used both as the read chunk size and as the initial capacity of the
     * accumulating buffer.
     */
    private final static int DOWNLOAD_BUFFER_SIZE = 64 * 1024;
    /**
     * Reads chunk by chunk until the stream ends. A read error is logged and null is returned,
     * discarding any partial data, so callers must check for null even though IOException is
     * declared. The stream is left open.
     */
    public static byte[] downloadStream(InputStream stream) throws IOException {
        try {
            ByteArrayBuffer baf = new ByteArrayBuffer(DOWNLOAD_BUFFER_SIZE);
            byte[] cbuffer = new byte[DOWNLOAD_BUFFER_SIZE];
            int nread = 0;
            while (true) {
                nread = stream.read(cbuffer);
                // Only a negative count means end of stream; a zero-length read appends nothing
                // and the loop continues.
                if (nread < 0)
                    break;
                baf.append(cbuffer, 0, nread);
            }
            return baf.toByteArray();

        } catch (IOException ioe) {
            DebugMsg.e(TAG, "downloadStream exception: " + ioe.getMessage());
        }
        return null;
    }

    /**
     * Replaces any existing content of dstFile with the whole array in one write. Returns true
     * only when both open and write succeeded. The stream is closed in finally on every path, and
     * a failing close is printed without changing the returned status.
     */
    public static boolean writeBytes(byte[] srcBytes, File dstFile) {
        FileOutputStream dst = null;
        boolean status = false;
        try{
            dst = new FileOutputStream(dstFile);
            dst.write(srcBytes);
            status = true;
        } catch (FileNotFoundException e) {
            DebugMsg.e(TAG, "FileNotFoundException!!" + e.getLocalizedMessage());
            return status; 
        } catch (IOException e) {
            DebugMsg.e(TAG, "IOException!!" + e.getLocalizedMessage());
            return status;
        } catch (Exception e) {
            DebugMsg.e(TAG, "Exception!!" + e.getLocalizedMessage());
            return status; 
        } finally {
            if(dst != null){
                try {
                    dst.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return status;
    }
    
    /**
     * Performs a single read into dstBytes and reports true once it returns, whatever count it
     * read. A file shorter than the array leaves the tail of the array untouched, and a longer
     * file is read only up to the array's length.
     */
    public static boolean readBytes(byte[] dstBytes, File srcFile) {
        FileInputStream src = null;
        boolean status = false;
        try{
            src = new FileInputStream(srcFile);
            src.read(dstBytes);
            status = true;
        } catch (FileNotFoundException e) {
            DebugMsg.e(TAG, "FileNotFoundException!!" + e.getLocalizedMessage());
            return status; 
        } catch (IOException e) {
            DebugMsg.e(TAG, "IOException!!" + e.getLocalizedMessage());
            return status;
        } catch (Exception e) {
            DebugMsg.e(TAG, "Exception!!" + e.getLocalizedMessage());
            return status; 
        } finally {
            if(src != null){
                try {
                    src.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return status;
    }

    /** @param string
     *            input string
     * @return @true : if string is null or empty */
    public static boolean isNullString(String string) {
        // A string of only spaces counts as non-empty.
        if (string == null || string.length() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Formats with zero decimals and parses the text back, so halves round away from zero: 2.5
     * gives 3, 2.4 gives 2, -2.5 gives -3. NaN, infinity or values outside int range produce text
     * Integer.valueOf rejects, throwing NumberFormatException.
     */
    public static int roundUp(double number) {
         return Integer.valueOf(String.format("%.0f", number));
    }

    /**
     * listFiles returns null for a path that isn't a directory, so a plain file is deleted
     * directly. For a directory, files at every depth are deleted but the directories themselves,
     * including the top one, remain. Deletion results are ignored, and a missing path does
     * nothing.
     */
    public static void deleteListOfFiles(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files == null) {
                DebugMsg.v(TAG, file.getAbsolutePath() + " is deleted..");
                file.delete();
                return;
            }
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteListOfFiles(f.getAbsolutePath());
                } else {
                    DebugMsg.v(TAG, f.getAbsolutePath() + " is deleted..");
                    f.delete();
                }
            }
        }
    }
    
    /**
     * False both when the path doesn't exist and when the delete fails.
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        boolean flag = false;
        if (file.exists()) {
            DebugMsg.i(TAG, "deleteFile:" + file.getAbsolutePath());
            flag = file.delete();
        }
        return flag;
    }

    public static boolean isSDCardAvailable(){
        boolean flag = false;
        try{
            // Only a read-write mount counts; a read-only mount yields false, as does any
            // exception.
            flag = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        }catch(Exception e) {
            flag = false;
            e.printStackTrace();
            DebugMsg.i(TAG,"Exception in the isSDCardAvailable() : "+e.getMessage());
        }
        return flag;
    }

    public static boolean isNotExistPrefs(String prefsName) {
        // Preferences are looked up as "<name>.xml" in the app's own shared_prefs directory.
        File file = new File(ToonApplication.getInstance().getApplicationInfo().dataDir, "shared_prefs/" + prefsName + ".xml");
        DebugMsg.i(TAG, "isNotExistPrefs:" + file.getAbsolutePath());
        boolean flag = false;
        if (file.exists()) {
            DebugMsg.i(TAG, "isNotExistPrefs return false");
            flag = false;
        } else {
            DebugMsg.i(TAG, "isNotExistPrefs return true");
            flag = true;
        }
        return flag;
    }

    /**
     * Replaces every apostrophe with &apos;, and convertEscapeToQuoteString reverses it, so "it's"
     * becomes "it&apos;s" and back. Null or empty input is returned as is. The regex patterns
     * contain no special characters, so the replacement is literal.
     */
    public static String convertQuoteToEscapeString(String convertString){
        String rep = null; 
        
        if(!TextUtils.isEmpty(convertString)){
            rep = "&apos;";
            convertString =  convertString.replaceAll("'", rep);
        }

        return convertString;
    }    
    
    public static String convertEscapeToQuoteString(String convertString){
        String rep = null; 
        
        if(!TextUtils.isEmpty(convertString)){
            rep = "'";
            convertString =  convertString.replaceAll("&apos;", rep);
        }

        return convertString;
    }    
    
    /**
     * Builds the jae string, the episode number, the hoe string and two spaces, followed by the
     * title; with isDownLoadText only the title is used. The first span colours everything yellow
     * and the second overrides the title with white, so only the prefix stays yellow. With
     * isDownLoadText start is 0 and the whole text is white.
     */
    public static SpannableStringBuilder setTextConvertSpanable(Context context, final int episodeNumber, final String itemTitle, boolean isDownLoadText) {

        StringBuilder strb = new StringBuilder();

        if(!isDownLoadText){
            strb.append(context.getResources().getString(R.string.jae) 
                    + episodeNumber 
                    + context.getResources().getString(R.string.hoe) + "  ");
        }
        int start = strb.length();
        strb.append(itemTitle);

        SpannableStringBuilder sp = new SpannableStringBuilder(strb.toString());
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#e9cf00")), 0, strb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), start, strb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
        return sp;
    } 
    
    /**
     * A StateListDrawable uses the first entry whose states match, so the order of addState calls
     * decides priority: disabled, then neither pressed nor focused, then pressed, then focused. A
     * negative attribute requires that state to be absent. Null drawables are skipped.
     */
    public static StateListDrawable CreateSelector(Drawable defaultImg, Drawable pressedImg, Drawable selectedImg, Drawable disabledImg)
    {
        StateListDrawable selectDrawable = new StateListDrawable();

        if(disabledImg != null)
            selectDrawable.addState(new int[] { -android.R.attr.state_enabled }, disabledImg);

        if(defaultImg != null)
            selectDrawable.addState(new int[] { -android.R.attr.state_pressed, -android.R.attr.state_focused }, defaultImg);

        if(pressedImg != null)
            selectDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedImg);

        if(selectedImg != null)
            selectDrawable.addState(new int[] { android.R.attr.state_focused }, selectedImg);

        return selectDrawable;
    }
    
    /**
     * Returns a sort key for character code a. Kana from 0x3040 to 0x30FF keep their code. ASCII
     * letters gain 70000 only when the locale equals Locale.JAPAN. Digits gain 70100 and all other
     * characters gain 80000 in every locale. In Japan, 'A' (65) becomes 70065, 'z' becomes 70122,
     * and U+4E00 becomes 99968, so kana sort first, then letters, digits and the rest.
     */
    public static int setPriority(Context context, int a){
        Locale loc = context.getResources().getConfiguration().locale;

        if(a  >='A' && a <='Z'){
            if(loc.equals(Locale.JAPAN)){
                a += 70000;
            }
        }else if( a  >='a' && a <='z'){
            if(loc.equals(Locale.JAPAN)){
                a += 70000;
            }
        }
        // hiragana and katakana keep their own code point
        else if(!(( a  >=0x3040 && a <=0x309F)||( a  >=0x309F && a <=0x30FF))){
            // The extra 100 puts digits after the shifted letters: '0' (48) becomes 70148, just
            // past 'z'.
            if(a >= '0' && a <= '9'){
                a += 70000 + 100;
            }else{
                a += 80000;
            }
        }

        return a;
    }
    
    /**
     * Peeks at the first two bytes and returns a GZIPInputStream when they match the gzip magic
     * number; otherwise it returns the pushback stream. The pushback capacity of 2 matches the
     * peek size. If the GZIPInputStream constructor fails while reading the header, the exception
     * is printed and the pushback stream is returned.
     */
    public static InputStream decompressStream(InputStream stream) {
        PushbackInputStream pb = new PushbackInputStream( stream, 2 ); //we need a pushbackstream to look ahead
        byte [] signature = new byte[2];
        int len = 0;
        try {
            // A read can return fewer than two bytes or -1 at end of stream. Unread positions of
            // the signature stay zero, so the magic check fails and the plain stream is returned.
            len = pb.read( signature ); //read the signature
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // The bytes read are pushed back so the caller reads the stream from its first byte,
            // header included.
            if (len > 0)
                pb.unread( signature, 0, len ); //push back the signature to the stream
        } catch (IOException e) {
            e.printStackTrace();
        }
        if( signature[ 0 ] == (byte) 0x1f && signature[ 1 ] == (byte) 0x8b ) //check if matches standard gzip magic number
            try {
                return new GZIPInputStream( pb );
            } catch (IOException e) {
                e.printStackTrace();
            }
        else 
            return pb;
        
        return pb;
    }
}
