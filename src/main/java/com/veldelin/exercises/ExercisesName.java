/*
 * Holds one paper's id and name as strings; ExercisesActivity keeps the tapped paper to request
 * its questions and to mark it finished after a submission.
 */
package com.veldelin.exercises;

/** 一份试卷 */
public class ExercisesName {
	private String paperid;
	private String name;

	public String getPaperid() {
		return paperid;
	}

	public void setPaperid(String paperid) {
		this.paperid = paperid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** 列表中显示试卷名 */
	@Override
	public String toString() {
		return name;
	}
}
