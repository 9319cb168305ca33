/*
 * Shows the user's favorite courses in a swipeable list. When logged in it loads them page by page
 * from the server; otherwise it reads them from local storage. Each row can be deleted through a
 * swipe menu. Network work runs on a thread pool and reports back as Message codes to mHandler,
 * which changes the shared static list and refreshes FavoriteAdapter on the UI thread. Paging
 * state lives in the static start and limit fields: onScrollStateChanged advances it when the
 * footer becomes the last visible row, and onDestroy resets it.
 */
package com.veldelin.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.app.AppContext;
import com.veldelin.app.AppException;
import com.veldelin.ui.domain.FavoriteInfo;
import com.veldelin.ui.util.DialogHelper;
import com.veldelin.ui.util.HttpErrorInfo;
import com.veldelin.ui.util.JsonUtil;
import com.veldelin.ui.util.StringUtils;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.util.UIUtils;
import com.veldelin.ui.util.URLs;
import com.veldelin.ui.widget.swipebacklayout.PreferenceUtils;
import com.veldelin.ui.widget.swipebacklayout.SwipeBackLayout;
import com.veldelin.ui.widget.swipebacklayout.SwipeBackActivity;
import com.veldelin.ui.widget.swipemenulistview.SwipeMenu;
import com.veldelin.ui.widget.swipemenulistview.SwipeMenuCreator;
import com.veldelin.ui.widget.swipemenulistview.SwipeMenuItem;
import com.veldelin.ui.widget.swipemenulistview.SwipeMenuListView;
import com.gongkaow.R;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;
import in.srain.cube.image.impl.DefaultImageLoadHandler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 功能：收藏夹
 */
public class CollectActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener,AbsListView.OnScrollListener {

	/**
	 * Cast from getApplication in onCreate; supplies login state, the cookie property, the local
	 * favorites store and the server fetch used below.
	 */
	private AppContext appContext;

	private SwipeMenuListView listView;
	public FavoriteAdapter favoriteAdapter;
	/**
	 * Page size sent as the limit query parameter; static, so it outlives the activity, and
	 * onDestroy puts it back to 12.
	 */
	public static int limit = 12;
	/**
	 * Offset of the next page, advanced by 12 in onScrollStateChanged; static, and reset to 0 in
	 * onDestroy.
	 */
	public static int start = 0;
	/**
	 * Rows read by FavoriteAdapter; static, so every instance shares it. Server pages are appended
	 * to it, while local reads replace it wholesale.
	 */
	public static ArrayList<FavoriteInfo> list = new ArrayList<FavoriteInfo>();
	/**
	 * Footer row shown while more pages may follow; hidden by message 12 and removed by message
	 * 13.
	 */
	private TextView tvFoot;
	private Dialog dialog;
	/**
	 * Image width and height in pixels, derived from the display width in onCreate and applied to
	 * each row photo by photosize.
	 */
	double screenWidth;
	double screenHeight;
	double txtscreenWidth;

	private ImageLoader imageLoader;

	DefaultImageLoadHandler handler;

