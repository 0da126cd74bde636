/*
 * Shows a chat session as list rows, one per ChatMsgEntity in the caller's list. Each getView call
 * inflates the entity's own layout into a new LinearLayout and never reuses convertView. It then
 * fills in the avatar according to which layout was used, and shows either an image or the message
 * text. Rows are disabled as list items, so only the avatar in the client layout and the message
 * image respond to taps, and each opens another activity.
 */
package com.meldatro.doctor.andr.chat;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.image.CircleSmartImageView;
import com.loopj.android.image.SmartImageView;
import com.meldatro.doctor.andr.ImageQueryActivity;
import com.meldatro.doctor.andr.R;
import com.meldatro.doctor.andr.UserDetailActivity;

import java.util.ArrayList;

public class ChatMsgViewAdapter extends BaseAdapter {

    private static final String TAG = ChatMsgViewAdapter.class.getSimpleName();

    /**
     * Held by reference, not copied, so changes the caller makes to this list are what getCount
     * and getView read.
     */
    private ArrayList<ChatMsgEntity> coll;
    private Context ctx;

    public ChatMsgViewAdapter(Context context, ArrayList<ChatMsgEntity> coll) {
        ctx = context;
        this.coll = coll;
    }

    public int getCount() {
        return coll.size();
    }

    public Object getItem(int position) {
        return coll.get(position);
    }

    public long getItemId(int position) {
        // The id is just the position; hasStableIds returns false to match.
        return position;
    }

    /**
     * Together with isEnabled, this makes every row disabled as a list item, so taps reach only
     * the click listeners set on the avatar and image views.
     */
    public boolean areAllItemsEnabled() {
        return false;
    }

    public boolean isEnabled(int pos) {
        return false;
    }
    /**
     * Each position is its own view type, so the list never passes one row's recycled view to
     * another row. An empty list still has one type, as a list view needs at least one.
     */
    public int getItemViewType(int position) {
        return position;
    }

    public int getViewTypeCount() {
        return Math.max(coll.size(), 1);
    }

    /**
     * Ignores convertView and builds a fresh row on every call; since each position is its own
     * view type, no other row's view could be reused anyway.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.v(TAG, "getView>>>>>>>");
        final ChatMsgEntity entity = coll.get(position);
        // Copied into a final local so the avatar click listener below can pass it on.
        final Long user_id = entity.getUser_Id();
        int itemLayout = entity.getLayoutID();
           LinearLayout chatRowView = new LinearLayout(ctx);
        LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated layout becomes a child of chatRowView and the
        // findViewById calls below search inside it.
        inflater.inflate(itemLayout,chatRowView,true);

        // set user's head icon
        if(itemLayout == R.layout.item_say_sys_any) {
            //系统消息不需要图标
        } else if(itemLayout == R.layout.item_say_me) {
            //me, client. displays a picture
            CircleSmartImageView user_head = (CircleSmartImageView) chatRowView.findViewById(R.id.messagegedetail_rov_icon);
            // bg_noimage is the fallback image given to SmartImageView for this URL.
            user_head.setImageUrl(entity.getUser_avatar(), R.drawable.bg_noimage);
            user_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(ctx, UserDetailActivity.class);
                    in.putExtra("user_id", user_id);
                    ctx.startActivity(in);
                }
            });
        } else {
            //other, master. displays a picture
            CircleSmartImageView doctor_head = (CircleSmartImageView) chatRowView.findViewById(R.id.messagegedetail_rov_icon);
            doctor_head.setImageUrl(entity.getUser_avatar(), R.drawable.bg_noimage);
        }

        TextView tvText = (TextView)chatRowView.findViewById(R.id.messagedetail_row_text);
        final SmartImageView messagedetail_row_img = (SmartImageView) chatRowView.findViewById(R.id.messagedetail_row_img);

        // A non-empty image URL takes priority: the image is shown and the text view hidden, and a
        // tap opens ImageQueryActivity with that URL.
        if (entity.getImageUrl() != null && entity.getImageUrl().length() > 0) {
            messagedetail_row_img.setImageUrl(entity.getImageUrl(), R.drawable.bg_noimage);
            messagedetail_row_img.setVisibility(View.VISIBLE);
            tvText.setVisibility(View.GONE);

            messagedetail_row_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(ctx, ImageQueryActivity.class);
                    in.putExtra("imageUrl", entity.getImageUrl());
                    ctx.startActivity(in);
                }
            });

        } else {
            // When the marker splits the text into two or more parts, only the part after the
            // first marker is shown. For example "a#99999#b" shows "b", while "hello" shows
            // "hello". Java's split drops trailing empty strings, so "a#99999#" gives one part and
            // shows "a".
            String[] ms=entity.getText().split("#99999#");
            if(ms.length>1){
                tvText.setText(ms[1]);
            }else{
                tvText.setText(ms[0]);
            }
            tvText.setVisibility(View.VISIBLE);
            messagedetail_row_img.setVisibility(View.GONE);
        }

        return chatRowView;
    }

    public boolean hasStableIds() {
        return false;
    }

    /**
     * Reports non-empty even when the list has no items.
     */
    public boolean isEmpty() {
        return false;
    }

}
