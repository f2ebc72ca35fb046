/* Stand-in for a speech recognition SDK (a cloud service, not to be had here): lets the app's code run. */
package com.iflytek.cloud.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The recogniser's dialog. With no speech service here, the words are typed into the dialog; they
 * come back as one final result in the service's JSON form.
 */
public class RecognizerDialog {
    private final Context context;
    private final Map<String, String> parameters = new HashMap<String, String>();
    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, InitListener initListener) {
        this.context = context;
        if (initListener != null) {
            initListener.onInit(ErrorCode.SUCCESS);
        }
    }

    /**
     * Values are only stored here and never read, so settings such as SpeechConstant.ASR_PTT
     * change nothing in this stub; in the real SDK, parameters set this way shape the recognition.
     */
    public void setParameter(String key, String value) {
        parameters.put(key, value);
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        final EditText words = new EditText(context);
        new AlertDialog.Builder(context).setTitle("请说话").setView(words)
                .setPositiveButton("说完了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener == null) {
                            return;
                        }
                        // No audio is recorded in this stub. The typed text comes back whole, as
                        // one result with isLast true, where the real dialog listens to speech.
                        String text = words.getText().toString();
                        if (text.isEmpty()) {
                            listener.onError(new SpeechError("您好像没有说话哦"));
                            return;
                        }
                        try {
                            JSONObject word = new JSONObject().put("w", text);
                            JSONObject ws = new JSONObject().put("cw", new JSONArray().put(word));
                            JSONObject result = new JSONObject().put("sn", 1).put("ls", true).put("ws", new JSONArray().put(ws));
                            listener.onResult(new RecognizerResult(result.toString()), true);
                        } catch (org.json.JSONException e) {
                            listener.onError(new SpeechError(e.getMessage()));
                        }
                    }
                }).setNegativeButton("取消", null).show();
    }
}
