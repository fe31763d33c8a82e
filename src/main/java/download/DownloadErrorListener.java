/*
 * Adds a failure callback to the download listener contract.
 */
package download;

public interface DownloadErrorListener extends DownloadListener{
	void onFailed(long taskId,int errorCode);
}
