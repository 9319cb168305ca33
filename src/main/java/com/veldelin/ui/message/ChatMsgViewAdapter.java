/*
 * Binds a list of ChatMessage to chat rows, using a left layout for messages from others and a
 * right layout for the current user's own. getItemViewType compares each contactId with the
 * logged-in account id. getView then reuses or inflates the matching row through ViewHolder,
 * refreshes the name and photo from the member table, and shows a voice bubble for chat type 3. It
 * also adds a timestamp after a gap of five minutes or more and renders emoticon codes. Voice
 * bubbles share nowPlayBubble, so starting one stops another that is playing. addChatList appends
 * to the caller's list, and tapping an avatar opens ChatActivity for that sender.
 */
package com.veldelin.ui.message;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.app.AppContext;
import com.veldelin.ui.message.db.ChatMessage;
import com.veldelin.ui.message.db.ClassMembers;
import com.veldelin.ui.message.db.DatabaseUtil;
import com.veldelin.ui.util.BitmapManager;
import com.veldelin.ui.util.StringUtils;
import com.veldelin.ui.util.URLs;
import com.gongkaow.R;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Only the three-argument constructor sets coll, appContext and mDatabaseUtil, which getCount,
 * getItemViewType and getView read.
 */
public class ChatMsgViewAdapter extends BaseAdapter {

    private static final String TAG = ChatMsgViewAdapter.class.getSimpleName();
    
    /**
     * The list passed in by the caller, kept as is; addChatList and any change the caller makes
     * both show up here.
     */
    private List<ChatMessage> coll;
    private LayoutInflater mInflater;

    private Context ctx;
    private AppContext appContext;
    BitmapManager mBMgr;
    DatabaseUtil mDatabaseUtil;

    /**
     * The bubble that last started playing, shared by all rows; it lets one start stop the other.
     */
    PlayBubble nowPlayBubble = null;

    public ChatMsgViewAdapter() {
    }
    public ChatMsgViewAdapter(Context context, List<ChatMessage> list,DatabaseUtil dbUtils) {
        ctx = context;
        this.coll = list;
        mInflater = LayoutInflater.from(context);
        appContext = (AppContext) context.getApplicationContext();
        mBMgr = new BitmapManager();
        mDatabaseUtil=dbUtils;
    }

    @Override
    public int getCount() {
        return coll.size();
    }

    @Override
    public Object getItem(int position) {
        return coll.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        ChatMessage entity = coll.get(position);

        // The account id is turned into a String to match contactId; a match means the current
        // user sent it, so it gets the right-side layout.
        if (entity.getContactId().equals(appContext.getCurrentUserLocal().getAccountId()+"")) {
            return IMsgViewType.IMVT_TO_MSG;
        } else {
            return IMsgViewType.IMVT_COM_MSG;
        }

    }

    @Override
    public int getViewTypeCount() {
        // Two types let the ListView hand back only a row of the same side, so a reused
        // convertView always has the layout that isComMsg calls for.
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ChatMessage entity = coll.get(position);
        int itemViewType = getItemViewType(position);
        boolean isComMsg = itemViewType == IMsgViewType.IMVT_COM_MSG ? true : false;

        ViewHolder holder = null;
        if (convertView == null) {

            if (isComMsg) {
                convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);// 别人发过来的消息
            } else {
                convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);// 自己发送出去的消息
            }
            holder = new ViewHolder();


            holder.iv_userhead = (ImageView) convertView.findViewById(R.id.iv_userhead);
            holder.voice = (PlayBubble) convertView.findViewById(R.id.mic_view);
            holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
            holder.isComMsg = isComMsg;
            holder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Looked up on every bind; a non-numeric contactId becomes -1. When no member is found,
        // the name and photo stored on the message are kept, and a found member's values are
        // written into the message itself.
        ClassMembers contact=mDatabaseUtil.queryMemberby(StringUtils.toInt(entity.getContactId(),-1));
        if(contact!=null){
        	entity.setContactName(contact.getMemeberName());
        	entity.setContactPhoto(contact.getMemberPhoto());
        }

