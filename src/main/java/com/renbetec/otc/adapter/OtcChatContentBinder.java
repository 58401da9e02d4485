/*
 * Renders one chat entry into a row holding three alternative blocks: a system notice, a message
 * from the other party, and a message from the current user. bindView first checks for a local
 * entry (typed text or a picked image URI), which always goes in the user's block. Otherwise it
 * branches on the server message's chat type and sender, and each handled case shows one block and
 * hides the others. Image bubbles on either side open a full-screen viewer with the local URI or
 * the remote content string. Timestamps appear only when the entry's interval flag is set.
 */
package com.renbetec.otc.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.image.ImageLoaderHelper;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.otc.bean.OtcChatContent;
import com.renbetec.otc.ui.OtcScaleImageActivity;
import com.renbetec.utils.DateUtils;

public class OtcChatContentBinder implements RecyclerItem<OtcChatContent> {
    /**
     * Fetched once in the constructor and used by both message helpers to load remote images.
     */
    private ImageLoaderHelper imageLoader;

    public OtcChatContentBinder() {
        this.imageLoader = ImageLoaderHelper.getInstance();
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_otc_chat_content;
    }

    @Override
    public void bindView(EasyViewHolder holder, int position, OtcChatContent data, ViewGroup parent) {

        ViewCache viewCache = holder.getHelper();

        //系统消息
        TextView systemInfoTime = (TextView) viewCache.findView(R.id.otc_chat_systeminfo_time);
        TextView systemInfoContent = (TextView) viewCache.findView(R.id.otc_chat_systeminfo_content);
        //商家消息
        TextView merchantName = (TextView) viewCache.findView(R.id.otc_chat_otherside_username);
        TextView merchantHeader = (TextView) viewCache.findView(R.id.otc_chat_otherside_header);
        TextView merchantContent = (TextView) viewCache.findView(R.id.otc_chat_otherside_content);
        LinearLayout sysTimeLayout = (LinearLayout) viewCache.findView(R.id.otc_chat_systeminfo_layout);
        RelativeLayout otherSideLayout = (RelativeLayout) viewCache.findView(R.id.otc_chat_otherside_layout);
        LinearLayout myLayout = (LinearLayout) viewCache.findView(R.id.otc_chat_my_content_layout);
        TextView myContent = (TextView) viewCache.findView(R.id.otc_chat_my_content);
        ImageView merchantImage = (ImageView) viewCache.findView(R.id.otc_chat_otherside_image);
        ImageView myImage = (ImageView) viewCache.findView(R.id.otc_chat_my_image);

        // Listeners are set again on every bind so each lambda captures this row's data, not a
        // recycled row's.
        merchantImage.setClickable(true);
        merchantImage.setOnClickListener(v -> showImage(data, v));
        merchantImage.setClickable(true);
        myImage.setOnClickListener(v -> showImage(data, v));

        TextView otcChatMyContentTime = (TextView) viewCache.findView(R.id.otc_chat_my_content_time);
        TextView otcChatOthersideTime = (TextView) viewCache.findView(R.id.otc_chat_otherside_time);
        //用户输入文字 或者 图片
        if (!TextUtils.isEmpty(data.getLocalInput()) || data.getUri() != null) {
            // A local entry takes precedence over any server content and is drawn only in the
            // user's block.
            sysTimeLayout.setVisibility(View.GONE);
            otherSideLayout.setVisibility(View.GONE);
            otcChatOthersideTime.setVisibility(View.GONE);
            myLayout.setVisibility(View.VISIBLE);
            if (data.isEnoughInterval()) {
                otcChatMyContentTime.setVisibility(View.VISIBLE);
                // Shows the clock at bind time, divided by 1000 as formatTime is given here, so a
                // later rebind shows a later time.
                otcChatMyContentTime.setText(DateUtils.formatTime(System.currentTimeMillis() / 1000));
            } else {
                otcChatMyContentTime.setVisibility(View.GONE);
            }
            // When text and a URI are both present, the text is shown and the image is hidden.
            if (!TextUtils.isEmpty(data.getLocalInput())) {
                myContent.setVisibility(View.VISIBLE);
                myImage.setVisibility(View.GONE);
                myContent.setText(data.getLocalInput());
            } else if (data.getUri() != null) {
                myContent.setVisibility(View.GONE);
                myImage.setVisibility(View.VISIBLE);
                myImage.setImageURI(data.getUri());
            }

        } else if (data.getOtcChatContent() != null) {
            // Type 1 is a user message split by sender, and types 0 and 2 share the system-notice
            // block. Any other type changes no visibility, so the row keeps whatever the recycled
            // view last showed.
            switch (data.getOtcChatContent().getChatType()) {
                case 1:
                    sysTimeLayout.setVisibility(View.GONE);
                    if (data.isCurrentUser()) {
                        bindMyMessage(data, otherSideLayout, myLayout, myContent, myImage, otcChatMyContentTime, otcChatOthersideTime);
                    } else {

                        bindOtherSideMessage(data, merchantName, merchantHeader, merchantContent, otherSideLayout, myLayout, merchantImage, otcChatOthersideTime, otcChatMyContentTime);
                    }
                    break;
                case 0:
                case 2://系统消息和 系统消息时间
                    sysTimeLayout.setVisibility(View.VISIBLE);
                    otherSideLayout.setVisibility(View.GONE);
                    myLayout.setVisibility(View.GONE);
                    otcChatOthersideTime.setVisibility(View.GONE);
                    otcChatMyContentTime.setVisibility(View.GONE);
                    // The creation time is divided by 1000, the same conversion used for message
                    // timestamps.
                    systemInfoTime.setText(DateUtils.formatTime(data.getOtcChatContent().getGmtCreate()/1000));
                    systemInfoContent.setText(data.getOtcChatContent().getChatContent());
                    break;
            }
        }

    }

