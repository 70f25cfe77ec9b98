/*
 * Callback contract for a download: permission check, error, progress, install.
 */
package com.lorrefen.constants;

public interface DownloadInterface {

	
	public boolean isCanDownload();
	public void error(String msg);
	public void processing(int process);
	public void install(String localFile);
}
