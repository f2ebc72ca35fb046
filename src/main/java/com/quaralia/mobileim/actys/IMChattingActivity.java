/*
 * Runs a chat screen for one conversation. It loads stored messages in pages and sends text,
 * photos, files and recorded voice clips. It also keeps the list in step with broadcasts about new
 * messages, send state and transfer progress. Outgoing messages pass through updateUI, which
 * saves, appends and scrolls, before IMMessageSender or ChatUtils.uploadChatFile delivers them.
 * One Handler takes UI work keyed by msg.what: resends, voice-level ticks and panel switches.
 * Voice capture runs as long press, then touch events, then stopRecord, all sharing mRecorder,
 * isStartRecord and startRecordTime.
 */
package com.quaralia.mobileim.actys;

import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.b.adapter.ChatMessageAdapter;
import com.im.storage.DateUtils;
import com.im.storage.ImChatStore;
import com.app.im.task.MessageLoadTask;
import com.quaralia.frame.R;
import com.quaralia.frame.app.startup.StartupHelper;
import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.base.file.FileUtils;
import com.quaralia.frame.utils.resource.ResourceUtils;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.base.util.AppUtils;
import com.quaralia.frame.base.util.PhotoSelector;
import com.quaralia.frame.core.controls.IconClickListener;
import com.quaralia.frame.core.controls.ListPopup;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.frame.service.FrmMqttService;
import com.quaralia.mobileim.action.ChatUtils;
import com.quaralia.mobileim.action.IMMessageSender;
import com.quaralia.mobileim.action.MsgTags;
import com.quaralia.mobileim.action.UIDataListener;
import com.quaralia.mobileim.action.UIDataReceiver;
import com.quaralia.mobileim.commonview.IMEmoteInputView;
import com.quaralia.mobileim.commonview.IMEmoticonsEditText;
import com.quaralia.mobileim.model.IMChatMsgModel;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.actys.MOADownloadAttachManagerActivity;
import com.briralin.FileChooseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.photopicker.cache.ImagePickerCache;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class IMChattingActivity extends MOABaseActivity implements View.OnTouchListener, UIDataListener,
		View.OnLongClickListener, View.OnClickListener, BaseCallTask.Callback2
{

	/**
	 * 下拉刷新
	 */
	private SwipeRefreshLayout mSwipeLayout;
	/**
	 * Delivers the broadcasts registered in initEvent to this activity as its UIDataListener, and
	 * so to receiveMessageAction; it is unregistered in onDestroy.
	 */
	private UIDataReceiver dataReceiver = new UIDataReceiver(this);

	private IMEmoticonsEditText etContent;

	/**
	 * The tags on btnSetVoiceMode, btnMore and ivEmoji hold Integer state. For the voice button, 1
	 * means the press-to-speak bar is showing. For the other two, 1 means their bottom panel is
	 * open.
	 */
	private Button btnSetVoiceMode;
	private Button btnSend;
	private Button btnMore;
	private ListView mListView;
	private ImageView btnImage;
	private ImageView btnTakephoto;
	private ImageView btnFile;

	private ImageView btnAttachs;
	private PhotoSelector photoSelector;
	private ChatMessageAdapter mAdapter;
	/**
	 * Messages in display order, oldest first: paging inserts older pages at index 0, while sent
	 * and received messages are appended. The adapter reads this same list, so every change is
	 * followed by mAdapter.refresh().
	 */
	private List<IMChatMsgModel> mDataArrays;
	private View tvSpeak;
	private MediaRecorder mRecorder = null;
	/**
	 * Start of the current recording in milliseconds; 0 means nothing is being timed, which both
	 * handler case 4 and stopRecord check.
	 */
	private long startRecordTime;
	/**
	 * Becomes true only on a long press of tvSpeak; until then onTouch lets touches on tvSpeak
	 * pass through unconsumed.
	 */
	private boolean isStartRecord = false;
	private String voiceFileName;
	private RelativeLayout recording_container;
	private TextView recording_warn;
	private ImageView ivMic;
	private ImageView ivEmoji;
	private LinearLayout llMore;
	/**
	 * Length of the last recording in whole seconds, set by stopRecord; sendFile reads it to tell
	 * a voice clip from a plain file and then resets it to 0.
	 */
	private int duration = 0;
	private String folderPath;
	private IMMessageSender sendMsg;
	/**
	 * Milliseconds between voice-level ticks for the first 50 seconds of a recording; the closing
	 * countdown ticks every 1000 ms instead.
	 */
	private int updateRecordDelay = 100;
	private String fromName;

	/**
	 * Used both as the page size for history loads and as the limit for refreshChatList's first
	 * fetch when the list is empty.
	 */
	private int pageSize = 20;

	/**
	 * Chat kind from the intent. "0" chats get an online-status title and a two-row menu. Other
	 * values get a member-list row, labelled differently for "1".
	 */
	private String type = "";
	private String fromSequenceId;
	private String mySequenceId;

	private ListPopup popupWindow;

	// 第一次点击位置
	private float pointY;
	private LinearLayout llMoreBtns;
	private LinearLayout llEmoji;

	/**
	 * Task id that refresh() matches to recognise the login-status result.
	 */
	private int GetUserLoginStatus_TaskId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// initViews must run before initEvent and initData, because both dereference the views it
		// looks up.
		super.onCreate(savedInstanceState);
		setLayout(R.layout.im_chatting_activity);
		initViews();
		initEvent();
		initData(getIntent());
	}

	private void initData(Intent intent)
	{
		folderPath = ChatUtils.getImageCachePath();
		photoSelector = new PhotoSelector();
		photoSelector.setFolderPath(folderPath);
		sendMsg = new IMMessageSender(this);
		type = intent.getStringExtra("type");
		fromSequenceId = intent.getStringExtra("fromSequenceId");
		fromName = intent.getStringExtra("fromName");
		mySequenceId = ConfigManager.getConfigValue("MOAConfigKeys_SequenceId");
		// A chat whose partner id equals the signed-in user's own sequence id closes the screen.
		if (fromSequenceId.equals(mySequenceId))
		{
			this.finish();
		}
		// For type "0" the open-chat marker is the bare partner id, and the partner's login status
		// is fetched; it returns through refresh() into refreshTitle. Other types append the type,
		// so partner "42" with type "1" gives "42_1".
		if ("0".equals(type))
		{
			ConfigManager.setConfigValue("IMConfigKeys_IsChatTo", fromSequenceId);
			ChatUtils.runAsyncTask(GetUserLoginStatus_TaskId, fromSequenceId, this);
		}
		else
		{
			ConfigManager.setConfigValue("IMConfigKeys_IsChatTo", fromSequenceId + "_" + type);
		}
		// An empty status gives type "0" chats the grey offline suffix until the fetched status
		// arrives.
		refreshTitle("");

		mDataArrays = new ArrayList<IMChatMsgModel>();
		// The adapter gets the shared handler, where row removals (what 1) and resends (what 2)
		// are processed.
		mAdapter = new ChatMessageAdapter(this, mDataArrays, mySequenceId, handler, getNbBar().root);
		mListView.setAdapter(mAdapter);
		showLoading();
		// With no anchor message and isRefresh true, the callback appends the newest page and
		// scrolls to the bottom.
		getLocalChatData(true, null);
	}

	private void initEvent()
	{

		btnSend.setOnClickListener(this);
		btnSetVoiceMode.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		ivEmoji.setOnClickListener(this);
		btnTakephoto.setOnClickListener(this);
		btnImage.setOnClickListener(this);
		btnFile.setOnClickListener(this);
		btnAttachs.setOnClickListener(this);
		tvSpeak.setOnLongClickListener(this);
		tvSpeak.setOnTouchListener(this);
		// Touches on the list or the input field collapse the bottom panels in onTouch, and the
		// list also hides the keyboard.
		mListView.setOnTouchListener(this);
		etContent.setOnTouchListener(this);
		etContent.requestFocus();
		etContent.addTextChangedListener(new TextWatcher()
		{
			// Cursor position to restore after each edit, computed before the change. Inserting 3
			// characters at offset 5 gives 5 + 3 = 8, so the cursor lands right after the inserted
			// text.
			int index = 0;

			@Override
			public void afterTextChanged(Editable s)
			{
				etContent.setSelection(index);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				index = start + after;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// A non-empty input shows the send button in place of the voice-mode button, and
				// clearing the text swaps them back.
				if (!TextUtils.isEmpty(s))
				{
					btnSend.setVisibility(View.VISIBLE);
					btnSetVoiceMode.setVisibility(View.GONE);
				}
				else
				{
					btnSend.setVisibility(View.GONE);
					btnSetVoiceMode.setVisibility(View.VISIBLE);
				}
			}
		});

		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{

			@Override
			public void onRefresh()
			{
				// Pull-to-refresh asks for the page older than the first loaded message, or for
				// the newest page when nothing is loaded yet.
				getLocalChatData(false, mDataArrays.isEmpty() ? null : mDataArrays.get(0));
			}
		});

		// The two true flags make the image loader pause while the list is scrolled and while it
		// is flung.
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		ChatUtils.registerUiReceiver(dataReceiver, getContext());
	}

	private void initViews()
	{
		getNbBar().nbRight.setImageResource(R.drawable.frm_nav_bulb);
		getNbBar().nbRight.setVisibility(View.VISIBLE);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

		mListView = (ListView) findViewById(R.id.lv);

		tvSpeak = findViewById(R.id.btn_press_to_speak);
		btnTakephoto = (ImageView) findViewById(R.id.btn_takephoto);
		btnImage = (ImageView) findViewById(R.id.btn_image);
		btnFile = (ImageView) findViewById(R.id.btn_file);
		btnAttachs = (ImageView) findViewById(R.id.btn_attach);

		recording_container = (RelativeLayout) findViewById(R.id.recording_container);
		ivMic = (ImageView) findViewById(R.id.mic_image);
		recording_warn = (TextView) findViewById(R.id.recording_warn);

		btnSend = (Button) findViewById(R.id.btn_send);
		etContent = (IMEmoticonsEditText) findViewById(R.id.imet_sendmessage);
		etContent.setRelativeLayout((LinearLayout) findViewById(R.id.rl_bottom));

		IMEmoteInputView faceView = (IMEmoteInputView) findViewById(R.id.vPager);
		faceView.setEditText(etContent);

		btnSetVoiceMode = (Button) findViewById(R.id.btn_set_mode_voice);
		// All three toggles start at tag 0: text input shown, both panels closed.
		btnSetVoiceMode.setTag(0);
		btnMore = (Button) findViewById(R.id.btn_more);
		btnMore.setTag(0);
		ivEmoji = (ImageView) findViewById(R.id.iv_emoticons);
		ivEmoji.setTag(0);

		llMore = (LinearLayout) findViewById(R.id.more);
		llEmoji = (LinearLayout) findViewById(R.id.ll_face_container);
		llMoreBtns = (LinearLayout) findViewById(R.id.ll_btn_container);

	}

	@Override
	public void onClick(View v)
	{

		if (v == btnSend)
		{
			sendText();
		}
		else if (v == btnSetVoiceMode)
		{
			// Switching to voice hides the keyboard, input and panels, and resets both panel
			// toggles so their icons match the closed state.
			if (((Integer) v.getTag()) == 0)
			{
				v.setBackgroundResource(R.drawable.im_chatting_setmode_keyboard_btn);
				v.setTag(1);
				ChatUtils.hideKeyboard(getContext(), etContent);
				tvSpeak.setVisibility(View.VISIBLE);
				etContent.setVisibility(View.GONE);
				llMore.setVisibility(View.GONE);

				ivEmoji.setTag(0);
				ivEmoji.setBackgroundResource(R.drawable.im_emoj_select_btn);

				btnMore.setTag(0);
				btnMore.setBackgroundResource(R.drawable.im_type_select_btn);
			}
			else
			{
				v.setTag(0);
				v.setBackgroundResource(R.drawable.im_chatting_setmode_voice_btn);
				tvSpeak.setVisibility(View.GONE);
				etContent.setVisibility(View.VISIBLE);
			}
		}
		else if (v == ivEmoji)
		{
			if ((Integer) v.getTag() == 1)
			{
				v.setTag(0);
				v.setBackgroundResource(R.drawable.im_emoj_select_btn);
				llMore.setVisibility(View.GONE);
			}
			else
			{
				v.setTag(1);
				v.setBackgroundResource(R.drawable.im_chatting_setmode_keyboard_btn);
				ChatUtils.hideKeyboard(getContext(), etContent);
				// The emoji panel opens 100 ms later through handler case 5, after the keyboard
				// hide has been requested. btnMore does the same below through case 6.
				handler.sendEmptyMessageDelayed(5, 100);
			}
		}
		else if (v == btnMore)
		{
			if ((Integer) v.getTag() == 1)
			{
				v.setTag(0);
				v.setBackgroundResource(R.drawable.im_type_select_btn);
				llMore.setVisibility(View.GONE);
			}
			else
			{
				v.setTag(1);
				v.setBackgroundResource(R.drawable.im_chatting_setmode_keyboard_btn);
				ChatUtils.hideKeyboard(getContext(), etContent);
				handler.sendEmptyMessageDelayed(6, 100);
			}
		}
		else if (v == btnTakephoto)
		{
			// Request codes 4098 (camera) and 4097 (gallery) are matched in onActivityResult.
			photoSelector.takePhoto(getActivity(), 4098);
		}
		else if (v == btnImage)
		{
			photoSelector.pickPhoto(getActivity(), 4097);
		}
		else if (v == btnFile)
		{
			FileChooseActivity.start(getActivity(), ChooseFile_RC, StartupHelper.getInstance().fileChooseRoot,
					StartupHelper.getInstance().fileChooseFilter);
		}

		else if (v == btnAttachs)
		{
			// The attachment manager shares ChooseFile_RC with the file chooser, so its result
			// must also carry a "path" extra.
			Intent intent = new Intent(this, MOADownloadAttachManagerActivity.class);
			intent.putExtra("from", IMChattingActivity.class.getName());
			startActivityForResult(intent, ChooseFile_RC);
		}

	}

	private final int ChooseFile_RC = 1003;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 4098)
		{
			// -1 is Activity.RESULT_OK; a cancelled or failed result is ignored.
			if (resultCode != -1)
			{
				return;
			}
			// The camera writes to the path photoSelector chose before launch, so that path is
			// sent directly. Gallery picks are checked for existence first.
			String path = photoSelector.getPhotoPath();
			sendPhoto(path);
		}
		else if (requestCode == 4097)
		{
			if (resultCode != -1)
			{
				return;
			}
			String path = photoSelector.getPickedPhotoPath(getActivity(), data);
			File photo = new File(path);
			if (photo.exists())
			{
				sendPhoto(path);
			}
			else
			{
				ToastUtil.showShort(getContext(), "您选择的图片不存在");
			}
		}
		else if (requestCode == ChooseFile_RC)
		{
			if (resultCode != -1)
			{
				return;
			}
			String path = data.getStringExtra("path");
			File file = new File(path);
			if (file.exists())
			{
				sendFile(file);
			}
			else
			{
				ToastUtil.showShort(getContext(), "您选择的文件不存在");
			}
		}
	}

	/**
	 * 发送语音或文件
	 * 
	 * @param file
	 */
	private void sendFile(File file)
	{
		String msgcontent = file.getAbsolutePath();
		// Voice clips and plain files both go out as msgtype "1". A duration of at least one
		// second wraps the path in record tags; otherwise it gets file tags. For example, a 3 s
		// recording gives duration "3", while a chosen file leaves duration at 0 and so "".
		IMChatMsgModel chatMsgModel = ChatUtils.createMessage(mySequenceId, fromSequenceId, type);
		chatMsgModel.msgtype = "1";
		chatMsgModel.duration = (this.duration < 1 ? "" : this.duration + "");
		this.duration = 0;
		chatMsgModel.filesize = file.length() + "";
		if (TextUtils.isEmpty(chatMsgModel.duration))
		{
			chatMsgModel.content = MsgTags.fileStart + msgcontent + MsgTags.fileEnd;
		}
		else
		{
			chatMsgModel.content = MsgTags.recordStart + msgcontent + MsgTags.recordEnd;
		}
		// Without an MQTT connection the message is stored with issend "0" and not uploaded.
		// Handler case 2 later re-uploads msgtype "1" messages when a resend is requested.
		if (!FrmMqttService.isConnected())
		{
			chatMsgModel.issend = "0";
		}
		else
		{
			ChatUtils.uploadChatFile(chatMsgModel, mySequenceId, getContext(), type);
		}
		updateUI(chatMsgModel);
	}

	/**
	 * 发送图片
	 * 
	 * @param imagePath
	 */
	private void sendPhoto(String imagePath)
	{
		IMChatMsgModel chatMsgModel = ChatUtils.createMessage(mySequenceId, fromSequenceId, type);
		chatMsgModel.msgtype = "0";
		// Images travel as msgtype "0" with the path inside image tags. The second argument to
		// sendMessage is 1 for images and 0 for text throughout this screen.
		chatMsgModel.content = MsgTags.imageStart + imagePath + MsgTags.imageEnd;
		updateUI(chatMsgModel);
		sendMsg.sendMessage(chatMsgModel, 1);
	}

	/**
	 * 添加文字
	 */
	private void sendText()
	{
		String contString = etContent.getText().toString().trim();
		// Quotes stay as typed: IMMessageSender escapes the content for the JSON.
		if (contString.length() > 0)
		{
			IMChatMsgModel chatMsgModel = ChatUtils.createMessage(mySequenceId, fromSequenceId, type);
			// The typed text is passed through replaceBbcodeTags once for each of the image, file
			// and record start tags, the same tags that mark media content elsewhere here.
			chatMsgModel.content = ChatUtils.replaceBbcodeTags(contString, MsgTags.imageStart);
			chatMsgModel.content = ChatUtils.replaceBbcodeTags(chatMsgModel.content, MsgTags.fileStart);
			chatMsgModel.content = ChatUtils.replaceBbcodeTags(chatMsgModel.content, MsgTags.recordStart);
			chatMsgModel.msgtype = "0";
			// Clearing the field also fires the TextWatcher, which brings back the voice-mode
			// button.
			etContent.setText("");
			updateUI(chatMsgModel);
			sendMsg.sendMessage(chatMsgModel, 0);
		}
		else
		{
			ToastUtil.showShort(this, "不能发送空白消息");
		}
	}

	private void updateUI(IMChatMsgModel chatMsgModel)
	{
		// Each message is saved to the store before it is shown, then the list jumps to its last
		// row.
		ImChatStore.saveMessage(chatMsgModel, mySequenceId);
		mDataArrays.add(chatMsgModel);
		mAdapter.refresh();
		mListView.setSelection(mListView.getCount() - 1);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (v == tvSpeak)
		{
			// Touches on tvSpeak are consumed only while a recording is running, so the initial
			// press can still become the long click that starts one.
			if (!isStartRecord)
			{
				return false;
			}

			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				pointY = event.getY();
			}

			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				stopRecord();
				return false;
			}
			else if (event.getAction() == MotionEvent.ACTION_MOVE)
			{
				// Moving the finger up more than 20 px cancels the recording. For example, down at
				// y=300 and moved to y=270 gives 30 > 20. Clearing isStartRecord first makes
				// stopRecord delete the file instead of sending it.
				if (pointY - event.getY() > 20)
				{
					mRecorder.stop();
					isStartRecord = false;
					stopRecord();
					return false;
				}
			}
			// Returning true keeps the rest of the gesture on tvSpeak while recording.
			return true;
		}
		else if (v == mListView)
		{
			ChatUtils.hideKeyboard(getContext(), etContent);
			llMore.setVisibility(View.GONE);
			btnMore.setTag(0);
			btnMore.setBackgroundResource(R.drawable.im_type_select_btn);

			ivEmoji.setTag(0);
			ivEmoji.setBackgroundResource(R.drawable.im_emoj_select_btn);
		}
		else if (v == etContent)
		{
			llMore.setVisibility(View.GONE);
			ivEmoji.setTag(0);
			ivEmoji.setBackgroundResource(R.drawable.im_emoj_select_btn);
			btnMore.setTag(0);
			btnMore.setBackgroundResource(R.drawable.im_type_select_btn);
		}
		return false;
	}

	@Override
	public boolean onLongClick(View v)
	{
		if (v == tvSpeak)
		{
			isStartRecord = true;
			startRecordTime = System.currentTimeMillis();
			tvSpeak.setBackgroundResource(R.drawable.im_chat_press_speak_btn);
			// The file name comes from a compact timestamp with an .amr extension. stopRecord
			// rebuilds folderPath + voiceFileName to send or delete the same file.
			voiceFileName = DateUtils.getCompactTimestamp() + ".amr"; // 生成以时间为名字的amr文件

			startRecord(folderPath + voiceFileName);
			// stopRecord removes this touch listener, so it is attached again for each new
			// recording.
			tvSpeak.setOnTouchListener(this);
		}
		return false;
	}

	/**
	 * 开始录音
	 * 
	 * @param fileName
	 */
	private void startRecord(String fileName)
	{
		// Any leftover recorder is reset and released before a new one is created.
		if (null != mRecorder)
		{
			mRecorder.reset();
			mRecorder.release();
		}
		mRecorder = new MediaRecorder();
		// 设置麦克风
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// MediaRecorder requires this order: audio source, then output format, then encoder and
		// file. prepare must succeed before start. This gives 8000 Hz mono AMR-NB.
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioSamplingRate(8000);
		mRecorder.setAudioChannels(1); // MONO单声道
		mRecorder.setOutputFile(fileName);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		try
		{
			mRecorder.prepare();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// Nothing was prepared to start: the recording ends as a cancelled one.
			isStartRecord = false;
			stopRecord();
			ToastUtil.showShort(getActivity(), "录音失败");
			return;
		}
		mRecorder.start();
		// Starts the chain of voice-level ticks that handler case 4 keeps re-arming.
		ChatUtils.sendVoiceLevel(mRecorder, handler, updateRecordDelay);
		recording_container.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs on the thread that created the activity, so posted messages may touch views and
	 * mDataArrays.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:
					// Removes a message row by object equality from the shared list.
					IMChatMsgModel removed = (IMChatMsgModel) msg.obj;
					mDataArrays.remove(removed);
					mAdapter.refresh();
					break;
				case 2:
					IMChatMsgModel message = (IMChatMsgModel) msg.obj;
					// The position is looked up before resending so the visible row can be reset
					// afterwards. The row view is found relative to the first visible position.
					int index = mDataArrays.indexOf(message);
					if (message.msgtype.equals("0"))
					{
						if (message.content.startsWith(MsgTags.imageStart) && message.content.endsWith(MsgTags.imageEnd))
						{
							// For image messages, issend "2" triggers a re-upload of the image
							// file, while "0" resends the message itself. Other issend values are
							// not resent here.
							if ("2".equals(message.issend))
							{
								ChatUtils.uploadChatFile(message, mySequenceId, getContext(), type);
							}
							else if ("0".equals(message.issend))
							{
								sendMsg.sendMessage(message, 1);
							}

						}
						else
						{
							sendMsg.sendMessage(message, 0);
						}
					}
					else if (message.msgtype.equals("1"))
					{
						ChatUtils.uploadChatFile(message, mySequenceId, getContext(), type);
					}

					// Clearing issend puts the row back into a neutral state until a sendState
					// broadcast reports the outcome.
					mDataArrays.get(index).issend = "";
					View view = mListView.getChildAt(index - mListView.getFirstVisiblePosition());
					mAdapter.updateSendStatus(view, "");
					mAdapter.refresh();
					break;

				case 4:
					// Ticks that arrive after stopRecord reset startRecordTime to 0 are dropped,
					// which ends the chain.
					if (startRecordTime != 0)
					{
						int seconds = (int) ((System.currentTimeMillis() - startRecordTime) / 1000);
						// From 50 s the mic image gives way to a countdown held in
						// recording_warn's tag. It shows "10" on the first tick and drops by one
						// each second, and stopRecord runs when it reaches 0, about 60 s into the
						// recording.
						if (seconds >= 50)
						{
							if (recording_warn.getTag() == null)
							{
								ivMic.setVisibility(View.INVISIBLE);
								recording_warn.setVisibility(View.VISIBLE);
								recording_warn.setTag(10);
								recording_warn.setText("10");
							}
							else
							{
								int second = (Integer) recording_warn.getTag();
								recording_warn.setText((--second) + "");
								recording_warn.setTag(second);
								if (second < 1)
								{
									stopRecord();
									return;
								}
							}
							ChatUtils.sendVoiceLevel(mRecorder, handler, 1000);
							return;
						}
						else
						{
							// Levels below 10 are zero-padded: level 5 selects drawable
							// "img_im_record_animate_05".
							int level = msg.arg1;
							String levelText = level < 10 ? "0" + level : level + "";
							ivMic.setImageResource(ResourceUtils.getDrawableId("img_im_record_animate_" + levelText));
							ChatUtils.sendVoiceLevel(mRecorder, handler, updateRecordDelay);
						}
					}
					break;
				case 5:
					showBottomLL(true);
					break;
				case 6:
					showBottomLL(false);
					break;
				// Cases 7, 8 and 9 send an outside-built text, image or file message. It is shown
				// here only when addressed to this chat's partner; otherwise it is just stored.
				case 7:
					IMChatMsgModel model = (IMChatMsgModel) msg.obj;
					if (model.receiver_userid.equals(fromSequenceId))
					{
						updateUI(model);
					}
					else
					{
						ImChatStore.saveMessage(model, mySequenceId);
					}
					sendMsg.sendMessage(model, 0);
					break;
				case 8:
					IMChatMsgModel sendPicMsg = (IMChatMsgModel) msg.obj;
					if (sendPicMsg.receiver_userid.equals(fromSequenceId))
					{
						updateUI(sendPicMsg);
					}
					else
					{
						ImChatStore.saveMessage(sendPicMsg, mySequenceId);
					}
					sendMsg.sendMessage(sendPicMsg, 1);
					break;
				case 9:
					IMChatMsgModel sendFileMsg = (IMChatMsgModel) msg.obj;
					if (sendFileMsg.receiver_userid.equals(fromSequenceId))
					{
						updateUI(sendFileMsg);
					}
					else
					{
						ImChatStore.saveMessage(sendFileMsg, mySequenceId);
					}
					ChatUtils.uploadChatFile(sendFileMsg, mySequenceId, getContext(), type);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Opens the bottom area with one of its two panels, closes the other toggle, and forces text
	 * mode, since a panel and the speak bar are never shown together.
	 */
	private void showBottomLL(boolean isEmoji)
	{
		if (isEmoji)
		{
			btnMore.setTag(0);
			btnMore.setBackgroundResource(R.drawable.im_type_select_btn);
			llMoreBtns.setVisibility(View.GONE);
			llEmoji.setVisibility(View.VISIBLE);
		}
		else
		{
			ivEmoji.setTag(0);
			ivEmoji.setBackgroundResource(R.drawable.im_emoj_select_btn);
			llMoreBtns.setVisibility(View.VISIBLE);
			llEmoji.setVisibility(View.GONE);
		}
		btnSetVoiceMode.setBackgroundResource(R.drawable.im_chatting_setmode_voice_btn);
		btnSetVoiceMode.setTag(0);
		tvSpeak.setVisibility(View.GONE);
		etContent.setVisibility(View.VISIBLE);
		llMore.setVisibility(View.VISIBLE);
	}

	/**
	 * 停止录音
	 */
	private void stopRecord()
	{
		// The recording UI and countdown tag are cleared first, so the next recording starts its
		// countdown at 10 again.
		recording_container.setVisibility(View.GONE);
		recording_warn.setVisibility(View.GONE);
		recording_warn.setTag(null);
		ivMic.setVisibility(View.VISIBLE);
		tvSpeak.setBackgroundResource(R.drawable.im_chat_normal_speak_btn);
		tvSpeak.setPressed(false);
		long time = System.currentTimeMillis();
		if (isStartRecord)
		{
			// Recordings of at least one second are stopped and sent, with the duration truncated
			// to whole seconds (3.7 s gives 3). Shorter ones, and cancelled ones, have their file
			// deleted.
			if (time - startRecordTime >= 1000 && startRecordTime != 0 && null != mRecorder)
			{
				mRecorder.stop();
				duration = (int) ((time - startRecordTime) / 1000);
				sendFile(new File(folderPath + voiceFileName));
			}
			else
			{
				ToastUtil.showShort(getActivity(), "录音时间过短");
				File temp = new File(folderPath + voiceFileName);
				FileUtils.deleteFile(temp);
			}
		}
		else
		{
			File temp = new File(folderPath + voiceFileName);
			FileUtils.deleteFile(temp);

		}
		// Resetting startRecordTime to 0 stops any pending level tick from continuing the chain.
		startRecordTime = 0;
		isStartRecord = false;
		if (null != mRecorder)
		{
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
		}
		// Without this listener tvSpeak ignores later moves until the next long press reattaches
		// it.
		tvSpeak.setOnTouchListener(null);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// initData builds a new list and adapter and starts a fresh load for the new conversation.
		// The menu's rows follow the chat's type, so the new conversation builds its own.
		popupWindow = null;
		initData(intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops any voice playback the adapter started, unregisters the broadcast receiver and
		// clears the image picker cache.
		mAdapter.stopVoice();
		ChatUtils.unregisterUiReceiver(dataReceiver, getContext());
		ImagePickerCache.clear();
	}

	@Override
	public void onNBRight()
	{
		super.onNBRight();
		ChatUtils.hideKeyboard(getContext(), etContent);
		// The menu is built on first use; onNewIntent sets it back to null.
		if (popupWindow == null)
		{
			String[] titles;
			int[] resIds;
			if ("0".equals(type))
			{
				titles = new String[] { "查看记录", "删除记录" };
				resIds = new int[] { R.drawable.img_im_recordsearch,
						R.drawable.img_im_clearsql };
			}
			else
			{
				titles = new String[] { "1".equals(type) ? "群成员" : "讨论组成员", "查看记录",
						"删除记录" };
				resIds = new int[] { R.drawable.img_im_person,
						R.drawable.img_im_recordsearch, R.drawable.img_im_clearsql };
			}
			popupWindow = new ListPopup(getActivity(), getNbBar().nbRight, titles,
					resIds, new IconClickListener()
					{

						@Override
						public void iconClick(int position)
						{
							// Row positions depend on type. For "0", row 0 shows records and row 1
							// deletes. For other types, row 0 lists members, row 1 shows records
							// and row 2 deletes.
							if (position == 2 || ("0".equals(type) && position == 1))
							{
								// Deletes the stored conversation and empties the on-screen list
								// to match.
								ImChatStore.deleteChat(fromSequenceId, type);
								mDataArrays.clear();
								mAdapter.refresh();
							}
							else if (position == 0 && !"0".equals(type))
							{
								Intent intent = new Intent(getContext(), IMGroupsMemberActivity.class);
								intent.putExtra("groupId", fromSequenceId);
								intent.putExtra("type", type);
								startActivity(intent);
							}
							else if ((position == 0 && "0".equals(type))
									|| (position == 1 && !"0".equals(type)))
							{
								Intent intent = new Intent(getContext(), IMChatRecordActivity.class);
								intent.putExtra("fromSequenceId", fromSequenceId);
								intent.putExtra("fromName", fromName);
								intent.putExtra("type", type);
								startActivity(intent);
							}
						}

					});
		}
		popupWindow.toggle();
	}

	private void getLocalChatData(final boolean isRefresh, IMChatMsgModel message)
	{
		// Loads a page of stored messages. The anchor message picks the page: null gives the
		// newest one, and a message gives the page before it.
		MessageLoadTask task = new MessageLoadTask();
		task.message = message;
		task.chatType = type;
		task.chatId = fromSequenceId;
		task.pageSize = pageSize;
		task.callback = new BaseTask.RefreshCallback()
		{

			@Override
			public void refresh(Object data)
			{
				hideLoading();
				mSwipeLayout.setRefreshing(false);
				if (isRefresh)
				{
					mDataArrays.addAll((List<IMChatMsgModel>) data);
					mAdapter.refresh();
					mListView.setSelection(mListView.getCount() - 1);
				}
				else
				{
					List<IMChatMsgModel> msgList = (List<IMChatMsgModel>) data;
					if (msgList.size() > 0)
					{
						// Transcript mode is turned off while older messages are prepended, so the
						// list does not jump to the bottom. The selection then keeps the old first
						// message in place: 20 loaded plus 20 older gives 40 rows, and selecting
						// 40 - 20 = 20 shows the previously first message.
						mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
						int oldCount = mDataArrays.size();
						mDataArrays.addAll(0, msgList);
						mAdapter.refresh();
						mListView.setSelection(mListView.getCount() - oldCount);
						mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
					}
				}
			}
		};
		task.start();
	}

	private void refreshTitle(String onlineType)
	{
		String title = fromName;
		// The status suffix applies only to type "0": "1" means computer, "2" means phone, "3"
		// means OA, and any other value means offline with a grey title.
		if ("0".equals(type))
		{
			getNbBar().nbTitle.setTextColor(getResources().getColor(R.color.white));
			if ("1".equals(onlineType))
			{
				title = title + "(电脑在线)";
			}
			else if ("2".equals(onlineType))
			{
				title = title + "(手机在线)";
			}
			else if ("3".equals(onlineType))
			{
				title = title + "(OA在线)";
			}
			else
			{
				getNbBar().nbTitle.setTextColor(getResources().getColor(R.color.title_grey));
				title = title + "(离线)";
			}
		}
		getNbBar().nbTitle.setText(title);
	}

	@Override
	public void receiveMessageAction(Context context, Intent intent)
	{
		// Each broadcast is handled by the first matching case, tried in this order: a 03 or 04
		// notice for this group closes the screen; then send-state updates; upload or download
		// progress; new messages in this chat; file-state changes by row id; finally an entity to
		// upload.
		String notifiType = intent.getStringExtra("NOTIFI_REFLAG");
		if (("03".equals(notifiType) || "04".equals(notifiType))
				&& fromSequenceId.equals(intent.getStringExtra("groupid"))
				&& type.equals(intent.getStringExtra("type")))
		// 收到当前群组或讨论组的03/04通知时关闭此界面
		{
			finish();
			return;
		}
		String state = intent.getStringExtra("sendState");
		if (state != null)
		// 消息状态改变
		{
			String msgid = intent.getStringExtra("msgId");
			// A child index of i - firstVisible is null when the row is off screen. Then only the
			// model's state is updated, and the row picks it up when redrawn.
			int firstVisible = mListView.getFirstVisiblePosition();
			for (int i = 0; i < mDataArrays.size(); i++)
			{
				if (mDataArrays.get(i).msgid.equals(msgid)) // 找到改变状态的消息
				{
					mDataArrays.get(i).issend = state;
					View view = mListView.getChildAt(i - firstVisible);
					if (view != null)
					{
						mAdapter.updateSendStatus(view, state);
					}
					break;
				}
			}
			return;
		}
		String percent = intent.getStringExtra("percent");
		if (percent != null)
		// 文件下载或上传进度
		{
			String msgid = intent.getStringExtra("msgId");
			int firstVisible = mListView.getFirstVisiblePosition();
			for (int i = 0; i < mDataArrays.size(); i++)
			{
				if (mDataArrays.get(i).msgid.equals(msgid)) // 找到对应的消息
				{
					View view = mListView.getChildAt(i - firstVisible);
					if (view != null)
					{
						mAdapter.setFileStateText(view, percent);
					}
					break;
				}
			}
			return;
		}
		String from = intent.getStringExtra("fromSequenceId");
		// Messages from the partner or from the user's own id only trigger a reload of what is
		// newer in the store.
		if (fromSequenceId.equals(from) || mySequenceId.equals(from))
		{
			refreshChatList();
			return;
		}
		if (intent.hasExtra("id")) // 文件上传下载状态
		{
			int rowid = intent.getIntExtra("id", 0);
			int firstVisible = mListView.getFirstVisiblePosition();
			for (int i = 0; i < mDataArrays.size(); i++)
			{
				// The scan runs from the newest message backwards, since file-state changes
				// usually concern recent rows.
				IMChatMsgModel chatMessage = mDataArrays.get(mDataArrays.size() - 1 - i);
				if (chatMessage.rowid == rowid)
				{
					chatMessage.filestate = ImChatStore.getFileStateById(rowid);
					View view = mListView.getChildAt((mDataArrays.size() - 1 - i)
							- firstVisible); // 得到要更新的item的view
					if (view != null)
					{
						mAdapter.updateFileState(view, chatMessage);
					}
					break;
				}
			}
		}
		else
		{
			IMChatMsgModel chatMessage = (IMChatMsgModel) intent.getSerializableExtra("entity");
			if (chatMessage != null)
			{
				ChatUtils.uploadChatFile(chatMessage, mySequenceId, context, type);
			}
		}
	}

	private void refreshChatList()
	{
		List<IMChatMsgModel> list = null;
		// An empty list gets the most recent page, marked read. Otherwise only messages after the
		// last shown sendtime are fetched, so nothing already shown is added twice.
		if (mDataArrays.isEmpty())
		{
			list = ImChatStore.getRecentMessagesMarkRead(fromSequenceId, type, pageSize);
		}
		else
		{
			String time = mDataArrays.get(mDataArrays.size() - 1).sendtime;
			list = ImChatStore.getMessagesAfterTime(fromSequenceId, type, time);

		}
		if (list != null && !list.isEmpty())
		{
			mDataArrays.addAll(list);
			mAdapter.refresh();
			if (mListView.getCount() > 0)
			{
				mListView.setSelection(mListView.getCount() - 1);
			}
			int row = mDataArrays.size() - 1;
			IMChatMsgModel msgModel = mDataArrays.get(row);
			// After appending, a report with state "2" is sent for the newest message only.
			sendMsg.sendReportMessage(msgModel, mySequenceId, "2");
		}
	}

	@Override
	public void refresh(int taskId, Object data)
	{
		// Other task ids and a null status leave the title unchanged.
		if (GetUserLoginStatus_TaskId == taskId)
		{
			if (data != null)
			{
				refreshTitle((String) data);
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The open-chat marker is restored on every resume, because onStop clears it. The
		// notification for this chat is cancelled at the same time.
		ConfigManager.setConfigValue("IMConfigKeys_IsChatTo",
				"0".equals(type) ? fromSequenceId : fromSequenceId + "_" + type);
		AppUtils.cancelChatNotification(fromSequenceId, type, getContext());
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		ConfigManager.setConfigValue("IMConfigKeys_IsChatTo", "");
	}
}
