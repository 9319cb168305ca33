package com.veldelin.ui.download;

/** 下载一门课程的文件 */
public class Downloader {

	public void pause() {
	}
}
