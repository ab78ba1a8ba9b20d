/*
 * Plain value for one download thread: its byte range, how many bytes it has finished, and the
 * file, url, game, image, time and package it belongs to. Dao.saveInfos writes each field to the
 * matching download_info column, and Dao.getInfos rebuilds it in constructor order; nothing can
 * change it after construction.
 */
package com.talrinex.jiyouce.download;

/**
 * 一个下载线程的下载信息
 */
public class DownloadInfo {
	private int threadId;
	private int startPos;
	private int endPos;
	/**
	 * This thread's progress as last stored by Dao.updataInfos.
	 */
	private int compeleteSize;
	private String localfile;
	private String url;
	private String gameId;
	private String imageUrl;
	private String time;
	private String packageName;

	public DownloadInfo(int threadId, int startPos, int endPos, int compeleteSize, String localfile, String url,
			String gameId, String imageUrl, String time, String packageName) {
		this.threadId = threadId;
		this.startPos = startPos;
		this.endPos = endPos;
		this.compeleteSize = compeleteSize;
		this.localfile = localfile;
		this.url = url;
		this.gameId = gameId;
		this.imageUrl = imageUrl;
		this.time = time;
		this.packageName = packageName;
	}

	public int getThreadId() {
		return threadId;
	}

	public int getStartPos() {
		return startPos;
	}

	public int getEndPos() {
		return endPos;
	}

	public int getCompeleteSize() {
		return compeleteSize;
	}

	public String getLocalfile() {
		return localfile;
	}

	public String getUrl() {
		return url;
	}

	public String getGameId() {
		return gameId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getTime() {
		return time;
	}

	public String getPackageName() {
		return packageName;
	}
}
