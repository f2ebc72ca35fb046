/*
 * Shows a search screen listing the current user's saved keywords plus a trailing clear-history
 * row, and hands the chosen keyword back to a caller-supplied listener. commonSearch stores that
 * listener in the static targetHost and then starts the activity. A keyword reaches doSearch from
 * the keyboard's search action, the button or a history row; doSearch saves it through
 * ConfigManager, finishes the screen and passes it to targetHost. Voice input opens an iFlytek
 * RecognizerDialog whose result pieces are joined in mIatResults and written into the edit box,
 * and each text change updates the button label.
 */
package com.quaralia.frame.actys.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.app.speech.SpeechResultParser;
import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.utils.resource.ResourceUtils;
import com.quaralia.frame.app.startup.StartupHelper;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EpointCommonSearchActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener,
		TextWatcher {
	ListView lv;
	EditText etKeyWord;
	Button btSearch;
	ListAdapter adapter;
	List<String> keyWordsList;

	/**
	 * Holds dictation pieces keyed by their sn field; LinkedHashMap keeps arrival order so joining
	 * the values rebuilds the sentence, and a repeated sn replaces its earlier piece instead of
	 * adding another.
	 */
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

	public static final String PLACEHOLDER = "placeholder";
	ImageView ivVoice;
	RecognizerDialog mIatDialog;

	/**
	 * Sets the static targetHost before startActivity so the listener is in place before the new
	 * screen can call it; a second call replaces any earlier listener.
	 */
	public static void commonSearch(Activity act, String placeholder, EpointCommonSearchListener targetHost) {
		Intent it = new Intent(act, EpointCommonSearchActivity.class);
		it.putExtra(PLACEHOLDER, placeholder);
		EpointCommonSearchActivity.targetHost = targetHost;
		act.startActivity(it);
	}

	InitListener initListener = new InitListener() {

		@Override
		public void onInit(int code) {
			// Only a failed init is reported, and the toast includes the code so the failure can
			// be looked up.
			if (code != ErrorCode.SUCCESS) {
				ToastUtil.showShort(EpointCommonSearchActivity.this, "语言初始化失败，错误码："
						+ code);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frm_common_search_layout);
		findViewById(R.id.searchItem).setBackgroundResource(
				ResourceUtils.getDrawableId(StartupHelper.getInstance().theme));
		ivVoice = (ImageView) findViewById(R.id.ivVoice);
		ivVoice.setOnClickListener(this);
		lv = (ListView) findViewById(R.id.lv);
		lv.setOnItemClickListener(this);
		etKeyWord = (EditText) findViewById(R.id.etKeyWord);
		etKeyWord.setOnEditorActionListener(this);
		etKeyWord.addTextChangedListener(this);
		String placeholder = getIntent().getStringExtra(PLACEHOLDER);
		if (placeholder == null) {
			etKeyWord.setHint("请输入关键字");
		} else {
			etKeyWord.setHint(placeholder);
		}
		btSearch = (Button) findViewById(R.id.btSearch);
		btSearch.setOnClickListener(this);
		initKeyWords();
		adapter = new ListAdapter();
		lv.setAdapter(adapter);
		mIatDialog = new RecognizerDialog(EpointCommonSearchActivity.this,
				initListener);
		mIatDialog.setParameter(SpeechConstant.ASR_PTT, "0");

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Treats both the keyboard's search action and a hardware Enter as submit; it returns true
		// even when the box is empty, so the key is consumed without searching.
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			if (etKeyWord.getText().length() > 0) {
				doSearch(etKeyWord.getText().toString());
			}
			return true;
		}
		return false;
	}

	public void doSearch(String keyword) {
		// Saves the keyword to the user's history first; finish() only schedules teardown, so
		// onDestroy has not yet cleared targetHost when searchResult is called below.
		ConfigManager.addKeyWord(keyword,
				MOABaseInfo.getUserGuid());
		finish();
		if (targetHost != null) {
			targetHost.searchResult(keyword.toString());
		}
	}

	public void initKeyWords() {
		keyWordsList = ConfigManager.getKeyWords(MOABaseInfo
				.getUserGuid());
	}

	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One row more than the history holds, for the clear-history entry, so an empty
			// history still shows a single row.
			return keyWordsList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = LayoutInflater
					.from(EpointCommonSearchActivity.this);
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.frm_common_search_list_layout, null);
				vh.tvWord = ((TextView) convertView.findViewById(R.id.tvWord));
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Positions below the list size are keywords; the one extra position is the
			// clear-history row counted by getCount.
			if (position < keyWordsList.size()) {
				vh.tvWord.setGravity(Gravity.CENTER_VERTICAL);
				vh.tvWord.setText(keyWordsList.get(position));
			} else {
				vh.tvWord
						.setTextColor(getResources().getColor(R.color.text_grey));
				vh.tvWord.setGravity(Gravity.CENTER);
				vh.tvWord.setText("清除历史记录");
			}
			return convertView;
		}

		class ViewHolder {
			public TextView tvWord;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The same position test as getView, so a tap on the last row clears the history instead
		// of searching.
		if (position < keyWordsList.size()) {
			doSearch(keyWordsList.get(position));
		} else {
			ConfigManager.clearKeyWords(MOABaseInfo
					.getUserGuid());
			// Re-reads the list from ConfigManager after clearing, then notifyDataSetChanged
			// redraws; if the store now returns an empty list only the clear row remains.
			keyWordsList = ConfigManager
					.getKeyWords(MOABaseInfo.getUserGuid());
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == btSearch.getId()) {
			// An empty box turns the button into a cancel: the screen closes and the listener gets
			// searchCancel instead of a keyword.
			if (etKeyWord.getText().length() == 0) {
				finish();
				if (targetHost != null) {
					targetHost.searchCancel();
				}
			} else {
				doSearch(etKeyWord.getText().toString());
			}
		} else if (v.getId() == ivVoice.getId()) {
			// A new dictation starts from no pieces, so none of the last one's are joined in.
			mIatResults.clear();
			// The listener is attached each time before show so results of this dictation reach
			// printResult.
			mIatDialog.setListener(recognizerDialogListener);
			mIatDialog.show();
		}
	}

	RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			printResult(results);
		}

		@Override
		public void onError(SpeechError error) {

		}
	};

	private void printResult(RecognizerResult results) {
		// Each callback carries one piece: its text is parsed, stored under its sn, then every
		// stored piece is joined in order and replaces the edit text, so pieces with sn 1 and 2
		// give text1 followed by text2. If the JSON cannot be read, sn stays null and the piece
		// goes under the single null key LinkedHashMap allows.
		String text = SpeechResultParser.parse(results.getResultString());
		String sn = null;
		// 读取json结果中的sn字段
		try {
			JSONObject resultJson = new JSONObject(results.getResultString());
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mIatResults.put(sn, text);

		StringBuffer resultBuffer = new StringBuffer();
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));
		}
		// Setting the text fires afterTextChanged, so the button label follows the dictated text.
		etKeyWord.setText(resultBuffer);

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Any text makes the button a search button; an empty box shows the other label, matching
		// the cancel branch in onClick.
		if (etKeyWord.getText().length() > 0) {
			btSearch.setText("搜索");
		} else {
			btSearch.setText("取消");
		}
	}

	public interface EpointCommonSearchListener {
		public void searchResult(String keyword);

		public void searchCancel();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static listener so the caller is not kept reachable once this screen is gone.
		targetHost = null;
	}

	public static EpointCommonSearchListener targetHost;
}
