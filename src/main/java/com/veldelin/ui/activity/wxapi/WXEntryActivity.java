/*
 * Receives WeChat SDK callbacks and turns an authorization response into an app login, or a share
 * response into a short toast. onCreate hands the launching intent to the IWXAPI, which calls back
 * onResp. For a login, Mymmlogin swaps the code for tokens and user info on a pool thread, calls
 * AES.login, and posts the result to the main-thread handler. On success the handler stores
 * username and accountid, then starts chat, submitAccredit and getUserInfoName. getUserInfoName's
 * outcome closes the activity through handler message 3 (success broadcast) or 2 (failure toast).
 */
package com.veldelin.ui.activity.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.veldelin.app.ApiClient;
import com.veldelin.app.AppContext;
import com.veldelin.app.AppException;
import com.veldelin.app.AppManager;
import com.veldelin.app.entity.Constants;
import com.veldelin.app.entity.CurrentUser;
import com.veldelin.app.entity.PublicLoginResult;
import com.veldelin.exercises.ExercisesName;
import com.veldelin.ui.activity.ASHomeActivity;
import com.veldelin.ui.domain.ReturnCourseShouquan;
import com.veldelin.ui.download.Dao;
import com.veldelin.ui.fragment.Fragment_StudyCenter;
import com.veldelin.ui.message.ChatService;
import com.veldelin.ui.message.db.DatabaseUtil;
import com.veldelin.ui.util.AES;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.util.URLs;
import com.gongkaow.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IWXAPIEventHandler so the SDK can deliver WeChat requests and responses to this
 * activity.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler, Constants {

    private IWXAPI api;
    private AppContext appContext;
    private Dao dao;
    /**
     * Built from the dao cursor on the main thread in submitAccredit and read later by its pool
     * thread.
     */
    private String json;
    /**
     * Set by handler message 1 just before submitAccredit runs, which passes it to the dao query.
     */
    private String accountid;
    private Cursor cursor;
    /**
     * Entries parsed from the server reply are appended here, then each one is written back
     * through the dao.
     */
    private List<ReturnCourseShouquan> list = new ArrayList<ReturnCourseShouquan>();
    private Editor sharedata;
    /**
     * Written by the second thread in chat, which retries until the app context returns a user.
     */
    CurrentUser currentUser;
    private SharedPreferences publicSp;
    /**
     * Authorization code from the latest login response, read by the pool thread that exchanges it
     * for tokens.
     */
    private String code;
    private String nickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this
                .setContentView(R.layout.wx_activity);
        AppManager.getAppManager().addActivity(this);
        appContext = (AppContext) getApplication();
        dao = new Dao(this);

        // The third argument, false, turns off the SDK's signature check for the calling app.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

        // handleIntent parses the SDK data in the intent and calls onReq or onResp on this
        // activity.
        api.handleIntent(getIntent(), this);
        // Stores the WeChat tokens written by the login worker thread, under the key set
        // "public_token".
        publicSp = getSharedPreferences("public_token",
                MODE_PRIVATE);

    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Any response type other than authorization or share closes the activity at once.
        switch (resp.getType()) {
            case 1: // authorization response
                Mymmlogin(resp);
                break;
            case 2: // share response
                Mymmshare(resp);
                break;
            default:
                finish();
                break;
        }

    }

    /**
     * Starts two independent threads: one calls TaskTigger, the other sets up the logged-in user's
     * local state and reports a login statistic.
     */
    private void chat() {
        new Thread() {

            public void run() {
                try {
                    appContext.TaskTigger();
                } catch (AppException e) {
                    e.printStackTrace();
                }
            }
        }.start();
        new Thread() {
            public void run() {
                super.run();
                try {
                    // The loop runs getCurrentUser at most four times with no pause: after call
                    // four, tries is 4 and the tries <= 3 test stops it.
                    int tries = 0;
                    do {
                        currentUser = appContext.getCurrentUser();
                        tries++;
                    } while (currentUser == null && tries <= 3);
                    if (currentUser != null) {
                        appContext.setCurrentUser(currentUser);
                        DatabaseUtil.setInstance();
                        DatabaseUtil databaseUtil = DatabaseUtil
                                .getInstance(WXEntryActivity.this);

                        String key = "FirstIn";
                        SharedPreferences settings = getSharedPreferences(
                                key, Activity.MODE_PRIVATE);
                        // The flag key is the account id plus "delete", default true, so the
                        // cleanup below runs once per account on this device. For account 7 the
                        // key is "7delete".
                        boolean first = settings.getBoolean(appContext.getCurrentUserLocal().getAccountId() + "delete", true);
                        if (first) {
                            // 删除已下载的试卷
                            SharedPreferences.Editor editor = settings.edit();
                            // The flag is cleared before any table is deleted, so a failure during
                            // deletion does not make the cleanup run again.
                            editor.putBoolean(appContext.getCurrentUserLocal().getAccountId() + "delete", false);
                            editor.commit();
                            ArrayList<ExercisesName> arrayList = new ArrayList<ExercisesName>();
                            // Paper names of both kinds, "1" and "0", are collected first, because
                            // deleting the shared "Exercises" table could remove what
                            // selectPapertName reads.
                            arrayList.addAll(databaseUtil.selectPapertName("1"));
                            arrayList.addAll(databaseUtil.selectPapertName("0"));
                            databaseUtil.deleteAllExercises("Exercises");
                            for (int i = 0; i < arrayList.size(); i++) {
                                // Each paper has three tables; paper id 42 gives Exercises_42_1,
                                // Exercises_42_2 and Exercises_42_3.
                                databaseUtil.deleteAllExercises("Exercises_" + arrayList.get(i).getPaperid() + "_1");
                                databaseUtil.deleteAllExercises("Exercises_" + arrayList.get(i).getPaperid() + "_2");
                                databaseUtil.deleteAllExercises("Exercises_" + arrayList.get(i).getPaperid() + "_3");
                            }
                        }
                        startChatService();
                        Intent intent = new Intent("ACTION_IGNORE_MESSAGE");
                        // Ordered broadcast with no required permission; receivers get it one at a
                        // time by priority.
                        sendOrderedBroadcast(intent, null);
                    }
                    // 客户端登录统计功能
                    String pName = "com.gongkaow";
                    // Own try block, so a failure while building or sending the statistic is
                    // logged and nothing else is affected.
                    try {
                        int userId = currentUser.getAccountId();
                        PackageManager pManager = getPackageManager();
                        PackageInfo pinfo = pManager.getPackageInfo(pName, PackageManager.GET_CONFIGURATIONS);
                        String versionName = "" + pinfo.versionName;
                        String Os = "" + Build.VERSION.RELEASE;// 操作系统版本
                        String MODEL = "" + Build.MODEL;
                        String appName = getResources().getText(
                                R.string.app_name)
                                + "_Android";
                        versionName = URLEncoder.encode(versionName);// 客户端版本号
                        String url = URLs.BASE_URL03
                                + "appStatistic.do";
                        String action = "appLoginStatistic";
                        String param = "&accountId=";
                        String param1 = "&appName=";
                        String param2 = "&appVersion=";
                        String param3 = "&osVersion=";
                        String param4 = "&remarks=";
                        // Example result:
                        // ...appStatistic.do?action=appLoginStatistic&accountId=7&appName=<encoded
                        // name>_Android&appVersion=<version>&osVersion=<release>&remarks=<model>.
                        // The model has its spaces removed first, so "Pixel 7" becomes "Pixel7".
                        url = url + "?action=" + action + param + userId
                                + param1 + URLEncoder.encode(appName) + param2
                                + versionName + param3 + Os + param4
                                + URLEncoder.encode(deleteIt(MODEL));
                        // The response is ignored; the request is only for the server to record
                        // the login.
                        ApiClient.http_get(appContext,
                                url);

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 启动消息服务
     */
    private void startChatService() {
        // The action string is built from 1001 and goes with the intent to ChatService.
        Intent chatInent = new Intent(WXEntryActivity.this, ChatService.class);
        chatInent.setAction(String.valueOf(1001));
        startService(chatInent);
    }

    /**
     * replaceAll takes a regular expression; a single space matches only literal spaces, so tabs
     * and other whitespace stay.
     */
    private static String deleteIt(String str) {
        return str.replaceAll(" ", "");
    }

    /**
     * 课程授权消耗
     */
    private void submitAccredit() {
        // The ASHomeActivity is never started or attached; it is created only to call its
        // buildJson and sendjson methods.
        final ASHomeActivity activity = new ASHomeActivity();
        // 从SharedPreferences里中取出用户名
        SharedPreferences sharedata = getSharedPreferences("userinfo", 0);
        String username = sharedata.getString("username", "");
        // Queries with the saved username and the accountid that handler message 1 has just
        // stored.
        cursor = dao.searchshouquanleft(username, accountid);
        try {
            json = activity.buildJson(cursor);
            ThreadPoolUtil.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    // The current "cookie" property goes with the request so the server can
                    // identify the session just created by login.
                    String returningo = activity.sendjson(json, appContext.getProperty("cookie"));
                    try {
                        // The reply must have the form
                        // {"deductOperList":{"list":[{"courseContentId":"...","timesLeft":n},...]}}.
                        // A missing key throws JSONException, which skips the database update loop
                        // below.
                        JSONObject jsonobject2 = new JSONObject(returningo);
                        JSONObject json2 = jsonobject2
                                .getJSONObject("deductOperList");
                        JSONArray jsonarray2 = json2.getJSONArray("list");
                        for (int i = 0; i < jsonarray2.length(); i++) {
                            JSONObject result = (JSONObject) jsonarray2.opt(i);
                            ReturnCourseShouquan ki = new ReturnCourseShouquan();
                            ki.courseContentId = result.getString("courseContentId");
                            ki.timesLeft = result.getInt("timesLeft");
                            list.add(ki);

                        }
                        // 更新数据库
                        for (int i = 0; i < list.size(); i++) {
                            // Each parsed entry's timesLeft is stored against its courseContentId.
                            dao.updateshouquanbycourseid(list.get(i).timesLeft, list.get(i).courseContentId);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 微信登陆
     */
    private void Mymmlogin(BaseResp resp) {
        // A type-1 response is a SendAuth.Resp, so the cast is done before errCode is checked.
        code = ((SendAuth.Resp) resp).code;

        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {

            ThreadPoolUtil.getInstance().execute(new Runnable() {

                @Override
                public void run() {

                    // First call of the OAuth flow: swaps the one-time code for access_token,
                    // refresh_token and openid.
                    String weixinlogin_url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
                            + "YOUR_WECHAT_APP_ID" + "&secret=" + "YOUR_WECHAT_APP_SECRET" + "&code=" + code
                            + "&grant_type=authorization_code";
                    // One client serves both GET requests and is shut down in the finally block on
                    // every path.
                    HttpClient web_client = new DefaultHttpClient();
                    HttpGet web_get = new HttpGet(weixinlogin_url);

                    try {
                        HttpResponse web_response = web_client.execute(web_get);

                        // 检验状态码，如果成功接收数据
                        int statusCode = web_response.getStatusLine().getStatusCode();
                        // Any status other than 200 is reported to the handler as failure, message
                        // 2.
                        if (statusCode == 200) {
                            String json = EntityUtils.toString(web_response
                                    .getEntity());
                            JSONObject jsonobject = new JSONObject(json);
                            String access_token = jsonobject
                                    .getString("access_token");
                            String refresh_token = jsonobject
                                    .getString("refresh_token");
                            String openId = jsonobject.getString("openid");
                            // The tokens are saved before user info is requested, so they stay
                            // stored even if a later step fails.
                            Editor editor = publicSp.edit();
                            editor.putString("who_token", "weixin");
                            editor.putString("access_token", access_token);
                            editor.putString("refresh_token", refresh_token);
                            editor.putString("openId", openId);
                            editor.commit();
                            String userinfo_url = "https://api.weixin.qq.com/sns/"
                                    + "userinfo?access_token=" + access_token
                                    + "&openid=" + openId;
                            HttpGet info_get = new HttpGet(userinfo_url);
                            HttpResponse info_response = web_client
                                    .execute(info_get);
                            // Decoded explicitly as UTF-8 so that a nickname with non-ASCII
                            // characters is read correctly.
                            String info_json = EntityUtils.toString(info_response.getEntity(), "UTF-8");
                            JSONObject info_jonsobject = new JSONObject(info_json);
                            nickname = info_jonsobject.getString("nickname");
                            String username = info_jonsobject
                                    .getString("unionid");
                            // The unionid is passed as the username, with "weixin" telling
                            // AES.login which login type is used.
                            PublicLoginResult loginResult = AES.login(nickname, username, appContext, "weixin");
                            if (loginResult != null) {
                                // 发送消息给handler
                                Message msg = Message.obtain();
                                msg.obj = loginResult;
                                msg.what = 1;
                                handler.sendMessage(msg);
                            } else {
                                Message msg = Message.obtain();
                                msg.what = 2;
                                handler.sendMessage(msg);
                            }
                        } else {
                            handler.sendEmptyMessage(2);
                        }
                    } catch (Exception e) {
                        // Any exception, including a missing JSON key in either reply, ends in
                        // message 2, which closes the activity with a failure toast.
                        e.printStackTrace();
                        Message msg = Message.obtain();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    } finally {
                        web_client.getConnectionManager().shutdown();
                    }
                }
            });

        } else {

            this.finish();
        }

    }

    /**
     * Built with no Looper argument while the activity is being constructed, so messages from
     * worker threads run on the main thread. Codes: 1 carries a PublicLoginResult, 2 means
     * failure, 3 means the login is fully done.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    PublicLoginResult login_result = (PublicLoginResult) msg.obj;
                    if (login_result.isSuccess()) {

                        appContext.setProperty("true", "true");
                        appContext.setLogin(true);
                        appContext.setProperty("isLogin", "true");
                        SharedPreferences usersp = getSharedPreferences(
                                "userinfo", Context.MODE_PRIVATE);
                        Editor editor = usersp.edit();
                        // The username and accountid saved here are read back by submitAccredit,
                        // so they must be committed before it is called.
                        editor.putString("username", login_result.getUsername());
                        accountid = login_result.getAccountid();
                        editor.putString("accountid", accountid);
                        editor.commit();
                        // All three calls start background work and return. The activity stays
                        // open until getUserInfoName posts message 2 or 3.
                        chat();
                        submitAccredit();
                        getUserInfoName();
                    } else {
                        Toast.makeText(WXEntryActivity.this, "登录失败",
                                Toast.LENGTH_SHORT).show();
                        WXEntryActivity.this.finish();
                    }

                    break;
                case 2:
                    Toast.makeText(WXEntryActivity.this, "登录失败",
                            Toast.LENGTH_SHORT).show();
                    WXEntryActivity.this.finish();
                    break;
                case 3:
                    // The broadcast still goes out after finish, so other screens learn that the
                    // WeChat login has completed.
                    WXEntryActivity.this.finish();
                    Intent intent = new Intent();
                    intent.setAction("com.veldelin.weiXinLoginFinish.receiver");
                    sendBroadcast(intent);
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * 获取个人信息
     */
    public void getUserInfoName() {
        ThreadPoolUtil.getInstance().execute(new Runnable() {

            @Override
            public void run() {

                String url = URLs.BASE_URL
                        + "studyCenter.do?action=getStudyCenterTotalCount";

                try {
                    // The result goes into a static field of Fragment_StudyCenter, so the study
                    // centre screen can use it without fetching it again.
                    Fragment_StudyCenter.userInfo = appContext.getUserInfo(url);
                    // A "guest" username means the server did not treat the session as logged in,
                    // so local login info is cleared and the login is reported as failed.
                    if (Fragment_StudyCenter.userInfo != null
                            && "guest".equals(Fragment_StudyCenter.userInfo
                            .getUsername())) {
                        appContext.cleanLoginInfo();
                        Fragment_StudyCenter.userInfo = null;
                        handler.sendEmptyMessage(2);
                    } else {
                        handler.sendEmptyMessage(3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // 更新个人信息错误
                    handler.sendEmptyMessage(2);

                }

            }
        });
    }

    /**
     * Every branch ends with finish. The toasts use the application context, so they still show
     * after the activity closes.
     */
    private void Mymmshare(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                Toast.makeText(appContext, "分享成功！", Toast.LENGTH_SHORT).show();
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(appContext, "分享取消！", Toast.LENGTH_SHORT).show();
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(appContext, "分享拒绝！", Toast.LENGTH_SHORT).show();
                finish();
                break;
            default:
                finish();
                break;
        }
    }
}
