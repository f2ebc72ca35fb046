/*
 * Binds a list of chat message models to eight row layouts, chosen by message kind and by whether
 * the sender is the current user, and wires each row's taps, long presses and status icons.
 * getView asks ChatUtils for the row type, then inflates a row or reuses a recycled one with its
 * ViewHolder. It fills the avatar, timestamp, text, image, voice or file fields from the model and
 * from ImChatStore lookups. Taps go through ItemClickListener, and long presses open a
 * copy/delete/forward popup. Both report back through the optional Handler, with what=1 after a
 * delete and what=2 for a status-icon tap. Voice playback state (playing, mediaPlayer) is shared
 * by all rows, so only one clip plays at a time, and stopVoice ends it from outside.
 */
package com.a.b.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.app.ServiceHelper;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.frame.file.FileOpener;
import com.quaralia.mobileim.action.ChatUtils;
import com.quaralia.mobileim.action.MsgTags;
import com.quaralia.mobileim.actys.IMChattingActivity;
import com.quaralia.mobileim.model.IMChatMsgModel;
import com.quaralia.mobileoa.action.AvatarAction;
import com.quaralia.mobileoa.action.MOANetDiskAction;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.actys.MOAContactsDetailActivity;
import com.quaralia.mobileoa.utils.FrmGalleryPreviewActivity;
import com.im.storage.EmojiTextRenderer;
import com.im.storage.ImChatStore;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {

	/**
	 * Caches the child views found once per inflated row. Each row type looks up only its own
	 * subset, so fields a type does not look up stay null; topText and bottomText, for example,
	 * are set only for picture rows.
	 */
	public static class ViewHolder {
		RoundedImageView avatar;// 头像
		TextView topText;
		TextView contentText; // 聊天内容
		TextView bottomText; // 聊天内容
		ImageView mainImage; // 聊天内容图片
		ProgressBar progressBar; // 发送进度
		ImageView statusIcon; // 发送状态
		TextView userName; // 用户名称
		TextView fileName;
		TextView fileSize;
		TextView fileState;
		LinearLayout fileContainer;
		ImageView unreadIcon;
	}

	/**
	 * Opens the popup for its message and returns true, so the long press is consumed and no click
	 * follows it.
	 */
	private class LongClickListener implements View.OnLongClickListener {
		IMChatMsgModel message;

		LongClickListener(IMChatMsgModel message) {
			this.message = message;
		}

		@Override
		public boolean onLongClick(View v) {
			showPopupMenu(v, message);
			return true;
		}
	}

	/**
	 * Works in two modes. Built with a position, it handles a tap on the row's main view. Built
	 * with a view (the status icon), it only forwards the message to the handler when that same
	 * view is tapped.
	 */
	public class ItemClickListener implements View.OnClickListener {
		int position;
		IMChatMsgModel message;
		View view;

		public ItemClickListener(IMChatMsgModel message, int position) {
			this.message = message;
			this.position = position;
		}

		public ItemClickListener(IMChatMsgModel message, View iv) {
			this.message = message;
			this.view = iv;
		}

		@Override
		public void onClick(View v) {
			// The status-icon mode matches by identity. With the position constructor, view stays
			// null, so this branch is skipped and position is the list index used for image
			// previews.
			if (view != null && view == v) {
				sendMessageToHandler(message);
				return;
			}
			// Reads the file state from the store at click time rather than from
			// message.filestate, which was captured when the row was bound.
			String fileState = ImChatStore
					.getFileStateById(message.rowid);

			// 文件正在下载中
			if ("4".equals(fileState)) {
				ToastUtil.showShort(context, "正在下载文件");
				return;
			}

			// 图片或者附件
			if (ChatUtils.isFileMessage(message.content)
					&& ("1".equals(fileState) || "2".equals(fileState))) {
				// A file message in state "1" or "2" is handed to ChatUtils.dispatchMessage only
				// inside the chat screen. Class names are compared exactly, so a subclass does not
				// match, and any other activity falls through to the local-path handling below.
				if (context.getClass().getName()
						.equals(IMChattingActivity.class.getName())) {
					ChatUtils.dispatchMessage(message, context);
					return;
				}
			}

			String fileLocalPath = ChatUtils
					.getLocalFilePath(message.content);
			File file = new File(fileLocalPath);

			// 语音消息
			if (ChatUtils.isVoiceMessage(message.content)) {
				if (file.exists()) {
					playVoice(fileLocalPath, v, message.sender_userid);
				} else {
					ToastUtil.showShort(context, "文件未找到");
				}
			} else if (ChatUtils.isFileMessage(message.content)) {
				// 文件消息
				FileOpener.open(context, file);
			} else {
				// Image messages open the gallery at the index prepareImageList returns for this
				// position. A negative index, or any other kind of message, ends at the not-found
				// toast.
				if (ChatUtils.isImageMessage(message.content)) {
					// 显示为图片
					int index = ChatUtils.prepareImageList(messages, position);
					if (index >= 0) {
						Intent intent = new Intent(context,
								FrmGalleryPreviewActivity.class);
						intent.putExtra("clearCachAfterClose", true);
						intent.putExtra("showOperationBtn", false);
						intent.putExtra("ID", index);
						context.startActivity(intent);
						return;
					}
				}
				ToastUtil.showShort(context, "文件未找到");
			}
		}
	}

	/**
	 * Set only after start succeeds and cleared on completion or by stopVoice; playVoice refuses a
	 * new clip while it is true.
	 */
	private boolean playing = false;
	private Context context;
	private LayoutInflater inflater;
	private List<IMChatMsgModel> messages;
	/**
	 * Current player, or null when idle; a new one is created per clip and released in the
	 * completion callback or in stopVoice.
	 */
	private MediaPlayer mediaPlayer;

	private PopupWindow popupWindow;
	private MOANetDiskAction imageHelper;
	/**
	 * Receives what=1 after a delete and what=2 on status-icon taps. It is null with the
	 * three-argument constructor, and then neither long presses nor status-icon clicks are wired.
	 */
	private Handler handler;
	private String currentUserId;
	/**
	 * Sets the highest y at which the popup may appear: its bottom edge plus the status bar
	 * height. Only the five-argument constructor sets it, and the three-argument form never
	 * reaches the popup because long presses need handler.
	 */
	private View anchorView;
	private ImageLoader imageLoader;
	/**
	 * Display size in pixels, read once at construction. It scales the popup offset and serves as
	 * the target size when keying a failed avatar in the memory cache.
	 */
	private int screenWidth;
	private int screenHeight;

	/**
	 * The context must be a MOABaseActivity, because it is cast for the netdisk helper here and
	 * cast to Activity for the popup. This form leaves handler and anchorView null.
	 */
	public ChatMessageAdapter(Context context, List<IMChatMsgModel> messages,
			String currentUserId) {
		this.context = context;
		this.messages = messages;
		this.currentUserId = currentUserId;
		inflater = LayoutInflater.from(context);
		imageHelper = new MOANetDiskAction((MOABaseActivity) context);
		this.imageLoader = ImageLoader.getInstance();
		DisplayMetrics metrics = this.context.getResources()
				.getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}

	/**
	 * Same setup as above, plus the handler that receives delete and status-tap messages and the
	 * anchor that bounds the popup position.
	 */
	public ChatMessageAdapter(Context context, List<IMChatMsgModel> messages,
			String currentUserId, Handler handler, View anchorView) {
		this.context = context;
		this.messages = messages;
		this.currentUserId = currentUserId;
		this.handler = handler;
		this.anchorView = anchorView;

		inflater = LayoutInflater.from(context);
		imageHelper = new MOANetDiskAction((MOABaseActivity) context);
		this.imageLoader = ImageLoader.getInstance();
		DisplayMetrics metrics = this.context.getResources()
				.getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}

	/**
	 * Maps the view type from ChatUtils.getMessageViewType to a row layout: 0–3 are the received
	 * text, picture, file and voice rows, and 4–7 the sent ones in the same order. Any other value
	 * yields null, so the type range must stay in step with getViewTypeCount.
	 */
	private View createItemView(int type) {
		View result = null;
		switch (type) {
		case 0:
			result = inflater.inflate(R.layout.im_row_received_message, null);
			break;
		case 1:
			result = inflater.inflate(R.layout.im_row_received_picture, null);
			break;
		case 2:
			result = inflater.inflate(R.layout.im_row_received_file, null);
			break;
		case 3:
			result = inflater.inflate(R.layout.im_row_received_voice, null);
			break;
		case 4:
			result = inflater.inflate(R.layout.im_row_sent_message, null);
			break;
		case 5:
			result = inflater.inflate(R.layout.im_row_sent_picture, null);
			break;
		case 6:
			result = inflater.inflate(R.layout.im_row_sent_file, null);
			break;
		case 7:
			result = inflater.inflate(R.layout.im_row_sent_voice, null);
			break;
		}
		return result;
	}

	/**
	 * Calls handleMessage directly, so the handler code runs synchronously on the caller's thread
	 * instead of being queued. The pooled message carries what=2 and the model.
	 */
	private void sendMessageToHandler(IMChatMsgModel message) {
		Message msg = handler.obtainMessage();
		msg.what = 2;
		msg.obj = message;
		handler.handleMessage(msg);
	}

	//播放录音文件
	private void playVoice(String path, final View view, final String sender) {
		// A tap while a clip plays is ignored; the tapped view is also made unclickable below
		// until the clip completes.
		if (playing) {
			return;
		}
		// Uses a fresh player per clip, and prepare is synchronous. An IOException from
		// setDataSource or prepare lands in the catch with playing still false and no animation
		// started.
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			mediaPlayer.start();

			playing = true;
			view.setClickable(false);
			view.setLongClickable(false);
			// Outgoing and incoming messages use separate icon resources, chosen by comparing the
			// sender to currentUserId. The drawable must be an AnimationDrawable for the cast
			// below.
			if (currentUserId.equals(sender)) {
				((ImageView) view).setImageResource(R.drawable.im_voice_to_icon);
			} else {
				((ImageView) view).setImageResource(R.drawable.im_voice_from_icon);
			}
			final AnimationDrawable animation = (AnimationDrawable) ((ImageView) view)
					.getDrawable();
			animation.start();

			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer player) {
							// Releases the player, re-enables clicks, stops the animation and
							// restores the still icon for the message's direction; playing is
							// cleared last so a new clip can start.
							mediaPlayer.release();
							mediaPlayer = null;
							view.setClickable(true);
							view.setLongClickable(true);
							animation.stop();
							int res;
							if (currentUserId.equals(sender)) {
								res = R.drawable.img_im_chatto_voice_playing;
							} else {
								res = R.drawable.img_im_chatfrom_voice_playing;
							}
							((ImageView) view).setImageResource(res);
							playing = false;
						}
					});

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new popup from im_chatting_pop on every long press. It places the popup just above
	 * the pressed view, but never higher than the bottom of anchorView plus the status bar.
	 */
	private void showPopupMenu(View v, final IMChatMsgModel message) {
		View parent = ((Activity) context).getLayoutInflater().inflate(
				R.layout.im_chatting_pop, null, false);

		popupWindow = new PopupWindow(parent, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		// 复制
		Button copyBtn = (Button) parent.findViewById(R.id.pop_copy);
		// 删除
		Button deleteBtn = (Button) parent.findViewById(R.id.pop_delete);
		// 转发
		Button forwardBtn = (Button) parent.findViewById(R.id.pop_forward);

		// 文件格式不支持复制
		if ("1".equals(message.msgtype) || ChatUtils.isImageMessage(message.content)) {
			// File messages (msgtype "1") and image messages hide the copy button, and delete
			// switches to another background resource.
			copyBtn.setVisibility(View.GONE);
			deleteBtn.setBackgroundResource(R.drawable.im_btn_chatbtn_pop1);
		}

		// 复制
		copyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only msgtype "0" copies its content; any other type puts an empty string on the
				// clipboard. msgtype must be non-null here.
				if (message.msgtype.equals("0")) {
					ChatUtils.copyToClipboard(message.content, context);
				} else {
					ChatUtils.copyToClipboard("", context);
				}
				popupWindow.dismiss();
			}
		});

		// 删除
		deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tries the row id first, and the message id only if that did not delete exactly
				// one row. On success the handler receives what=1 with the model, synchronously.
				if (ImChatStore.deleteMessageById(message.rowid) == 1
						|| ImChatStore.deleteMessageById(message.msgid) == 1) {
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = message;
					handler.handleMessage(msg);
				} else {
					ToastUtil.showShort(context, "删除失败");
				}
				popupWindow.dismiss();
			}
		});

		// 转发
		forwardBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 检查文件是否存在
				String content = ChatUtils.getLocalFilePath(message.content);
				// Forwarding is allowed only when the local path derived from the content exists
				// on disk.
				File file = new File(content);
				if (file.exists()) {
					ChatUtils.forwardMessage(context, message, handler);
				} else {
					ToastUtil.showShort(context, "文件未找到");
				}
				popupWindow.dismiss();
			}
		});

		// 获取控件坐标-转换为屏幕坐标
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// 点击上方时，使菜单更加靠近上方
		int yOffset = location[1] - (int) (screenHeight / 800.0 * 62.0);
		// The floor is the anchor's bottom plus the status bar height. With an anchor bottom of
		// 120 and a status bar of 50, a computed offset of 100 becomes 170.
		int up = anchorView.getBottom() + ChatUtils
				.getStatusBarHeight((Activity) context);
		// 当菜单高度超出标题栏时，重新设置菜单位置
		yOffset = yOffset < up ? up : yOffset;

		// With NO_GRAVITY, x and y are absolute screen pixels.
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], yOffset);

	}

	public void refresh() {
		this.notifyDataSetChanged();
	}

	/**
	 * Patches an already bound row in place without a full notifyDataSetChanged. For file messages
	 * it rewrites the state text and shows the progress bar only in state "4". For others it acts
	 * on the picture view if present: "1" dispatches via ChatUtils, "3" loads the local file, "2"
	 * shows the default image, and any other state leaves the view as it is.
	 */
	public void updateFileState(View convertView, IMChatMsgModel message) {
		if ("1".equals(message.msgtype)) {
			TextView tvFileState = (TextView) convertView
					.findViewById(R.id.tv_file_state);
			// The null checks skip views that a row's layout lacks.
			if (tvFileState != null) {
				String state = ChatUtils.getDownloadStateText(currentUserId,
						message.sender_userid, message.filestate);
				tvFileState.setText(state);
			}
			// 文件发送中
			ProgressBar pb = (ProgressBar) convertView
					.findViewById(R.id.pb_sending);
			if (pb != null) {
				pb.setVisibility("4".equals(message.filestate) ? View.VISIBLE
						: View.INVISIBLE);
			}
		} else {
			ImageView iv = (ImageView) convertView
					.findViewById(R.id.iv_sendPicture);
			if (iv != null) {
				if ("1".equals(message.filestate)) {
					ChatUtils.dispatchMessage(message, context);
				} else if ("3".equals(message.filestate)) {
					String filePath = ChatUtils
							.getLocalFilePath(message.content);
					imageLoader.displayImage("file://" + filePath, iv,
							ServiceHelper
							.createDisplayOptions(R.drawable.img_im_default));

				} else if ("2".equals(message.filestate)) {
					iv.setImageResource(R.drawable.img_im_default);
				}

			}
		}
	}

	/**
	 * Unlike updateFileState, this has no null check, so the row must contain tv_file_state.
	 */
	public void setFileStateText(View convertView, String msg) {
		TextView tvFileState = (TextView) convertView
				.findViewById(R.id.tv_file_state);
		tvFileState.setText(msg);
	}

	/**
	 * Does nothing unless a clip is playing. It clears playing first, so playVoice can start
	 * another clip afterwards.
	 */
	public void stopVoice() {
		if (playing && mediaPlayer != null) {
			playing = false;
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Hides the send progress, trying pb_sending first and then progressBar, the id picture rows
	 * use. It shows the status icon for issend "0" or "2", the same values getView treats as
	 * showing the state.
	 */
	public void updateSendStatus(View convertView, String issend) {
		ProgressBar pb = (ProgressBar) convertView
				.findViewById(R.id.pb_sending);
		if (pb == null) {
			pb = (ProgressBar) convertView.findViewById(R.id.progressBar);
		}
		if (pb != null) {
			pb.setVisibility(View.INVISIBLE);
		}
		if ("0".equals(issend) || "2".equals(issend)) {
			ImageView iv = (ImageView) convertView
					.findViewById(R.id.msg_status);
			if (iv != null) {
				iv.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public IMChatMsgModel getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// The type depends on the message and on whether its sender is currentUserId. It must fall
		// in 0–7 to match getViewTypeCount and createItemView.
		return ChatUtils.getMessageViewType(getItem(position), currentUserId);
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of cases in createItemView, so that ListView keeps a recycle pool
		// for each type.
		return 8;
	}

	/**
	 * ListView recycles within a type's pool, so a reused holder always matches this row's layout,
	 * but it still shows the previous message until each field is rebound below.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		IMChatMsgModel msg = getItem(position);
		final String chatType = msg.chattype;
		int type = getItemViewType(position);

		// A new row looks up only the views its type's layout has; every type shares the avatar,
		// user name and status icon.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = createItemView(type);
			viewHolder.statusIcon = (ImageView) convertView
					.findViewById(R.id.msg_status);
			viewHolder.avatar = (RoundedImageView) convertView
					.findViewById(R.id.iv_userhead);
			viewHolder.avatar.setImageResource(R.drawable.img_man_head_bg);
			viewHolder.userName = (TextView) convertView
					.findViewById(R.id.tv_userid);
			if (type == 1 || type == 5) {
				viewHolder.mainImage = (ImageView) convertView
						.findViewById(R.id.iv_sendPicture);
				viewHolder.contentText = (TextView) convertView
						.findViewById(R.id.percentage);
				viewHolder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.progressBar);
				viewHolder.topText = (TextView) convertView
						.findViewById(R.id.tv_recv_toptext);
				viewHolder.bottomText = (TextView) convertView
						.findViewById(R.id.tv_recv_bottomtext);
			} else if (type == 0 || type == 4) {
				viewHolder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.pb_sending);
				viewHolder.contentText = (TextView) convertView
						.findViewById(R.id.tv_chatcontent);
			} else if (type == 3 || type == 7) {
				viewHolder.mainImage = (ImageView) convertView
						.findViewById(R.id.iv_voice);
				viewHolder.contentText = (TextView) convertView
						.findViewById(R.id.tv_length);
				viewHolder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.pb_sending);
				viewHolder.unreadIcon = (ImageView) convertView
						.findViewById(R.id.iv_unread_voice);
			} else if (type == 2 || type == 6) {
				viewHolder.mainImage = (ImageView) convertView
						.findViewById(R.id.iv_file_ico);
				viewHolder.fileName = (TextView) convertView
						.findViewById(R.id.tv_file_name);
				viewHolder.fileSize = (TextView) convertView
						.findViewById(R.id.tv_file_size);
				viewHolder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.pb_sending);
				viewHolder.fileState = (TextView) convertView
						.findViewById(R.id.tv_file_state);
				viewHolder.fileContainer = (LinearLayout) convertView
						.findViewById(R.id.ll_file_container);
				viewHolder.contentText = (TextView) convertView
						.findViewById(R.id.percentage);

			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

        // Reset on every bind, so a recycled row shows the default head rather than the previous
        // sender's avatar while the new one loads.
        viewHolder.avatar.setImageResource(R.drawable.img_man_head_bg);

		// Click事件
		View mainView = null;
		// The click target is looked up again rather than taken from the holder: the picture for
		// picture rows, the text for text rows, the voice icon for voice rows and the container
		// for file rows.
		if (type == 1 || type == 5) {
			mainView = convertView.findViewById(R.id.iv_sendPicture);
		} else if (type == 0 || type == 4) {
			mainView = convertView.findViewById(R.id.tv_chatcontent);
		} else if (type == 3 || type == 7) {
			mainView = convertView.findViewById(R.id.iv_voice);
		} else if (type == 2 || type == 6) {
			mainView = convertView.findViewById(R.id.ll_file_container);
		}

		// Resolves the sender's guid once per bind; it feeds both the contact-detail click and the
		// avatar URL.
		final String guid = ImChatStore
				.getUserGuidBySequenceId(msg.sender_userid);

		viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, MOAContactsDetailActivity.class);
                i.putExtra("userguid", guid);
                i.putExtra("from", context.getClass().getName());
                i.putExtra("type", chatType);
                context.startActivity(i);
            }
        });

		final IMChatMsgModel message = msg;

		if (mainView != null) {
			// A new listener is attached on every bind, replacing the one left from the row's
			// previous message.
			mainView.setOnClickListener(new ItemClickListener(message, position));

			if (handler != null) {
				mainView.setOnLongClickListener(new LongClickListener(message));
			}
		}

		// Progress shows while issend is empty or the file is in state "4"; the status icon shows
		// for issend "0" or "2".
		boolean showProgress = ("".equals(message.issend) || "4"
				.equals(message.filestate));
		boolean showState = ("0".equals(message.issend) || "2"
				.equals(message.issend));
		// 发送进度
		ProgressBar progress = viewHolder.progressBar;
		if (progress != null) {
			if (showProgress) {
				progress.setVisibility(View.VISIBLE);
			} else {
				progress.setVisibility(View.INVISIBLE);
			}
		}
		// 发送状态（ 失败，未发送）
		ImageView statusIcon = viewHolder.statusIcon;
		if (statusIcon != null) {
			if (showState) {
				statusIcon.setVisibility(View.VISIBLE);
				if (handler != null) {
					// A tap on the status icon sends what=2 with this message to the handler.
					statusIcon.setOnClickListener(new ItemClickListener(message,
							statusIcon));
				}
			} else {
				statusIcon.setVisibility(View.INVISIBLE);
			}
		}

		if (viewHolder.userName != null) {
			// Chat type "0" hides the name; any other type shows the sender's name from the store.
			if (!"0".equals(chatType)) {
				viewHolder.userName.setText(ImChatStore
						.getUserName(message.sender_userid));
			} else {
				viewHolder.userName.setVisibility(View.GONE);
			}
		}

		String imageUri = AvatarAction.getHeadUrl(guid);
		// Loads the avatar by URL with the default head as placeholder; only the failure callback
		// does any work.
		imageLoader.displayImage(imageUri, viewHolder.avatar,
				ServiceHelper.createDisplayOptions(R.drawable.img_man_head_bg),
				new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

					}

					// Stores the default head bitmap in the memory cache under the key the loader
					// derives from this URL and view size, with the screen size as the largest
					// target. Later displays of the same URL then hit the cache. The put is
					// skipped when an entry already exists.
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// 加载失败时把默认头像放入内存缓存
						String memoryCacheKey = MemoryCacheUtils.generateKey(imageUri,
								ImageSizeUtils.defineTargetSizeForView(new ImageViewAware(
										(ImageView) view),
										new ImageSize(
												screenWidth,
												screenHeight)));
						if (imageLoader.getMemoryCache().get(memoryCacheKey) == null) {
							Bitmap bitmap = BitmapFactory.decodeResource(
									context.getResources(),
									R.drawable.img_man_head_bg);
							imageLoader.getMemoryCache().put(memoryCacheKey, bitmap);
						}

					}

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}
				});

		// 分组时间
		String time = message.sendtime;
		int pos = position - 1;
		// Passes the previous message's time to ChatUtils.showTimestamp, which decides whether to
		// show a time header. Position 0 has no predecessor and passes "".
		String lastTime = pos > -1 ? messages.get(pos).sendtime : "";
		ChatUtils.showTimestamp(position, convertView, time, lastTime);

		if ("1".equals(message.msgtype)) {
			if (!ChatUtils.isVoiceMessage(message.content)) {
				// 文件
				String content = ChatUtils.getMessageContent(message.content);
				// Keeps the part after the last '/', or the whole string when there is none, since
				// lastIndexOf gives -1 and substring then starts at 0.
				String fileName = content.substring(content.lastIndexOf("/") + 1);
				viewHolder.fileName.setText(fileName);
				viewHolder.mainImage.setImageBitmap(imageHelper.getFileIcon(fileName));
				String fileSize = FileOpener.formatSize(message.filesize);
				viewHolder.fileSize.setText(fileSize);
				String fileState = ChatUtils.getDownloadStateText(currentUserId,
						message.sender_userid, message.filestate);
				viewHolder.fileState.setText(fileState);
			} else {
				// 语音长度；
				viewHolder.contentText.setText(message.duration + "\"");
				// A voice message in file state "1" is dispatched during binding, so every bind of
				// that row calls dispatchMessage again until its state changes.
				if ("1".equals(message.filestate)) {
					ChatUtils.dispatchMessage(message, context);
				}
			}
		} else if ("0".equals(message.msgtype)) {
			EmojiTextRenderer etr = new EmojiTextRenderer(context);
			if (!ChatUtils.isImageMessage(message.content)) {
				etr.applyEmojis(viewHolder.contentText, message.content);
				// For text rows, contentText is the same tv_chatcontent used as the click target
				// above, so this removes that tap listener; the long-press listener stays.
				viewHolder.contentText.setOnClickListener(null);
			} else {
				// 当消息包含图片时，获取图片文字部分
				String topText = message.content.substring(0,
						message.content.indexOf(MsgTags.imageStart));
				// Text before the image start tag goes above the image and text after the end tag
				// goes below it, so "hi[start tag]…[end tag]bye" gives "hi" and "bye". Both tags
				// must be present in the content.
				String bottomText = message.content.substring(message.content
						.indexOf(MsgTags.imageEnd) + MsgTags.imageEnd.length());

				// 图文混排
				if (!TextUtils.isEmpty(topText)) {
					viewHolder.topText.setVisibility(View.VISIBLE);
					etr.applyEmojis(viewHolder.topText, topText);
				} else {
					viewHolder.topText.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(bottomText)) {
					viewHolder.bottomText.setVisibility(View.VISIBLE);
					etr.applyEmojis(viewHolder.bottomText, bottomText);
				} else {
					viewHolder.bottomText.setVisibility(View.GONE);
				}

				// 禁用硬件加速
				viewHolder.mainImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

				// Picture states: "2" shows the default image, "1" shows a second placeholder and
				// dispatches via ChatUtils, and "0", empty or "4" show only that placeholder. Any
				// other state, such as "3", loads the local file through the image loader.
				if ("2".equals(message.filestate)) {
					viewHolder.mainImage.setImageResource(R.drawable.img_im_default);
				} else if ("1".equals(message.filestate)) {
					viewHolder.mainImage.setImageResource(R.drawable.img_im_default2);
					ChatUtils.dispatchMessage(message, this.context);
				} else if ("0".equals(message.filestate)
						|| "".equals(message.filestate)
						|| "4".equals(message.filestate)) {
					viewHolder.mainImage.setImageResource(R.drawable.img_im_default2);
				} else {
					// 加载图片
					String fileLocalPath = ChatUtils
							.getLocalFilePath(message.content);
					imageLoader
							.displayImage("file://" + fileLocalPath,
									viewHolder.mainImage,
									ServiceHelper
									.createDisplayOptions(R.drawable.img_im_default));
				}
			}
		}

		return convertView;
	}

}