	/**
	 * Raw default display width in pixels, from which the image and text widths are derived.
	 */
	double width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View contentView = getLayoutInflater().inflate(R.layout.shoucangjia, null);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			contentView.findViewById(R.id.mainLayout).setPadding(0, UIUtils.getStatusBarHeight(this), 0, 0);
		}
		setContentView(contentView);

		// 1：左侧边缘滑动返回
		getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		// Stores tracking mode 1 in preferences under key_tracking_mode, alongside the left-edge
		// tracking set above.
		PreferenceUtils.setPrefInt(getApplicationContext(), "key_tracking_mode", 1);

		// 获取appcontext对象，判断用户登陆状态
		appContext = (AppContext) getApplication();

		 //获取屏幕宽高
        WindowManager wm = this.getWindowManager();  
        width = wm.getDefaultDisplay().getWidth();  
        // For a 1080px wide display this gives 432, and the next line gives 432 / 1.8 = 240.
        screenWidth = width/2.5;
        screenHeight = (int)(screenWidth / 1.8); //宽高比1.8
		// For a 1080px display this is 1080 / 2 - 100 = 440.
		txtscreenWidth = width/2 - 100;
		
		// Runs last because the row views need the sizes above and initData needs appContext.
		init();
	}

	public void init() {
		// The UI must exist first, since the handler cases triggered by initData use listView and
		// tvFoot.
		initUI();
		initData();
	}

	/**
	 * 初始化资源
	 */
	private void initData() {
		// Placeholder loader that shows loading_pic while each course photo downloads.
		handler = new DefaultImageLoadHandler(this);
		handler.setLoadingResources(R.drawable.loading_pic);

		imageLoader = ImageLoaderFactory.create(this, handler);

		// 显示网络请求对话框
		DialogHelper.showWaitToast(this);
		// 查询网络数据
		if (appContext.isLogin()) { // 判断是否登陆,登陆了去拿网络数据list，没有登陆去拿本地数据
			// Cleared before the first page because mHandler appends onto the static list, which
			// may still hold rows from an earlier instance.
			list.clear();
			getFavorite();
		} else {
			try {
				// The logged-out path replaces the list with the stored collection. Message 13
				// then treats it as a final page, so the adapter is built and the footer removed;
				// the message carries no obj, so nothing is appended.
				list = appContext.getLocalCollection();
				Message msg = new Message();
				msg.what = 13;
				mHandler.sendMessage(msg);
			} catch (AppException e) {
				e.printStackTrace();
			}
		}
	}
	private void initUI(){
		listView = (SwipeMenuListView) findViewById(R.id.shoucangjialist);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);

		tvFoot = new TextView(this);//用于在MainList底部实现正在加载效果
		tvFoot.setText("正在加载...");
		tvFoot.setTextSize(18);
		tvFoot.setGravity(Gravity.CENTER);
		// Added as not selectable, so tapping the footer does not count as an item click.
		listView.addFooterView(tvFoot, null, false);
		
		LinearLayout all_return = (LinearLayout) findViewById(R.id.all_return);
		all_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Builds exactly one menu item per row, which is why index 0 in the click listener means
		// delete.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(R.color.red);
				// Converted through dp2px, so at a display density of 2 the 90dp width becomes
				// 180px.
				deleteItem.setWidth(dp2px(90));
				
				deleteItem.setTitle("删 除");
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0://删除
					// Saved in fields because the background runnable reads courseid and handler
					// case 9 removes the row at listPosition.
					courseid = list.get(position).courseId;
					listPosition = position;
					// Only the server deletion needs a connection; a logged-out user can delete
					// offline.
					if(CheckNet() || !appContext.isLogin()){
						if (appContext.isLogin()) {
							DialogHelper.showWaitToast(CollectActivity.this);
							ThreadPoolUtil.getInstance().execute(new Runnable() {
								@Override
								public void run() {
									String returns = delectcourseFavorite(courseid);//删除网络服务器数据
									// Success means the response text contains "true" anywhere. An
									// empty response after a request error never matches, so it
									// sends 10.
									Pattern p = Pattern.compile("true");
									Matcher m = p.matcher(returns);
									boolean result = m.find();
									System.out.println(">>>>" + returns);
									if(result == true){		
										Message msg = new Message();
										msg.what = 9;
										mHandler.sendMessage(msg);
									}else{
										Message msg = new Message();
										msg.what = 10;
										mHandler.sendMessage(msg);
									}
								}
							});
						} else { // 删除本地数据
							// The stored list is re-read and the swiped position removed from it,
							// so the displayed order must match the stored order. Case 11 then
							// reloads it and rebuilds the adapter.
							list = (ArrayList<FavoriteInfo>) appContext.readObject("localc");
							list.remove(position);
							appContext.saveObject(list, "localc");
							Message msg = new Message();
							msg.what = 11;
							mHandler.sendMessage(msg);
						}
					}else{
						Toast.makeText(CollectActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_LONG).show();
					}
					break;
				}
			}
		});
	}
	private int dp2px(int dp) {
		// Converts density-independent pixels to raw pixels with the display metrics of this
		// activity.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,getResources().getDisplayMetrics());
	}
	/**
	 * 请求收藏网络数据
	 */
	public void getFavorite() {
		// The runnable reads the static start and limit when it runs, so the offset set by
		// onScrollStateChanged is the one requested.
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// The page is handed to mHandler, which appends it to list on the UI thread.
				List<FavoriteInfo> page = getFavoritelist(start, limit);
				Message msg = new Message();
				// Handing the page over as obj makes mHandler append it to list before acting on
				// what.
				msg.obj = page;
				// An empty page means there are no more pages (12). A full page of 12 means more
				// may follow (1). A shorter page is the last one (13), which drops the loading
				// footer.
				if (page.size() == 0){
					msg.what = 12;
				}else if (page.size() >= 12){
					msg.what = 1;
				}else{
					msg.what = 13;
				}
				mHandler.sendMessage(msg);
			}
		});
	}
	@SuppressLint("NewApi")
	public List<FavoriteInfo> getFavoritelist(int start, int limit) {
		// The offset and page size come from the arguments; query is fixed at 1.
		String url = URLs.MObileURL + "myFavorite.do?action=list&start="
				+ start + "&limit=" + limit + "&query=" +1;
		System.out.println("myFavorite---"+url);
		List<FavoriteInfo> page = new ArrayList<FavoriteInfo>();

		try {
			// On an exception, an error code from HttpErrorInfo is posted and the empty page is
			// still returned, so getFavorite also posts 12.
			String json = appContext.getFavoritelist(url);
			// A null or empty body gives an empty page, so getFavorite reports it as "no more" (12).
			if (json != null && !"".equals(json)) {
				page = JsonUtil.FavoriteInfoJson(json);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message m = new Message();
			m.what = HttpErrorInfo.ErrorInfo(e.toString());
			mHandler.sendMessage(m);
		}
		return page;
	}
	// 被删除项的位置
	private int listPosition;
	/**
	 * Id of the course being deleted, set from the swiped row and sent by delectcourseFavorite.
	 */
	private int courseid;
	
	/**
	 * Every background result funnels through here, so list changes and adapter updates happen on
	 * the UI thread, with msg.what choosing the action.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// only a page of favorites carries a list
			if (msg.obj instanceof List) {
				list.addAll((List<FavoriteInfo>) msg.obj);
			}
			switch (msg.what) {
			case 1:
				// Clearing the flag lets the next scroll to the footer request another page.
				isloading = false;
				
				// The adapter is created on the first non-empty data; later pages only refresh it.
				if (list != null && list.size() > 0) {
					if (favoriteAdapter != null){
						favoriteAdapter.notifyDataSetChanged();
					} else {
						favoriteAdapter = new FavoriteAdapter();
						listView.setAdapter(favoriteAdapter);
					}
				}
				DialogHelper.dismissSearchToast();
				break;
			// Cases 2, 3 and 4 all dismiss the wait dialog and show the same retry message.
			case 2: // 服务器异常
				DialogHelper.dismissSearchToast();
				Toast.makeText(CollectActivity.this, "服务器异常,请重试", Toast.LENGTH_SHORT).show();
				break;
			case 3: // 服务器异常
				DialogHelper.dismissSearchToast();
				Toast.makeText(CollectActivity.this, "服务器异常,请重试", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				DialogHelper.dismissSearchToast();
				Toast.makeText(CollectActivity.this, "服务器异常,请重试", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				favoriteAdapter.notifyDataSetChanged();
				break;
			case 9: // 从服务端删除收藏
				// Removes the row recorded when the swipe menu was clicked, now that the server
				// has confirmed the deletion.
				list.remove(listPosition);
				favoriteAdapter.notifyDataSetChanged();
				DialogHelper.dismissSearchToast();
				break;
			case 10: // 从服务端删除收藏失败
				DialogHelper.dismissSearchToast();
				Toast.makeText(CollectActivity.this, "删除失败,请稍候重试", Toast.LENGTH_SHORT).show();
				break;
			case 11: // 删除本地数据
				try {
					// Reloads from local storage after the stored copy was changed by the swipe
					// handler.
					list = appContext.getLocalCollection();
				} catch (AppException e) {
					e.printStackTrace();
				}
				// When the last local favorite is gone, the stored collection is cleared as well.
				if (list.size() == 0) {
					appContext.clearLocalCollection();
				}
				favoriteAdapter = new FavoriteAdapter();
				listView.setAdapter(favoriteAdapter);
				DialogHelper.dismissSearchToast();
				break;
			case 12:
				DialogHelper.dismissSearchToast();
				Toast.makeText(CollectActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
				// Setting the flag stops onScrollStateChanged from requesting further pages.
				isloading = true;
				 //没更多数据了,滚动到底部 隐藏刷新按钮
	            tvFoot.setVisibility(View.GONE);
	            //取负值使它可以隐藏在屏幕上
	            tvFoot.setPadding(0, -tvFoot.getHeight(), 0, 0);
				break;
			case 13:
				if (list != null && list.size() > 0) {
					if (favoriteAdapter != null){
						favoriteAdapter.notifyDataSetChanged();
					} else {
						favoriteAdapter = new FavoriteAdapter();
						listView.setAdapter(favoriteAdapter);
					}
				}
				DialogHelper.dismissSearchToast();
				// Removing the footer signals that this was the last page; the list can no longer
				// reach the footer position.
				listView.removeFooterView(tvFoot);
				// 列表为空时尚未创建适配器
				if (favoriteAdapter != null) {
					favoriteAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		if(CheckNet()){
			// The course id is passed as a string extra under course_id.
			Intent intent = new Intent(CollectActivity.this,CourseDetailActivity_New.class);
			intent.putExtra("course_id", list.get(position).courseId+"");
			startActivity(intent);
		}else{
			Toast.makeText(CollectActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_LONG).show();
		}	
	}
	/*
	 * 判断网络是否存在
	 */
	public boolean CheckNet() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, which counts as offline.
		if (networkinfo == null || !networkinfo.isAvailable()) {
			return false;
		} else {
			return true;
		}
	}
	/**
	 * View references cached in each row's tag, so recycled rows skip findViewById.
	 */
	public class Holder {
		CubeImageView coursephoto;
		ImageView coursetype;
		ImageView collect_goto;
		ImageView collect_delect;
		TextView course_name;
		TextView description;
		TextView new_course_name;
	}
	/*
	 * 友盟统计
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session tracking, paired with the onPause call below.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * 功能：删除收藏，向网络服务器发送删除请求
	 */
	public String delectcourseFavorite(int id) {
		// The response lines are joined without line breaks. On failure an error code is posted
		// and the empty string is returned, which the caller treats as a failed delete.
		String info = "";
		HttpURLConnection con = null;
		String delecturl = URLs.MObileURL
				+ "changeFavorite.do?action=deleteCourseFromFavourite&id="
				+ id;
		try {
			URL urLs = new URL(delecturl);
			con = (HttpURLConnection) urLs.openConnection();
			con.setReadTimeout(20 * 1000);
			con.setRequestProperty("Cookie",
					appContext.getProperty("cookie"));
			con.setRequestProperty("User-Agent", "ableskyapp");
			InputStreamReader inStream = new InputStreamReader(
					con.getInputStream(), "UTF-8");
			BufferedReader buffer = new BufferedReader(inStream);
			String inputline = null;
			while ((inputline = buffer.readLine()) != null) {
				info += inputline;
			}
			buffer.close();

		} catch (Exception e) {
			e.printStackTrace();
			Message m = new Message();
			m.what = HttpErrorInfo.ErrorInfo(e.toString());
			mHandler.sendMessage(m);
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return info;
	}
	/**
	 * 功能：图片适应屏幕大小
	 */
	private void photosize(ImageView imge){
        // Forces the image to the size derived in onCreate, for example 432 by 240 on a 1080px
        // display.
        ViewGroup.LayoutParams layoutParams = imge.getLayoutParams();
    	layoutParams.width = (int)screenWidth;
    	layoutParams.height = (int)screenHeight;
        imge.setLayoutParams(layoutParams);
	}
	/**
	 *  FavoriteAdapter
	 */
	public class FavoriteAdapter extends BaseAdapter {

		/**
		 * Reassigned on every getView call to the holder of the row being bound.
		 */
		Holder holder = null;

		LayoutInflater mInflater;

		/**
		 * Set through setSelectItem and setitem; -1 means nothing has been set.
		 */
		int selectItem = -1;
		int setitem = -1;

		public FavoriteAdapter() {
			mInflater = LayoutInflater.from(CollectActivity.this);

		}

		@Override
		public int getCount() {
			// Counts the static list, so any change to it must be followed by
			// notifyDataSetChanged.
			return list.size();
		}

		@Override
		public Object getItem(int position) {

			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private final boolean flag = true;

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.knowlegdebase_item, null);

				holder = new Holder();
				//隐藏收藏按钮
				convertView.findViewById(R.id.btn_shoucang).setVisibility(View.GONE);
				holder.coursephoto = (CubeImageView) convertView.findViewById(R.id.baseimage);
				holder.coursetype = (ImageView) convertView.findViewById(R.id.basetype);
				holder.course_name = (TextView) convertView.findViewById(R.id.basetitle);
				holder.description = (TextView) convertView.findViewById(R.id.basedesc);
				holder.new_course_name = (TextView) convertView.findViewById(R.id.baseorg);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			//加载显示
			Iterator<FavoriteInfo> it = list.iterator();
			
			// Only checks that the list is not empty; the row data itself is read by position.
			if (it.hasNext()) {

				//判断课程学习类型
				String coursetype = list.get(position).courseType;
				// Types course or cs use the first badge, package or pk the second, ps the third,
				// and anything else the first.
				if(coursetype.equals("course") || coursetype.equals("cs")){
					holder.coursetype.setImageResource(R.drawable.studycenter_number1);
				}
				else if(coursetype.equals("package")||coursetype.equals("pk")){
					holder.coursetype.setImageResource(R.drawable.studycenter_number2);
				}else if(coursetype.equals("ps")){
					holder.coursetype.setImageResource(R.drawable.studycenter_number3);
				}else{
					holder.coursetype.setImageResource(R.drawable.studycenter_number1);
				}
				
				
				String fa_coursename = list.get(position).courseName;
				holder.course_name.setText(fa_coursename);
				
				try {
					String org = list.get(position).organizationName;
					// The literal text "null" for the organization falls back to the provider
					// name.
					if("null".equalsIgnoreCase(org)){
						org = list.get(position).providerName;
					}
					// Names longer than 9 characters are cut to 8 plus "...": a 12-character name
					// becomes 11 characters, while a 9-character name is kept as is.
					if (org.length() > 9) {
						org = org.substring(0, 8) + "...";
					}
					// The organization name is shown in the accent color, followed by " 发布".
					holder.new_course_name.setText(parseActiveReply(org, "发布"));
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				String fa_description = list.get(position).courseDescription;
				// Removes newlines, carriage returns and tabs so the description reads as one
				// line.
				fa_description = fa_description.replaceAll("\n", "").replaceAll("\r", "").replaceAll("\t", "");
				
				// An empty description or the text "null" is shown as a single space.
				holder.description.setText(StringUtils.isEmpty(fa_description) || "null".equals(fa_description) ?" ":fa_description);

			}
			// Loaded through the shared imageLoader, which shows the loading placeholder until the
			// photo arrives.
			holder.coursephoto.loadImage(imageLoader, list.get(position).coursePhoto);
			//更改图片大小
			photosize(holder.coursephoto);

			return convertView;

		}
		
		/**
		  * 设置列表textview文字格式
		  * @param leftText	前半部分文本
		  * @param rightText	后半部分文本
		  * @return
		  */
		  public SpannableString parseActiveReply(String leftText,String rightText){
			  // Only the left part is colored: for "ABC" the span covers characters 0 to 3 of "ABC
			  // 发布".
			  SpannableString sp = new SpannableString(leftText  + " " + rightText);
			  sp.setSpan(new ForegroundColorSpan(Color.parseColor("#23b5eb")), 0, leftText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			  return sp;
		  }

		/**
		 * 刷新
		 */
		@Override
		public void notifyDataSetChanged() {
			listView.clearFocus();// 清除listview的焦点，使它不会自动滚动到起初获得焦点的位置
			super.notifyDataSetChanged();
		}

		/**
		 * 设置选中的item
		 */
		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}

		public void setitem(int setitem) {
			this.setitem = setitem;
		}

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Restores the static paging fields so the next opening starts from the first page.
		limit = 12;
		start = 0;
	}
	private boolean isloading = false; //当前加载数据的状态 已加载或正在加载
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) { 
        // 滚动停止且到达底部时加载下一页
         case SCROLL_STATE_IDLE:
              // With the footer attached, its position is one past the last data index.
              int position = listView.getLastVisiblePosition();
              int total = list.size();
	         // The footer view takes one extra position after the last item, so with 12 items the
	         // footer sits at position 12 and 12 - 1 matches index 11. isloading is true while a
	         // page is on its way, and stays true once a page comes back empty (12) or short (13).
	         if ((!isloading) && ((position - 1 == total - 1))) {
	        	 isloading = true;
	        	 // The offset moves by one page of 12 before the request reads it.
	        	 start = start + 12;
	        	 getFavorite();
	          }
	          break; 
          }	
		
	}
	/**
	 * Required by OnScrollListener; paging is handled only when scrolling stops.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

}
