package com.veldelin.ui.activity;

import android.app.Activity;

import com.veldelin.ui.domain.KnowledgeBaseInfo;

public class KnowledgebaseActivity extends Activity {

	public void addcourseFavorite(KnowledgeBaseInfo knowledgeBaseInfo) {
	}
}