        // A photo of null, "" or the text "null" all count as missing and get the default head
        // image.
        if (entity.getContactPhoto() != null && !entity.getContactPhoto().equals("") && !entity.getContactPhoto().equals("null")) {
            mBMgr.loadBitmap(URLs.USERPHOTOURL + entity.getContactPhoto(), holder.iv_userhead);
        }else{
            holder.iv_userhead.setTag(null);
            holder.iv_userhead.setImageResource(R.drawable.weidenglu);
            Log.d("entity.getContactPhoto()","空头像地址");
        }
        // Type 3 is a voice message: its content is the audio url, given to the bubble with the
        // row position.
        if(entity.getChat_type()==3){
            holder.voice.setVisibility(View.VISIBLE);
            holder.voice.setAudioUrl(entity.getContent(), position);
            holder.tvContent.setVisibility(View.GONE);
            holder.voice.setBubbleListener(new BubbleListener() {

                @Override
                public void playStart(PlayBubble bubbleView) {
                    if(nowPlayBubble!=null){
                        // Bubbles are compared as views, as a reused row keeps its old id. The
                        // same bubble restarting is not stopped.
                        if(nowPlayBubble!=bubbleView){
                            nowPlayBubble.stopPlay();
                        }
                    }
                    nowPlayBubble=bubbleView;
                }
                @Override
                public void playFail(PlayBubble bubbleView) {
                    // A failed play is only logged with the bubble id and url; nowPlayBubble is
                    // left as it was.
                    Log.e("", "playFail id=" + bubbleView.getId() + "  playFail url=" + bubbleView.getUrl());
                }
                @Override
                public void playCompletion(PlayBubble bubbleView) {
                }
                @Override
                public void playStoped(PlayBubble bubbleView) {
                }
            });
        }else{
            holder.voice.setVisibility(View.GONE);
            holder.tvContent.setVisibility(View.VISIBLE);
        }

        // A time shows only after a gap of at least 300000 ms: a previous message at 1000000 and
        // this one at 1300000 shows it, while 1299999 hides it. The first row always shows it, and
        // both datetimes must parse as longs.
        if(position > 0){
            ChatMessage beforeMsg = coll.get(position-1);
            long nowtime = Long.parseLong(entity.getDatetime());
            long beforetime = Long.parseLong(beforeMsg.getDatetime());
            if(nowtime-beforetime >= (60*5*1000)) {
                holder.tvSendTime.setVisibility(View.VISIBLE);
                // Formats the epoch millis in the device's default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String dateStr = sdf.format(Long.parseLong(entity.getDatetime()));
                holder.tvSendTime.setText(dateStr);
            }else{
                holder.tvSendTime.setVisibility(View.GONE);
            }
        }else{
            holder.tvSendTime.setVisibility(View.VISIBLE);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateStr = sdf.format(Long.parseLong(entity.getDatetime()));
            holder.tvSendTime.setText(dateStr);
        }

        holder.tvUserName.setText(entity.getContactName());
        try {
            String content=entity.getContent();
            // Matches codes of the form [\5] or [\12]: a bracket, a backslash, one or two digits
            // and a closing bracket. Voice rows also get their text set, though it stays hidden.
            String zhengze = "\\[\\\\[0-9]{2}\\]|\\[\\\\[0-9]\\]";//正则表达式，用来判断消息内是否有表情
            SpannableString spannableString = ExpressionUtil.getExpressionString(ctx, content, zhengze);
            holder.tvContent.setText(spannableString);
        }catch (Exception e){
            e.printStackTrace();
        }

        // The entity is kept as a keyed view tag, so the click reads the message currently bound to
        // a recycled row, and the plain tag stays the url BitmapManager is loading.
        holder.iv_userhead.setTag(R.id.iv_userhead, entity);
        holder.iv_userhead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatMessage chatMsgEntity = (ChatMessage) v.getTag(R.id.iv_userhead);
                Intent sendMsgIntent =new Intent(ctx,ChatActivity.class);
                // The contactId must parse as an int. A sender who is no longer a member keeps the
                // name stored with the message.
                sendMsgIntent.putExtra("dstId", Integer.parseInt(chatMsgEntity.getContactId()));
                ClassMembers member = mDatabaseUtil.queryMemberby(StringUtils.toInt(chatMsgEntity.getContactId(),-1));
                sendMsgIntent.putExtra("className", member != null ? member.getMemeberName() : chatMsgEntity.getContactName());
                sendMsgIntent.putExtra("chatType", 1);
                ctx.startActivity(sendMsgIntent);
            }
        });
        return convertView;
    }

    /**
     * Holds the child views found once when a row is inflated, so reused rows skip findViewById.
     */
    static class ViewHolder {
        public ImageView iv_userhead;
        public TextView tvSendTime;
        public TextView tvUserName;
        public TextView tvContent;
        public PlayBubble voice;
        public boolean isComMsg = true;
    }

    /**
     * Appends to the shared list and refreshes the view; as it drives the ListView, it belongs on
     * the main thread.
     */
    public void addChatList(ChatMessage msg){
        coll.add(msg);
        notifyDataSetChanged();
    }

    /**
     * Used as the view type numbers, which must stay within 0 and getViewTypeCount() - 1, here 0
     * and 1.
     */
    public interface IMsgViewType {
        int IMVT_COM_MSG = 0;
        int IMVT_TO_MSG = 1;
    }
}
