/*
 * Holds one shared speech recognizer and one speech evaluator from the iFlytek SDK and configures
 * each on first use. getRecognizer must run before startListening, and getEvaluator before
 * startEvaluating, because both start methods use the fields directly. Recognition results arrive
 * in pieces, and appendResult gathers them into one text. release and cancelEvaluation destroy the
 * engines, so the next getter builds fresh ones. Two nested listener classes supply empty or
 * logging versions of the SDK callbacks.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import cn.soldalix.groups.logic.UserInfo;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.cloud.SpeechRecognizer;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class SpeechHelper {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile SpeechHelper instance;

    private SpeechHelper() {}

    public static SpeechHelper getInstance() {
        if (instance == null) {
            synchronized (SpeechHelper.class) {
                if (instance == null) {
                    instance = new SpeechHelper();
                }
            }
        }
        return instance;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 语音识别
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private SpeechRecognizer recognizer;

    /**
     * Recognized text keyed by each piece's "sn" value; LinkedHashMap keeps the order in which
     * pieces first arrived.
     */
    private Map<String, String> recognizedResults;

    /**
     * Only the first call's context, flag and listener take effect; later calls return the same
     * recognizer until release. reserved turns punctuation in results on or off.
     */
    public SpeechRecognizer getRecognizer(Context context, boolean reserved, InitListener initListener) {
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createRecognizer(context, initListener);

            recognizer.setParameter("params", null);
            // 设置听写引擎
            recognizer.setParameter("engine_type", "cloud");
            // 设置返回结果格式
            recognizer.setParameter("result_type", "json");
            // 设置语言
            recognizer.setParameter("language", "zh_cn");
            // 设置语言区域
            recognizer.setParameter("accent", "mandarin");
            recognizer.setParameter("vad_bos", "4000");
            // 设置语音后端点
            recognizer.setParameter("vad_eos", "1000");
            // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
            recognizer.setParameter("asr_ptt", reserved ? "1" : "0");
            recognizer.setParameter("audio_format", "wav");
            // Audio is saved under a per-user cache folder, and the evaluator writes to the same
            // path, so a later recording replaces an earlier one.
            recognizer.setParameter("asr_audio_path", Utility.getCacheSubDir(context,
                    UserInfo.getInstance().getUserId()) + "/voice_listener/input.wav");
            recognizedResults = new LinkedHashMap<>();
        }
        return recognizer;
    }

    public void stopListening() {
        if (recognizer != null) {
            recognizer.stopListening();
        }
    }

    public int startListening(RecognizerListener listener) {
        // Clears text from the previous session so that appendResult starts over.
        recognizedResults.clear();
        return recognizer.startListening(listener);
    }

    public String appendResult(RecognizerResult results) {
        String text = null;
        String sn = null;
        try {
            String str = results.getResultString();
            text = JsonUtils2.joinWords(str);
            JSONObject jsonObject = new JSONObject(str);
            sn = jsonObject.optString("sn");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A repeated sn replaces its text in place. Example: pieces sn "1" = "hello " and sn "2" =
        // "world" give "hello world"; another sn "2" = "there" then gives "hello there". If
        // parsing throws, the entry is stored under a null key.
        recognizedResults.put(sn, text);

        StringBuilder sb = new StringBuilder();
        for (String key : recognizedResults.keySet()) {
            sb.append(recognizedResults.get(key));
        }
        return sb.toString();
    }

    public void release() {
        if (recognizer != null) {
            recognizedResults.clear();
            recognizer.cancel();
            recognizer.destroy();
            // Nulling the field after destroy lets the next getRecognizer create and configure a
            // new recognizer.
            recognizer = null;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 语音评测
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private SpeechEvaluator evaluator;

    /**
     * Created once with no init listener; later calls return the same evaluator until
     * cancelEvaluation.
     */
    public SpeechEvaluator getEvaluator(Context context) {
        if (evaluator == null) {
            evaluator = SpeechEvaluator.createEvaluator(context, null);

            evaluator.setParameter("language", "zh_cn");
            evaluator.setParameter("category", "read_sentence");
            evaluator.setParameter("text_encoding", "utf-8");
            evaluator.setParameter("vad_bos", "5000");
            evaluator.setParameter("vad_eos", "1000");
            evaluator.setParameter("speech_timeout", "-1");
            evaluator.setParameter("result_level", "complete");
            evaluator.setParameter("audio_format","wav");
            evaluator.setParameter("ise_audio_path", Utility.getCacheSubDir(context, UserInfo.getInstance().getUserId()) + "/voice_listener/input.wav");
        }
        return evaluator;
    }

    public int startEvaluating(String text, EvaluatorListener listener) {
        return evaluator.startEvaluating(text, null, listener);
    }

    public void stopEvaluating() {
        if (evaluator != null) {
            evaluator.stopEvaluating();
        }
    }

    /**
     * Unlike stopEvaluating, this destroys the evaluator and nulls the field, so the next
     * getEvaluator rebuilds it.
     */
    public void cancelEvaluation() {
        if (evaluator != null) {
            evaluator.cancel();
            evaluator.destroy();
            evaluator = null;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Simple Listener
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static class EmptyEvaluatorListener implements EvaluatorListener {

        /**
         * No-op callbacks, so a subclass overrides only the ones it needs.
         */
        @Override
        public void onVolumeChanged(int volume, byte[] data) {

        }

        @Override
        public void onBeginOfSpeech() {

        }

        @Override
        public void onEndOfSpeech() {

        }

        @Override
        public void onResult(EvaluatorResult result, boolean isLast) {

        }

        @Override
        public void onError(SpeechError error) {

        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }
    }

    /**
     * Logs errors and events under the tag "MSCHelper" and ignores volume, speech boundaries and
     * results.
     */
    public static class LoggingRecognizerListener implements RecognizerListener {

        @Override
        public void onVolumeChanged(int volume, byte[] data) {

        }

        @Override
        public void onBeginOfSpeech() {

        }

        @Override
        public void onEndOfSpeech() {

        }

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean isLast) {

        }

        @Override
        public void onError(SpeechError speechError) {
            Log.d("MSCHelper", "onError: " + speechError.getErrorDescription());
            Log.d("MSCHelper", "onError: " + speechError.getErrorCode());
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            Log.d("MSCHelper", "onEvent: " + eventType  + "-----arg1=" + arg1 + "-----arg2="+ arg2);
        }
    }
}
