/*
 * Downloads one inclusive byte slice of a URL into a shared local file on its own thread, asking
 * for the slice with an HTTP Range header and writing it at the slice's offset through a
 * RandomAccessFile. When the server answers 200 instead of 206, or the ranged attempt throws, it
 * falls back to fetching the whole body from offset 0. Callers read the outcome through
 * downloadedSize, finished, failed and errorMessage. The shared task's paused flag is checked
 * after each chunk, and a set flag disconnects and stops the loop.
 */
package com.quaralia.frame.download;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread {
    private String errorMessage;
    private File targetFile;
    /**
     * Slice bounds are inclusive byte offsets, so 0 and 99 mean 100 bytes.
     */
    private int startPosition;
    /**
     * The offset where the next read chunk will be written, starting at startPosition.
     */
    private int currentPosition;
    private int endPosition;
    /**
     * Bytes counted toward this slice; in the ranged path any overshoot past endPosition is left
     * out of the count.
     */
    private int downloadedSize = 0;
    private boolean finished = false;

    private boolean failed = false;
    private URL url;

	
    public boolean downloading;
	/**
	 * The constructor only stores its arguments; no connection opens until run.
	 */
	public DownloadThread(URL url, File targetFile, int startPosition,
                          int endPosition,DownloadTask task) {
        this.url = url;
        this.targetFile = targetFile;
        this.startPosition = startPosition;
        this.currentPosition = startPosition;
        this.endPosition = endPosition;
		this.task=task;
    }
    
    /**
     * Overwrites the file from its start with the full response body, for when per-slice offsets
     * cannot be used.
     */
    private void downloadWhole() throws IOException{
    	downloading=true;
    	byte[] buffer = new byte[1024];
        HttpURLConnection urlConnection = (HttpURLConnection) url
            .openConnection();
        urlConnection.setAllowUserInteraction(true);
        String rangeInfo = "startPosition="+startPosition+
            "endPosition="+endPosition;
        
        RandomAccessFile tmpAccessFile = new RandomAccessFile(
            targetFile, "rw");
        // The whole body begins at byte 0 of the file, whatever slice this thread was given.
        tmpAccessFile.seek(0);

        int responseCode = urlConnection.getResponseCode();
        String responseInfo = "getResponseCode="+responseCode;
        if (responseCode == HttpURLConnection.HTTP_OK) {
            BufferedInputStream bis = new BufferedInputStream(
                urlConnection.getInputStream());
            while (true) {
            	int length = bis.read(buffer, 0, 1024);
            	if(length==-1){
            		break;
            	}

                tmpAccessFile.write(buffer, 0, length);
                downloadedSize += length;
                // Checked after the write, so the chunk just read is kept before stopping.
                if(task.paused==true){
                	urlConnection.disconnect();
                	break;
                }
            }
            // A paused stop leaves finished false, so the download is seen as incomplete rather
            // than done.
            finished = !task.paused;
            bis.close();
            tmpAccessFile.close();
        } else {
        	failed = true;
  			errorMessage = "下载中断，服务器ResponseCode=" + responseCode;
        }
        String sizeInfo = "downloadSize="+downloadedSize +
            "endPosition="+endPosition;
    }

	private void downloadRange() throws IOException {
        byte[] buffer = new byte[1024];
        HttpURLConnection urlConnection = (HttpURLConnection) url
            .openConnection();
        urlConnection.setAllowUserInteraction(true);
        // Both ends of a Range value are inclusive, which matches how startPosition and
        // endPosition are used here.
        urlConnection.setRequestProperty("Range", "bytes=" + startPosition
            + "-" + endPosition);
        String rangeInfo = "startPosition="+startPosition+
            "endPosition="+endPosition;
        
        RandomAccessFile tmpAccessFile = new RandomAccessFile(
            targetFile, "rw");
        // Bytes for this slice land at its own offset, so several threads can fill different parts
        // of the same file.
        tmpAccessFile.seek(startPosition);

        int responseCode = urlConnection.getResponseCode();
        String responseInfo = "getResponseCode="+responseCode;
        if (responseCode== HttpURLConnection.HTTP_OK){
        	// server ignored the range request, fetch the whole file instead
        	downloadWhole();
        } else {
            if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
        	
                BufferedInputStream bis = new BufferedInputStream(
                    urlConnection.getInputStream());
                // Stops once the write offset reaches endPosition, even if the stream still has
                // data.
                while (currentPosition < endPosition) {
                    int len = bis.read(buffer, 0, 1024);
                    if (len == -1) {
                        break;
                    }
               
                    tmpAccessFile.write(buffer, 0, len);
                    currentPosition = currentPosition + len;
                    // Example: slice 0..99 and a 100-byte read leave currentPosition at 100, so
                    // 100 - (100 - 99) + 1 = 100 is added. Only the count is trimmed; the write
                    // above keeps the whole chunk.
                    if (currentPosition > endPosition) {
                        downloadedSize += len - (currentPosition - endPosition)
                            + 1;
                    } else {
                        downloadedSize += len;
                    }
                    if (task.paused) {
                        urlConnection.disconnect();
                        break;
                    }
               
                }
                // Range ends are inclusive, so a complete slice has endPosition - startPosition +
                // 1 bytes. The open-ended part of an unknown length (end Integer.MAX_VALUE) counts
                // as finished when its stream ends.
                if(endPosition-startPosition==downloadedSize-1||endPosition == Integer.MAX_VALUE){
                	finished = true;
                }
                bis.close();
                tmpAccessFile.close();
            } else {
            	// Any status other than 200 or 206 is reported as failed, without the whole-file
            	// fallback.
            	failed = true;
  			    errorMessage = "下载中断，服务器ResponseCode=" + responseCode;
            }
            String sizeInfo = "downloadSize="+downloadedSize +
                "endPosition="+endPosition;
        }
    }

    public int getDownloadedSize() {
        return downloadedSize;
    }

    public String getErrorMessage() {
		return errorMessage;
	}

	public boolean isFailed() {
        return failed;
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public void run() {
    	try {
			downloadRange();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				downloadWhole();
			} catch (Exception e1) {
				e1.printStackTrace();
				failed = true;
				errorMessage = e1.getMessage();
			}
		}
    }

    /**
     * Its paused flag is read after every chunk in both download paths to halt this thread.
     */
    public DownloadTask task;
}
