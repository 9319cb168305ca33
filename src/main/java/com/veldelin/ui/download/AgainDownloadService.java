/*
 * Runs the same one-at-a-time download queue as DownloadService, but stores its running downloader
 * in its own static map.
 */
package com.veldelin.ui.download;

import java.util.HashMap;
import java.util.Map;

/** 继续下载（离线课程里的“继续”、网络恢复）：和 DownloadService 一样，用自己的 downloaders */
public class AgainDownloadService extends DownloadService {

	/** courseid → 它的下载器 */
	public static Map<String, Downloader> downloaders = new HashMap<String, Downloader>();

	@Override
	Map<String, Downloader> downloaders() {
		return downloaders;
	}
}