    /**
     * A local entry passes its URI as imageURI; otherwise the server chat content string is passed
     * as imageUrl. The viewer is started from the tapped view's context.
     */
    private void showImage(OtcChatContent data, View v) {
        Intent intent = new Intent(v.getContext(), OtcScaleImageActivity.class);
        if (data.getUri() == null) {
            intent.putExtra("imageUrl", data.getOtcChatContent().getChatContent());
        } else {
            intent.putExtra("imageURI", data.getUri());
        }
        v.getContext().startActivity(intent);
    }

    //渲染对方内容
    private void bindOtherSideMessage(OtcChatContent data, TextView merchantName, TextView merchantHeader, TextView merchantContent, RelativeLayout otherSideLayout, LinearLayout myLayout, ImageView merchantImage, TextView otcChatOthersideTime, TextView otcChatMyContentTime) {
        // The other party's time appears only when the entry is flagged as far enough from the
        // previous one, and the user's time view is hidden so the row never shows both.
        if (data.isEnoughInterval()) {
            otcChatOthersideTime.setVisibility(View.VISIBLE);
            otcChatOthersideTime.setText(DateUtils.formatTime(data.getOtcChatContent().getGmtCreate() / 1000));
        } else {
            otcChatOthersideTime.setVisibility(View.GONE);
        }
        otherSideLayout.setVisibility(View.VISIBLE);
        myLayout.setVisibility(View.GONE);
        otcChatMyContentTime.setVisibility(View.GONE);
        // The avatar shows the sender name's first character; a null or empty name shows blank,
        // which keeps substring away from an empty string.
        merchantName.setText(data.getOtcChatContent().getSendUserName());
        if (!TextUtils.isEmpty(data.getOtcChatContent().getSendUserName()))
            merchantHeader.setText(data.getOtcChatContent().getSendUserName().substring(0, 1));
        else
            merchantHeader.setText("");
        // For an image message the chat content is loaded as an image path; any other content type
        // is shown as text.
        if (data.getOtcChatContent().getChatContentType() == OtcChatContent.ChatType.Image) {
            merchantImage.setVisibility(View.VISIBLE);
            merchantContent.setVisibility(View.GONE);
            imageLoader.display(merchantImage, data.getOtcChatContent().getChatContent());
        } else {
            merchantImage.setVisibility(View.GONE);
            merchantContent.setVisibility(View.VISIBLE);
            merchantContent.setText(data.getOtcChatContent().getChatContent());
        }
    }

    //渲染我的内容
    private void bindMyMessage(OtcChatContent data, RelativeLayout otherSideLayout, LinearLayout myLayout, TextView myContent, ImageView myImage, TextView otcChatMyContentTime, TextView otcChatOthersideTime) {
        // Mirrors bindOtherSideMessage using the user's views, with the same interval-gated
        // timestamp and image-or-text choice. No name or avatar is set on this side.
        if (data.isEnoughInterval()) {
            otcChatMyContentTime.setVisibility(View.VISIBLE);
            otcChatMyContentTime.setText(DateUtils.formatTime(data.getOtcChatContent().getGmtCreate() / 1000));
        } else {
            otcChatMyContentTime.setVisibility(View.GONE);
        }

        otherSideLayout.setVisibility(View.GONE);
        otcChatOthersideTime.setVisibility(View.GONE);
        myLayout.setVisibility(View.VISIBLE);
        if (data.getOtcChatContent().getChatContentType() == OtcChatContent.ChatType.Image) {
            myImage.setVisibility(View.VISIBLE);
            myContent.setVisibility(View.GONE);
            imageLoader.display(myImage, data.getOtcChatContent().getChatContent());
        } else {
            myImage.setVisibility(View.GONE);
            myContent.setVisibility(View.VISIBLE);
            myContent.setText(data.getOtcChatContent().getChatContent());
        }
    }
}
