/*
 * Network helpers. One checks whether the active network is connected; the other downloads a URL
 * with a GET request into a local file. The download copies the response body in 1 MB chunks and
 * reports the running byte count to an optional listener after each chunk. It ends with
 * onComplete: the file path on success, or null on a non-200 status or an exception. Both streams
 * are closed in a finally block.
 */
package com.dortevio.cd.noahstat.client.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetUtils {
    
    public static boolean isNetConnected(Context context){
        ConnectivityManager conn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Gives false when there is no active network, or when its state is anything but
        // CONNECTED.
        NetworkInfo net_info = conn.getActiveNetworkInfo();
        if (net_info != null) {
            NetworkInfo.State mobile = net_info.getState();
            if (mobile != null) {
                if (NetworkInfo.State.CONNECTED.equals(mobile)) {
                    
                    return true;
                } else {
                    
                    return false;
                }
            } else {
                
                return false;
            }
        } else {
            
            return false;
        }
    }
    /**
     * Both callbacks do nothing by default, so a subclass overrides only what it needs.
     */
    public abstract static class DownloadListener{
        
        public void onProgressChange(int cur, int total){
            
        }
        
        public void onComplete(String storeFilePath){
            
        }
    }
   
    /**
     * Returns the absolute path of the written file, or null if the request or the copy fails; the
     * listener's onComplete receives the same value.
     */
    public static String downloadFile(String fileUrl, String storeFilePath, DownloadListener downloadListener) {

        InputStream is = null;
        OutputStream os = null;

        Debug.log("fileUrl:"+fileUrl);
        
        try {
        	Debug.log("storeFilePath:"+storeFilePath);
            File downloadApkFile = new File(storeFilePath);

            // The target file is created and opened for writing before the connection is made, so
            // it exists even when the request then fails.
            if (!downloadApkFile.exists()) {
                downloadApkFile.createNewFile();
            }
            
            os = new FileOutputStream(downloadApkFile);
            
            URL url = new URL(fileUrl);
            
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            
            // Only the connect phase gets a 3-second limit; no read timeout is set here.
            conn.setConnectTimeout(3000);
            conn.setRequestMethod("GET");
            
            if(conn.getResponseCode()==200){
            
                // 头文件中读取整个文件总的大小
                int totalLen = conn.getContentLength();
                
                is = conn.getInputStream();
                int len;
                int count = 0;
                

                int buffersize = 1024 * 1024;

                byte[] buffer = new byte[buffersize];

                
                // 循环读取文件，并将文件写入本地
                while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                    os.write(buffer, 0, len);
                    
                    // count is the number of bytes written so far. totalLen comes from
                    // Content-Length and is -1 when the server sends none, so onProgressChange can
                    // receive -1 as the total.
                    count += len;
                    
                    if(downloadListener!=null){
                        // 更新进度条
                        downloadListener.onProgressChange(count, totalLen);
                    }
                }
                if(downloadListener != null){
                    downloadListener.onComplete(downloadApkFile.getAbsolutePath());
                }
                // The return is inside the try, so the finally block still closes both streams
                // before the path is handed back.
                return downloadApkFile.getAbsolutePath();
            }

        } catch (Exception e) {
            e.printStackTrace();
          
        }finally{
            
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            try {
                os.close();
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        // Reached after a non-200 status or an exception, so the listener still gets a completion
        // call, with null.
        if(downloadListener != null){
            downloadListener.onComplete(null);
        }
        return null;
    }

}
