/*
 * Lets the user choose the storage location for downloads. The locations come from SDPathUtil and
 * are shown as a single-choice list, with the one whose type matches the saved pathName checked. A
 * tap saves both the type and the path to the "downloadPath" preferences at once.
 */
package com.veldelin.ui.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gongkaow.R;
import com.veldelin.ui.util.SDPath;
import com.veldelin.ui.util.SDPathUtil;
import com.veldelin.ui.util.UIHelper;

import java.util.LinkedList;

/** 下载路径设置：列出可用的存储位置，选中的存入 "downloadPath" 的 pathName/path */
public class NetWorkSetActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.networkset);
		final SharedPreferences sp = getSharedPreferences("downloadPath", MODE_PRIVATE);
		final LinkedList<SDPath> paths = SDPathUtil.getInstance(this).getSDPaths();
		String[] items = new String[paths.size()];
		ListView list = (ListView) findViewById(R.id.path_list);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		for (int i = 0; i < items.length; i++) {
			// Each row shows the location type above its path.
			items[i] = paths.get(i).getPathType() + "\n" + paths.get(i).getPath();
		}
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, items));
		// 勾选当前的存储位置
		for (int i = 0; i < items.length; i++) {
			// Matching is by type only; if two locations share the saved type, the later one ends
			// up checked, since single-choice mode keeps one checked item.
			if (paths.get(i).getPathType().equals(sp.getString("pathName", ""))) {
				list.setItemChecked(i, true);
			}
		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SDPath path = paths.get(position);
				// Saved on every tap with no confirm step, and commit finishes writing before the
				// toast appears.
				sp.edit().putString("pathName", path.getPathType()).putString("path", path.getPath()).commit();
				UIHelper.ToastMessage(NetWorkSetActivity.this, "下载路径已设为" + path.getPathType());
			}
		});
		findViewById(R.id.all_return).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
