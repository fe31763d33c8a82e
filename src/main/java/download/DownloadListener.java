/*
 * Callbacks a download task uses to report progress, cancellation and completion.
 */
package download;

public interface DownloadListener {
	   void onProgress(long taskid,int progress);
	   void Canceled(long taskid);
	   void Finished(long taskId,String fileName);
}
