package jp.quatenex.android.navernotice.bbs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import java.util.Map;

import jp.quatenex.android.navernotice.NaverNoticeHttpClient;
import jp.quatenex.android.navernotice.bbs.net.BBSNoticeGetNewCount;
import jp.quatenex.android.navernotice.bbs.parser.BBSNoticeNewCountParser;

import org.apache.commons.lang.StringUtils;

public class NoticesCounter {
    
    public static final int REQUEST_INITIATED = 128;
    public static final int REQUEST_COMPLETE = 160;
    public static final int REQUEST_ERROR_OCCURED = 192; 
    
    private Context context;
    private Handler handlerCallback;
    private BBSNoticeNetConfig netConfig;
    private BBSNoticeGetNewCount request;
    private NaverNoticeHttpClient client;
    
    public NoticesCounter(Context context, BBSNoticeNetConfig config, Handler handlerCallback) {
        this.context = context;
        this.handlerCallback = handlerCallback;
        this.netConfig = config;
        this.request = new BBSNoticeGetNewCount(config);
        
        TimeStampDBHelper helper = new TimeStampDBHelper(context);
        netConfig.setRecentNoticeTimestamp(helper.getTimeStamp());
    }
    
    public int getUnreadNoticesCount() {
        int unreadCount = 0;
        SharedPreferences pref = context.getSharedPreferences("read_notices",
                Context.MODE_PRIVATE);
        Map<String, ?> prefValues = pref.getAll();
        for (Map.Entry<String, ?> entry : prefValues.entrySet()) {
            if (StringUtils.isNumeric(entry.getKey())) {
                if (entry.getValue() instanceof Boolean &&
                        Boolean.valueOf(entry.getValue().toString()) == false) {
                    unreadCount++;
                }
            }
        }
        
        return unreadCount;
    }
    
    public void requestNewNoticesCount(){
        request.setTimeStamp(netConfig.getRecentNoticeTimestamp());
        client = new NaverNoticeHttpClient(request, new UserHandlerWrapper());
        client.connect();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setHandlerCallback(Handler handlerCallback) {
        this.handlerCallback = handlerCallback;
    }

    public Handler getHandler() {
        return handlerCallback;
    }
    
    public void setNetConfig(BBSNoticeNetConfig netConfig) {
        this.netConfig = netConfig;
    }

    public BBSNoticeNetConfig getNetConfig() {
        return netConfig;
    }
    
    
    private class UserHandlerWrapper extends Handler {
        
        @Override
        public void handleMessage(Message msg) {
            Message newMsg = Message.obtain();
            
            switch (msg.what) {
            case REQUEST_ERROR_OCCURED:
                newMsg.what = REQUEST_ERROR_OCCURED;
                newMsg.obj = new Integer(0);
                break;
                
            case REQUEST_INITIATED:
                newMsg.what = REQUEST_INITIATED;
                newMsg.obj = new Integer(0);
                break;
                
            case REQUEST_COMPLETE:
                String content = client.getContentAsString();
                
                if (!"".equals(content)) {
                    int newCount = 0;
                    newMsg.what = REQUEST_COMPLETE;
                    BBSNoticeNewCountParser newCountParser =
                        new BBSNoticeNewCountParser(content);
                    newCount = getUnreadNoticesCount() + newCountParser.parse().getCount();
                    newMsg.obj = newCount;
                } else {
                    // an empty response is reported as an error
                    newMsg.what = REQUEST_ERROR_OCCURED;
                    newMsg.obj = new Integer(0);
                }
                break;
            }
            
            if (handlerCallback != null) {
                handlerCallback.sendMessage(newMsg);
            }
            
        }
    }
}
