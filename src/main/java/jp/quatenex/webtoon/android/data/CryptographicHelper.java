package jp.quatenex.webtoon.android.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.quatenex.webtoon.android.util.DebugMsg;

public class CryptographicHelper {
    private static final String TAG = "CryptographicHelper";

    /**
     * Encryption을 적용할 byte의 개수
     * 앞에서 부터 N개의 byte에 Encryption을 적용한다.
     */
    private static final int ENCODE_BYTES_LENGTH = 8;

    /**
     * 모든 bit를 xor 연산으로 반전하기 위해
     * 1111 1111 값으로 고정한다.
     */
    private static final int ENCODE_MASK = 0xff;

    /**
     * 입력 받은 byte array를 file로 저장하기 위해 Encrpyption 적용 후 File로 저장한다.
     * @param aData			byte array
     * @param aTargetFile	대상 File
     * @return				성공여부
     */
    public static boolean Encrypt(byte[] aData, File aTargetFile) {
        if (aData == null || aTargetFile == null || aData.length < ENCODE_BYTES_LENGTH) {
            return false;
        }

        FileOutputStream os = null;

        try {
            for (int i = 0; i < ENCODE_BYTES_LENGTH; i++) {
                aData[i] = (byte)(aData[i] ^ ENCODE_MASK);
            }

            os = new FileOutputStream(aTargetFile);
            os.write(aData);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }
    
    /**
     * File을 읽은 후 byte array로서 Decryption을 적용한다. 
     * @param aFile	File instance
     * @return		byte array
     */
    public static byte[] Decrypt(File aFile) {
        byte[] data = new byte[(int)aFile.length()];

        FileInputStream is = null;
        try {
            is = new FileInputStream(aFile);

            int length = (int)aFile.length();
            data = new byte[length];

            int readSize = is.read(data);
            if (readSize < ENCODE_BYTES_LENGTH) {
                DebugMsg.v(TAG, "readSize: " + readSize);
                return null;
            }

            for (int i = 0; i < ENCODE_BYTES_LENGTH; i++) {
                data[i] = (byte)(data[i] ^ ENCODE_MASK);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }
}
