/*
 * Sends form fields as an HTTP POST and returns the status code and body in a map. The caller
 * passes a URL and key/value pairs; each pair becomes a UTF-8 form field, and the call blocks on
 * the calling thread until the reply is read or fails. StrictMode policies are changed around the
 * request, and the connection manager is shut down afterwards whether or not it succeeded.
 */
package com.melrolia.customerfeedback.http;

import android.os.StrictMode;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

public class Client {
    
    private String tag = "com.melrolia.ApplicationErrorReportReceiver.http.Client";
    private String FILENAME = "fileName";
    
    /**
     * Returns keys "status" and "content". A 200 reply with body "OK" gives
     * {"status":"200","content":"OK"}; a refused connection leaves httpResponse null, so both
     * values are empty strings. If the reply arrives but reading its body fails, status holds the
     * code and content holds the error text.
     */
    public  Map<String,String> HTTPPostQuery(String hostURL, HashMap<String, String> keyVal) {
        String temp = "";
        HttpClient httpclient = new DefaultHttpClient();
        HttpResponse httpResponse = null;
        Map<String,String> resultMap = new HashMap<String, String>();
        
        httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        
        // The thread policy covers the calling thread, not just this request. The VM policy ends
        // the process on a leaked SQLite or closeable object while the request runs; the app's own
        // VM policy is put back afterwards.
        StrictMode.VmPolicy appVmPolicy = StrictMode.getVmPolicy();
        // Replaces any thread policy already on this thread, including one that throws on network
        // use, with one that only logs, and it is not put back afterwards.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads()
                    .detectDiskWrites()
                    .detectNetwork()
                    .penaltyLog()
                    .build());
        
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .detectLeakedClosableObjects()
                    .penaltyLog()
                    .penaltyDeath()
                    .build());

        try {
            HttpPost httppost = new HttpPost(hostURL);
            // The capacity of 2 is only a starting size; the list grows to hold every pair.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            // Pairs follow HashMap iteration order, not the order the caller put them in, so the
            // server must not rely on field order. A null map throws here and is caught by the
            // generic catch below.
            for (Iterator<String> it = keyVal.keySet().iterator(); it.hasNext();) {
                String key = it.next();
                String val = keyVal.get(key);
                nameValuePairs.add(new BasicNameValuePair(key, val));
            }
            // UrlEncodedFormEntity encodes each field in UTF-8, so "a b" is sent as "a+b".
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            httpResponse = httpclient.execute(httppost);
            // Reads the whole body into one string; a large reply is held in memory in full.
            temp += EntityUtils.toString(httpResponse.getEntity());
        } catch (ClientProtocolException e) {
            Log.d(tag,e.getMessage());
            temp += "ClientProtocolException:"+ e.getMessage();
        } catch (IOException e) {
            Log.d(tag,e.getMessage());
            temp += "IOException:"+ e.getMessage();
        }catch(Exception e){
            Log.d(tag,e.getMessage());
            temp += "Exception:"+e.getMessage();
        }finally{
            // Runs on success and on every caught failure, so each call closes its own
            // connections; a new DefaultHttpClient is made per call.
            httpclient.getConnectionManager().shutdown();
            StrictMode.setVmPolicy(appVmPolicy);
        }
        
        // Only a received response gives a status; error text collected in temp is dropped when no
        // response came back.
        if(httpResponse!=null){
            Log.d(tag,"httpResponse is not null");
            Log.d(tag, Integer.toString(httpResponse.getStatusLine().getStatusCode()));
            resultMap.put("status", Integer.toString(httpResponse.getStatusLine().getStatusCode()));
            resultMap.put("content", temp);
        }else{
            Log.d(tag,"httpResponse is null");
            resultMap.put("status", "");
            resultMap.put("content","");
        }
        return resultMap;
    }

}
