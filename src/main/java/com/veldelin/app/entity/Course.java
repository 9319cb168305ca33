/*
 * A Serializable course summary: id, title, service type and photo address, all kept as strings.
 */
package com.veldelin.app.entity;

import java.io.Serializable;

public class Course implements Serializable {
	public String id;
	public String title;
	public String serviceType;
	public String coursePhoto;
}
