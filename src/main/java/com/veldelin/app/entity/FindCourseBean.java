package com.veldelin.app.entity;

/** 课程分类 */
public class FindCourseBean {
}
