/*
 * Shows each stored chat message as one conversation row: avatar, chat name, relative time, a
 * preview of the message and an optional unread badge. getView works out the chat partner from the
 * message and reuses row views through a holder kept in the row's tag. It reads names, avatars and
 * unread counts from the chat store. One-to-one rows load their avatar asynchronously through the
 * shared image loader, while group and room rows get fixed icons. The message list is kept by
 * reference and read on every call, so the caller's changes to it appear when rows are next bound.
 */
package com.a.b.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.im.storage.ApiUrls;
import com.im.storage.DateUtils;
import com.im.storage.EmojiTextRenderer;
import com.im.storage.ImChatStore;
import com.quaralia.frame.R;
import com.quaralia.frame.app.ServiceHelper;
import com.quaralia.mobileim.action.ChatUtils;
import com.quaralia.mobileim.model.IMChatMsgModel;
import com.quaralia.mobileoa.action.AvatarAction;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class ChatListAdapter extends BaseAdapter {

	private List<IMChatMsgModel> messages;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Read once in the constructor; used to tell whether the current user is the receiver of a
	 * one-to-one message.
	 */
	private String currentUserId;
	private boolean showUnread;
	private ImageLoader imageLoader;
	/**
	 * Screen size in pixels, used only as the upper bound of the target size when building the
	 * memory cache key after a failed avatar load.
	 */
	private int screenWidth, screenHeight;

	public ChatListAdapter(Context context, List<IMChatMsgModel> messages,
			boolean showUnread) {
		this.context = context;
		this.messages = messages;
		this.showUnread = showUnread;
		this.inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		currentUserId = ApiUrls.getSequenceId();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	/**
	 * Holds the child views of one inflated row and is stored as the row's tag, so a recycled row
	 * skips the findViewById lookups.
	 */
	static class ViewHolder {
		public RoundedImageView avatar;
		public TextView nameView;
		public TextView lastMsgView;
		public TextView timeView;
		public TextView tipView;
	}
	
	public Context getContext(){
		return context;
	}
	
	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	/**
	 * Row ids are plain positions, so an id belongs to a slot in the list and not to a message.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IMChatMsgModel message = messages.get(position);
		String msg = message.content;
		String type = message.chattype;
		// For a one-to-one message ("0") the partner is the sender when the current user received
		// it, and the receiver otherwise. For group ("1") and room ("2") messages the receiver id
		// holds the group or room id, so that id becomes chatWith.
		String chatWith;
		if ("0".equals(type) && currentUserId.equals(message.receiver_userid))
			chatWith = message.sender_userid;
		else
			chatWith = message.receiver_userid;
		String time = message.sendtime;
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.im_currentfriends_msgitem, null);
			holder = new ViewHolder();
			holder.avatar = (RoundedImageView) convertView
					.findViewById(R.id.user_img);
			// The placeholder head image is set only when the row is first created; a recycled row
			// keeps its previous image until the branch below replaces it.
			holder.avatar.setImageResource(R.drawable.img_man_head_bg);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.user_name);
			holder.lastMsgView = (TextView) convertView
					.findViewById(R.id.last_msg);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.lastmsg_time);
			holder.tipView = (TextView) convertView.findViewById(R.id.im_tvTips);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.avatar.setTag(chatWith);
		// Group and room rows use fixed icons. Only one-to-one rows load a user avatar, so a
		// load that a recycled row still has pending is dropped first.
		imageLoader.cancelDisplayTask(holder.avatar);
		if ("1".equals(type)) {
			holder.avatar.setImageResource(R.drawable.img_im_group);
		} else if ("2".equals(type)) {
			holder.avatar.setImageResource(R.drawable.img_im_room);
		} else {
			String path = AvatarAction.buildAvatarUrl(ImChatStore.getUserAvatar(chatWith));
			imageLoader.displayImage(path,
					holder.avatar,
					ServiceHelper.createDisplayOptions(0,
							R.drawable.img_man_head_bg, true, true),
					new SimpleImageLoadingListener() {

						@Override
						public void onLoadingStarted(String path, View view) {

						}

						@Override
						public void onLoadingFailed(String path, View view,
								FailReason reason) {
							// 加载失败时将默认头像放入内存缓存
							com.nostra13.universalimageloader.core.assist.ImageSize localImageSize = new com.nostra13.universalimageloader.core.assist.ImageSize(
									screenWidth, screenHeight);
							// The key combines the URL with the target size worked out for this
							// view, bounded by the screen size, so the stored default avatar sits
							// under the same URL and size key as the image the loader was asked
							// for.
							String memoryCacheKey = com.nostra13.universalimageloader.utils.MemoryCacheUtils
									.generateKey(path,
											com.nostra13.universalimageloader.utils.ImageSizeUtils
													.defineTargetSizeForView(
															new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(
																	(ImageView) view),
															localImageSize));
							// Only an empty slot is filled, so a bitmap already cached under this
							// key is not replaced.
							if (imageLoader.getMemoryCache().get(memoryCacheKey) == null) {
								Bitmap localBitmap = BitmapFactory
										.decodeResource(
												context.getResources(),
												R.drawable.img_man_head_bg);
								imageLoader.getMemoryCache().put(
										memoryCacheKey, localBitmap);
							}
						}

						@Override
						public void onLoadingComplete(String path, View view,
								Bitmap bmp) {
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
		}
		holder.nameView.setText(ImChatStore.getChatName(chatWith, type));
		// sendtime is cut at its first dot and then loses its last three characters. For example,
		// "yyyy-MM-dd HH:mm:ss.S" becomes "yyyy-MM-dd HH:mm:ss" and then "yyyy-MM-dd HH:mm" before
		// relative formatting. A null sendtime, or one shorter than three characters before the
		// dot, throws here.
		time = time.split("\\.")[0];
		holder.timeView.setText(DateUtils.formatRelativeDate(time.substring(0,
				time.length() - 3)));
		// Group and room previews start with the sender's name and a colon; one-to-one previews
		// have no prefix.
		String sender = "";
		if (!"0".equals(type))
			sender = ImChatStore.getUserName(message.sender_userid) + ":";
		// msgtype "1" covers voice and file messages, told apart by their content. msgtype "0"
		// covers images and text, and text is set through the emoji renderer.
		if ("1".equals(message.msgtype)) {
			if (ChatUtils.isVoiceMessage(msg))
				holder.lastMsgView.setText(sender + "[语音]");
			else
				holder.lastMsgView.setText(sender + "[文件]");
		} else if ("0".equals(message.msgtype)) {
			boolean isImage = false;
			if (ChatUtils.isImageMessage(msg)) {
				isImage = true;
				holder.lastMsgView.setText(sender + "[图片]");
			}
			if (!isImage) {
				EmojiTextRenderer renderer = new EmojiTextRenderer(context);
				renderer.applyEmojis(holder.lastMsgView, sender + msg);
			}
		}

		if (showUnread) {
			int unReadNum = ImChatStore.getUnreadCount(chatWith, type);
			// Counts of 100 or more show as "99+": for example, 150 gives "99+" and 7 gives "7". A
			// count of zero or less hides the badge, and with showUnread false the badge is always
			// hidden.
			if (unReadNum > 0) {
				if (unReadNum < 100)
					holder.tipView.setText("" + unReadNum);
				else
					holder.tipView.setText("99+");
				holder.tipView.setVisibility(View.VISIBLE);
			} else {
				holder.tipView.setVisibility(View.GONE);
			}
		} else {
			holder.tipView.setVisibility(View.GONE);
		}

		return convertView;
	}
}
