/*
 * Downloads one URL on a pool thread into a temporary ".io" file, then renames it to a path built
 * from the URL's MD5. Worker-thread events are posted to a main-looper Handler, which calls the
 * listener, so listener callbacks run on the main thread. start resets the retry counter and
 * flags, download makes one attempt, and handleFailure either retries by calling download again on
 * the same thread or ends with a cancel or error message. The paused and canceled flags are
 * static, so they are shared by every DownloadTask instance.
 */
package download;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.rd.http.MD5;
import com.rd.lib.utils.CoreUtils;
import com.rd.lib.utils.HttpUtils;
import com.rd.xpk.editor.utils.LogUtils;
import com.rd.lib.utils.ThreadPoolUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class DownloadTask {
	public boolean usePost=false;
	/**
	 * Minimum milliseconds between two progress reports.
	 */
	public int progressInterval=600;
	/**
	 * When positive, it is used as the content length instead of the response header.
	 */
	public long totalLength=0;
	public String url;
	/**
	 * Percentage points a new progress value must exceed the last reported one by.
	 */
	public int progressStep=8;
	public long taskId;
	public String tag="DownLoadUtils";
	public int retryCount=1;
	public Context context;
	public String extension;
	/**
	 * Highest percentage reported so far; a retry only reports values above it.
	 */
	public int lastProgress=0;
	public DownloadTask(Context context,long id,String url,String extension){
		this.context=context;
		this.taskId=id;
		this.url=url;
		if (!TextUtils.isEmpty(this.url)){
	          // Removes every space, not just leading and trailing ones.
	          this.url=this.url.replace(" ","");
	          this.url=this.url.trim();
	        }else{
	        	LogUtils.e(tag, "DownLoadUtils param url:"+this.url);
	        }
		this.extension=extension;
	}
	public DownloadListener listener;
	public static boolean paused=false;
	public static boolean canceled=false;
	public void start(DownloadListener listener){
		retryCount=1;
		canceled=false;
		paused=false;
		this.listener=listener;
		
		if(!TextUtils.isEmpty(url)){
			String tmp=url.toLowerCase();
			if(tmp.startsWith("http".toLowerCase())
					||tmp.startsWith("ftp".toLowerCase())){
				ThreadPoolUtils.execute(new Runnable() {

					@Override
					public void run() {
						// The flags are checked again on the pool thread, since they may change
						// before the task runs.
						if(!canceled&&!paused){
							lastProgress=0;
							download();
						}
				      }
				   });
				return;
			}
		}
		
		LogUtils.e(tag, "DownFile: url is error,url: "+ (url));
        handler.obtainMessage(WHAT_CANCELED,(int)taskId, 0).sendToTarget();
	}
	
	private final static int WHAT_DOWNLOADING = 8000,WHAT_CANCELED=-8001;
	private final static int WHAT_FINISHED=2000,WHAT_ERROR=-8000;
	
	/**
	 * Uses the main looper, so every listener callback runs on the main thread; arg1 carries the
	 * task id cast to int.
	 */
	public Handler handler=new Handler(Looper.getMainLooper()){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case WHAT_DOWNLOADING:listener.onProgress(msg.arg1, msg.arg2);break;
			case WHAT_CANCELED:listener.Canceled(msg.arg1);break;
			case WHAT_FINISHED:listener.Finished(msg.arg1, (String)msg.obj);break;
			// Only posted by handleFailure after it has checked that the listener implements
			// DownloadErrorListener.
			case WHAT_ERROR:((DownloadErrorListener)(listener)).onFailed(taskId, -1);break;
			}
		}
		
	};
	public final String buildFilePath(String url,String extension){
		// An extension starting with "/" is taken as a complete target path and returned
		// unchanged.
		if(!TextUtils.isEmpty(extension)&&extension.startsWith("/")){
			return extension;
		}
		File file=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	    if (file==null){ 
	        file = new File(Environment.getExternalStorageDirectory(), "rd");
	    }
	    if(context!=null){
	        file = new File(file,context.getPackageName());
	    }
	    
	    if (!(file.exists())) {
	        file.mkdirs();
	    }
	    File nomedia=new File(file,".nomedia");
	    if(!(nomedia.exists())){
	        try{
	            nomedia.createNewFile();
	        }catch(IOException ex){
	        }
	        
	    }
	    // For example, extension "mp4" gives "<md5 of url>_.mp4" inside the package folder under
	    // Downloads.
	    String path = (new File(file.getAbsolutePath(), String.format("%s_.%s",MD5.getMD5(url), extension))).toString();
	
	    return path;
	}
	
	public final void handleFailure(){
		// When CoreUtils.checkNetworkInfo returns 0, the task ends at once without retrying.
		if(context!=null&&CoreUtils.checkNetworkInfo(context)==0){
			if(listener instanceof DownloadErrorListener)
				handler.obtainMessage(WHAT_ERROR,(int)taskId, -1).sendToTarget();
			else
				handler.obtainMessage(WHAT_CANCELED,(int)taskId, 0).sendToTarget();
			return;
		}
		
		// start sets retryCount to 1 and each download call increments it, so attempts run with 2,
		// 3 and 4, which gives three attempts in all; a 404 or 502 sets it to 8, which stops
		// retries.
		if(retryCount>3||paused||canceled){
			handler.obtainMessage(WHAT_CANCELED,(int)taskId, 0).sendToTarget();
		}else{
			try {
				// Blocks the worker thread for two seconds before the next attempt.
				Thread.sleep(2*1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			download();
		}
	}
	
	public final void download(){
		LogUtils.i(tag, "downloadFileTask:"+url);
		retryCount++;
		
		HttpURLConnection conn=null;
		FileOutputStream fos=null;
		InputStream is=null;
		boolean failed=false;
		try {
			conn=HttpUtils.getHttpUrlConnection(url);
			
			conn.setDoInput(true);
			conn.setDoOutput(false);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-type","application/x-java-serialized-object");
	        conn.setRequestMethod(usePost ? "POST" : "GET");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("Charsert", "UTF-8");
			conn.setConnectTimeout(100000);
			conn.setReadTimeout(300000);
			conn.connect();
			
			int ret = conn.getResponseCode();
            if (ret < 200 || ret >= 300) {
            	if (ret == 405) {
            		// method not allowed: switch between GET and POST for the next attempt
                    usePost = !usePost;
                } else if (ret == 411) {
                    // A 411 response switches back to GET for the next attempt.
                    usePost = false;
                } else if (ret == 404||ret==502) {
                    retryCount=8;
                }
                // Any non-2xx status goes through the catch block and then handleFailure.
                throw new Exception("responscode:"+ret+"..->"+url);
            }
			
            String tofile=buildFilePath(url, extension);
			long contentLen=0;
			long downloaded=0;
			// This local lastProgress starts at -1, so with the default step of 8 the first report
			// needs progress above 7.
			int progress=0,lastProgress=-1;
			long lastProgressTime=0;
		
			// data goes to a temporary ".io" file that is renamed once the download is complete
			File file=new File(tofile+".io");
			if(file.exists()){
			    try{
			        file.delete();
			        file.createNewFile();
			    }catch(IOException ex){
			        ex.printStackTrace();
			    }
			    
			}
			fos=new FileOutputStream(file);
			
			
			is=conn.getInputStream();
			
			byte[] buffer=new byte[8192];
			int len=0;
			// The length is needed to turn bytes into a percentage.
			contentLen=totalLength<=0?conn.getContentLength():totalLength;
			
			while ((len=is.read(buffer))!=-1) {
				
				if(paused||canceled){
					break;
				}
				downloaded+=len;
				fos.write(buffer,0,len);
				// For example, 4096 bytes of 8192 gives 50.
				progress=(int)((downloaded*100)/(contentLen+0.0f));
				// lastProgressTime starts at 0, so the interval check passes for the first report.
				if(progress>(progressStep+lastProgress)&&(System.currentTimeMillis()-lastProgressTime)>progressInterval&&progress>this.lastProgress&&this.lastProgress<100){
					this.lastProgress=progress;
					lastProgress=progress;
					lastProgressTime=System.currentTimeMillis();
					// Drops an undelivered progress message, so only the newest value is queued.
					handler.removeMessages(WHAT_DOWNLOADING);
					handler.obtainMessage(WHAT_DOWNLOADING,(int)taskId, this.lastProgress).sendToTarget();
				}
			}
			fos.flush();
			conn.disconnect();
			
			conn=null;
			
			if(!canceled&&!paused){
				File target=new File(tofile);
				// The old file is deleted first so that it cannot block the rename.
				if(target.exists()){
					target.delete();
				}
				if(file.renameTo(target)){
	    			Message msg=handler.obtainMessage(WHAT_FINISHED,(int)taskId, 0);
	    			msg.obj=target.getAbsolutePath();
	    			msg.sendToTarget();
				}else{
					LogUtils.i(tag, "renameto failed:"+file.getAbsolutePath()+"...."+target.getAbsolutePath());
					handleFailure();
				}
				return;
			}
			// Removes any pending cancel message, so only one cancel is delivered for this stop.
			handler.removeMessages(WHAT_CANCELED);
			handler.obtainMessage(WHAT_CANCELED,(int)taskId, 0).sendToTarget();
			
			file.delete();
			
		} catch (Exception e) {
		    e.printStackTrace();
		    if(conn!=null){
			    conn.disconnect();
			    conn=null;
		    }
			failed=true;
		}finally{
		    if(is!=null)
                try {
                    is.close();
                } catch (IOException e) {
                    
                    e.printStackTrace();
                }
		    if(fos!=null)
                try {
                    fos.close();
                } catch (IOException e) {
                    
                    e.printStackTrace();
                }
            if(conn!=null)
                conn.disconnect();
		}
		// The retry starts once this attempt's streams are closed.
		if(failed){
			handleFailure();
		}
	}
	public void configure(long totalLength,int process,int progressInterval){
		this.totalLength=totalLength;
		if(process>1&&process<100){
			// For example, process 4 gives a step of 25 points; values outside 2 to 99 keep the
			// current step.
			this.progressStep=100/process;
		}
		this.progressInterval=progressInterval;
	}
}
