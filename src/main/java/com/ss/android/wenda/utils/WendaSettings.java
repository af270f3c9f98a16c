/*
 * Holds the Q&A settings as one JSON string stored under the "wenda_settings" preference key, plus
 * its parsed JSONObject. load fills both from SharedPreferences and save writes the string back.
 * Each getter reads the parsed object and falls back to a built-in default when it is absent or
 * lacks the key; the line-count getters also clamp to a range.
 */
package com.ss.android.wenda.utils;

import android.content.SharedPreferences;
import android.os.Build;

import com.bytedance.common.utility.StringUtils2;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.article.pagenewark.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WendaSettings {
    private String settingsString;  //整个json字符串
    /**
     * The parsed form read by all getters. Setting the string alone does not reparse it, and
     * setting this alone does not change what save writes.
     */
    private JSONObject settingsJson;

    /**
     * The holder class creates the singleton on the first getInstance call; class initialisation
     * makes that creation happen once.
     */
    private static class SingletonHolder {
        static WendaSettings instance = new WendaSettings();
    }

    public void setSettingsJson(JSONObject settingsJson) {
        this.settingsJson = settingsJson;
    }

    public void setSettingsString(String settingsString) {
        this.settingsString = settingsString;
    }

    public static WendaSettings getInstance() {
        return SingletonHolder.instance;
    }

    private WendaSettings(){
    }

    public void load(SharedPreferences preferences) {
        settingsString = preferences.getString("wenda_settings", "");
        // An empty stored string or unparsable JSON leaves settingsJson as it was, so earlier
        // values stay in effect.
        if (!StringUtils2.isEmpty(settingsString)) {//解析wenda_settings字段内容
            try {
                settingsJson = new JSONObject(settingsString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void save(SharedPreferences.Editor editor) {
        editor.putString("wenda_settings", settingsString);
    }

    /**
     * 回答详情页，回答举报网址
     * @return 下发的回答详情页回答举报链接
     */
    public String getWendaDetailReport(){
        if (settingsJson == null) {
            return "";
        }
        return settingsJson.optString("wenda_detail_report", "");
    }

    public String getPostAnswerPlaceholder() {
        // The bundled string resource is the default when the JSON lacks post_answer_placeholder.
        String placeholder = BaseApplication.getInstance().getString(R.string.post_answer_placeholder);
        if (settingsJson != null) {
            placeholder = settingsJson.optString("post_answer_placeholder", placeholder);
        }
        return placeholder;
    }

    public int getAnswerDetailCommentLines() {
        if (settingsJson != null) {
            return settingsJson.optInt("answer_detail_comment_lines", 8);
        }
        return 8;
    }

    /**
     * list 中直接得到的回答
     * 最少3行 最多15行
     */
    public int getListAnswerTextMaxCount() {
        int count;
        if (settingsJson == null) {
            count = 6;
        } else {
            // Example: a configured 20 becomes 15, 1 becomes 3, and a missing key gives 6. The
            // defaults are not clamped because they are already in range.
            count = settingsJson.optInt("list_answer_text_max_count", 6);
            if (count > 15) {
                count = 15;
            } else if (count < 3) {
                count = 3;
            }
        }
        return count;
    }

    /**
     * list中有图回答的展示行数
     * 最小2行 最多15行
     */
    public int getListAnswerHasImgTextMaxCount() {
        int count;
        if (settingsJson == null) {
            count = 4;
        } else {
            // Example: 0 becomes 2 and 30 becomes 15; a missing key gives 4.
            count = settingsJson.optInt("list_answer_has_img_text_max_count", 4);
            if (count > 15) {
                count = 15;
            } else if (count < 2) {
                count = 2;
            }
        }
        return count;
    }

    /**
     * list中"加载更多" 点击后的新列表中的回答
     * 最少2行 最多15行
     */
    public int getMoreListAnswerTextMaxCount() {
        int count;
        if (settingsJson == null) {
            count = 3;
        } else {
            // Example: 1 becomes 2 and 16 becomes 15; a missing key gives 3.
            count = settingsJson.optInt("more_list_answer_text_max_count", 3);
            if (count > 15) {
                count = 15;
            } else if (count < 2) {
                count = 2;
            }
        }
        return count;
    }

    /**
     * list中"加载更多" 点击后的新列表中的有图回答
     * 最小2行 最多15行
     */
    public int getMoreListAnswerHasImgTextMaxCount() {
        int count;
        if (settingsJson == null) {
            count = 4;
        } else {
            // Same clamping as the image case above: 0 becomes 2 and 20 becomes 15; a missing key
            // gives 4.
            count = settingsJson.optInt("more_list_answer_has_img_text_max_count", 4);
            if (count > 15) {
                count = 15;
            } else if (count < 2) {
                count = 2;
            }
        }
        return count;
    }

    /**
     * 1: RichEditor
     * @return 编辑器类型
     */
    public int getAnswerEditorUse() {
        if (settingsJson != null) {
            return settingsJson.optInt("answer_editor_use", 1);
        }
        return 1;
    }

    public boolean isRichEditorDisabled() {
        // The rich editor is off below KitKat or whenever the configured editor type is not 1;
        // e.g. answer_editor_use 2 disables it on every version.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) || (getAnswerEditorUse() != 1);
    }


    /**
     * Defaults to 1 when no settings or no key are present.
     */
    public int getMinAnswerLength() {
        if (settingsJson != null) {
            return settingsJson.optInt("min_answer_length", 1);
        }
        return 1;
    }

    public String getMinAnswerLengthText() {
        if (settingsJson == null) {
            return "";
        }
        return settingsJson.optString("min_answer_length_text", "");
    }

    public String getSettingsString(){
        return settingsString;
    }


    /**
     * 发回答允许的域名列表.
     */
    public String getAnswerHostList() {
        if (settingsJson == null) {
            return "";
        }

        return settingsJson.optString("answer_host_list", "");
    }

    /**
     * Both question word limits fall back to 200 maximum and 4 minimum; the configured values are
     * not checked against each other.
     */
    public int getAskMaxWords() {
        if (settingsJson == null) {
            return 200;
        }

        return settingsJson.optInt("ask_max_words", 200);
    }

    public int getAskMinWords() {
        if (settingsJson == null) {
            return 4;
        }

        return settingsJson.optInt("ask_min_words", 4);
    }

    public String getPostQuestionPlaceholder(){
        String placeholder = BaseApplication.getInstance().getString(R.string.post_question_title_text);
        if (settingsJson != null) {
            placeholder = settingsJson.optString("post_question_place_holder", placeholder);
        }
        return placeholder;
    }

    /**
     * The built-in URL is used both when no settings are loaded and when the key is missing.
     */
    public String getAskTipUrl() {
        if (settingsJson == null) {
            return "http://news.example/article/i6502200319177392649";
        }

        return settingsJson.optString("ask_tip_url", "http://news.example/article/i6502200319177392649");
    }
}
