/*
 * Mutable public holder of one download's total size, bytes done so far and url.
 */
package com.talrinex.jiyouce.download;

/**
 * 一个下载的文件大小和已完成大小
 */
public class LoadInfo {
	public int fileSize;
	public int complete;
	public String urlstring;

	public LoadInfo(int fileSize, int complete, String urlstring) {
		this.fileSize = fileSize;
		this.complete = complete;
		this.urlstring = urlstring;
	}
}
