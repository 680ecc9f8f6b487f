/*
 * Keeps a read flag per notice number and a latest timestamp in the private "read_notices" shared
 * preferences. The constructor loads the stored "latestTimestamp" and every entry whose key is
 * numeric into a map sorted by key. Setters change only memory until commit, which writes the
 * timestamp, trims the map down to the 20 highest keys and saves the remaining flags in one
 * synchronous commit.
 */
package jp.quatenex.android.navernotice.bbs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;

public class ReadStateManager {
    private static final int HISTORY_SIZE = 20;
    private long mostRecentTimeStamp = 0;
    
    private SharedPreferences pref;
    private TreeMap<Integer, Boolean> readStates;

    public ReadStateManager(Context context) {
        pref = context.getSharedPreferences("read_notices",
                Context.MODE_PRIVATE);
        mostRecentTimeStamp = pref.getLong("latestTimestamp", 0);
        
        readStates = new TreeMap<Integer, Boolean>();
        Map<String, ?> prefData = pref.getAll();
        for (Map.Entry<String, ?> entry : prefData.entrySet()) {
            // Only numeric keys hold read flags; this skips the "latestTimestamp" entry, which
            // shares the same preferences file.
            if (StringUtils.isNumeric(entry.getKey())) {
                readStates.put(
                        Integer.parseInt(entry.getKey()),
                        Boolean.parseBoolean(entry.getValue().toString()));
            }
        }
    }

    public void setMostRecentTimeStamp(long val) {
        mostRecentTimeStamp = val;
    }

    public long getMostRecentTimeStamp() {
        return mostRecentTimeStamp;
    }

    public boolean contains(int key) {
        return readStates.containsKey(key);
    }

    /**
     * Returns false both for a key never seen and for one stored as false; contains tells the two
     * apart.
     */
    public boolean isReadSeq(int key) {
        return Boolean.TRUE.equals(readStates.get(key));
    }

    public void setReadSeq(int key, boolean value) {
        readStates.put(key, value); // 변경된 값 저장
    }

    public synchronized void commit() {
        SharedPreferences.Editor prefValueSet = pref.edit();

        prefValueSet.putLong("latestTimestamp",mostRecentTimeStamp);
        // 기록개수를 초과한 기록은 지우고 시작
        if (readStates.size() > HISTORY_SIZE) {
            int idx = 1;
            int newIdxOffset = readStates.size() - HISTORY_SIZE;
            Iterator<Integer> keyIterator = readStates.keySet().iterator();
            
            // Keys are gathered first and removed afterwards, because removing from the map while
            // its key iterator is still running would throw ConcurrentModificationException.
            ArrayList<Integer> keysToRemove = new ArrayList<Integer>();
            while (keyIterator.hasNext()) {
                int keyToRemove = keyIterator.next();
                if (idx > newIdxOffset) {
                    break;
                }
                
                keysToRemove.add(keyToRemove);
                idx++;
            }
            
            for (int key : keysToRemove) {
                readStates.remove(key);
                // Each dropped key is also removed through the editor, so it is deleted from the
                // stored file as well as from memory.
                prefValueSet.remove(Integer.toString(key));
            }
        }

        for (Map.Entry<Integer, Boolean> readState : readStates.entrySet()) {
            prefValueSet.putBoolean(readState.getKey().toString(), readState.getValue());
        }
        // Editor.commit writes synchronously, so this call blocks until the preferences are saved.
        prefValueSet.commit();
    }
}
