package com.veldelin.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** 离线课程 */
public class Fragment_Download extends Fragment {

	/** 0: DownloadService 的下载器在工作，1: AgainDownloadService 的 */
	public static int biaozhi = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(getActivity());
	}
}
