/*
 * Immutable pair of a storage path and the label shown for it, both set once by the constructor.
 */
package com.veldelin.ui.util;

/** 一个存储位置：路径和它的名称 */
public class SDPath {
	private final String path;
	private final String pathType;

	public SDPath(String path, String pathType) {
		this.path = path;
		this.pathType = pathType;
	}

	public String getPath() {
		return path;
	}

	public String getPathType() {
		return pathType;
	}
}
