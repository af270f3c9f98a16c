/*
 * Turns a page or API response into a playable video URL. It fetches the content through the
 * shared Retrofit client, takes capture group 1 of the first regex match, then unescapes and
 * validates it. extractUrl and extractHtmlUrl each take one host and one pattern, while
 * extractUrlByRules tries a rule set's patterns in order and runs each matching rule's numbered
 * operations from the static operations map. All three wrap non-LeechException failures in a
 * LeechException that records the host and the patterns tried, with empty content.
 * buildCommonParams computes a server-adjusted timestamp and passes it to buildSign to produce the
 * sign value.
 */
package com.ss.android.application.article.video;

import android.support.v4.util.ArrayMap;
import android.text.Html;

import com.google.gson.annotations.SerializedName;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.framework.retrofit.RetrofitApiClient;
import com.ss.android.utils.app.AppUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.FileMd5Util;
import com.ss.android.utils.kit.string.StringUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class VideoUrlParser {
    public static final String TAG = VideoUrlParser.class.getSimpleName();

    /**
     * url处理操作集合
     */
    public static ArrayMap<Integer, UrlOperation> operations;

    static {
        // Keys are the operation type numbers a VideoRule lists in mOperationList;
        // extractUrlByRules looks each one up here and applies them in list order, feeding each
        // result into the next.
        operations = new ArrayMap<>(3);
        operations.put(1, new HtmlDecodeOperation());
        operations.put(2, new UrlDecodeOperation());
        operations.put(3, new JsonKeyOperation());
    }

    /**
     * Each operation takes the current URL string and returns the transformed string, so
     * operations can be chained.
     */
    interface UrlOperation {
        String process(String url);
    }

    public static class HtmlDecodeOperation implements UrlOperation {
        @Override
        public String process(String url) {
            // Decodes HTML entities by parsing the string as HTML and keeping its plain text, e.g.
            // "&amp;" becomes "&".
            return Html.fromHtml(url).toString();
        }
    }

    public static class UrlDecodeOperation implements UrlOperation {

        @Override
        public String process(String url) {
            // Decodes twice so a value that was percent-encoded twice, such as "%253A", becomes
            // "%3A" and then ":".
            return URLDecoder.decode(URLDecoder.decode(url));
        }
    }

    public static class JsonKeyOperation implements UrlOperation {

        @Override
        public String process(String url) {
            if (!StringUtils.isEmpty(url)) {
                try {
                    // 借助JSON解析还原转义字符
                    String jsonString = "{\"key\":\"" + url + "\"}";
                    JSONObject jsonObject = new JSONObject(jsonString);

                    return jsonObject.optString("key");
                } catch (Exception e) {
                }
            }
            // Reached for empty input, or when the wrapped text is not valid JSON, since the parse
            // exception is discarded.
            return null;
        }
    }

    public VideoUrlParser() {
    }

    /**
     * 使用正则表达式抓取真实视频url
     *
     * @param host    api地址
     * @param pattern url过滤正则表达式
     */
    public static String extractUrl(String host, String pattern) throws Throwable {
        String url = null;
        List<String> patternList = new ArrayList<>();
        patternList.add(pattern);
        try {
            // The raw response body; an empty body is reported as "Content Empty" with that
            // content attached.
            String content = RetrofitApiClient.getInstance().parseQueryParams(host);
            if (StringUtils.isEmpty(content)) {
                throw new LeechException("Content Empty", host, patternList, content);
            }
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(content);
            // 只提取第一个符合正则的videoUrl
            if (!m.find()) {
                // match patter no videourl
                throw new LeechException("Pattern Mismatch", host, patternList, content);
            }
            // Group 1 of the pattern holds the URL; if it is empty, decoding and validation are
            // skipped and null is returned.
            String matched = m.group(1);
            if (!StringUtils.isEmpty(matched)) {
                // Same double decoding as UrlDecodeOperation.
                url = URLDecoder.decode(URLDecoder.decode(matched));
                if (!AppUtils.isValidUrl(url)) {
                    // 验证url格式
                    throw new LeechException("Parsed url invalid", host, patternList, content);
                }
            }

            return url;
        } catch (LeechException e) {
            if (Logger.isDebug()) {
                e.printStackTrace();
            }
            // A LeechException is rethrown unchanged so the content it carries is kept; any other
            // failure, such as a bad regex or a missing group, is wrapped below with empty
            // content.
            throw e;
        } catch (Throwable throwable) {
            if (Logger.isDebug()) {
                throwable.printStackTrace();
            }
            throw new LeechException(throwable.getMessage(), host, patternList, "");
        }
    }

    /**
     * 获取经过html编码的videoUrl
     *
     * @param host    api地址
     * @param pattern url过滤正则表达式
     */
    public static String extractHtmlUrl(String host, String pattern) throws Throwable {
        List<String> patternList = new ArrayList<>();
        patternList.add(pattern);
        String url = null;
        String htmlContent = null;
        try {
            htmlContent = RetrofitApiClient.getInstance().parseQueryParams(host);
            Logger.d(TAG, "HTML Content: " + htmlContent);
            if (StringUtils.isEmpty(htmlContent)) {
                // 内容为空
                throw new LeechException("Content Empty", host, patternList, htmlContent);
            }

            boolean oldversion = false;
            // Content containing "video_redirect" gets one extra percent-decoding pass, applied
            // after the JSON and HTML unescaping below.
            if (htmlContent.contains("video_redirect")) {
                oldversion = true;
            }

            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(htmlContent);
            if (!m.find()) {
                // 提取的video url未匹配
                throw new LeechException("Pattern Mismatch", host, patternList, htmlContent);
            }
            url = m.group(1);

            // 借助JSON解析还原转义字符
            String jsonString = "{\"key\":\"" + url + "\"}";
            JSONObject jsonObject = new JSONObject(jsonString);
            url = Html.fromHtml(jsonObject.optString("key")).toString();
            if (oldversion) {
                url = URLDecoder.decode(url);
            }
            if (!AppUtils.isValidUrl(url)) {
                // 验证url格式是否正确
                throw new LeechException("Parsed url invalid", host, patternList, htmlContent);
            }

            return url;
        } catch (LeechException e) {
            if (Logger.isDebug()) {
                e.printStackTrace();
            }
            throw e;
        } catch (Throwable throwable) {
            if (Logger.isDebug()) {
                throwable.printStackTrace();
            }
            throw new LeechException(throwable.getMessage(), host, patternList, "");
        }
    }

    /**
     * 使用ruleSet解析出视频下载地址
     */
    public static String extractUrlByRules(VideoRuleSet ruleSet) throws Throwable {
        // A null rule set fails at once, with no host or patterns recorded.
        if (ruleSet == null) {
            throw new LeechException("Common Rules Empty", null, null, null);
        }

        String html = null;
        String url = null;
        String host = ruleSet.mUrl;
        List<String> patternList = new ArrayList<>();
        try {
            // Unlike the other two extractors, this issues a GET with the rule set's own headers.
            html = RetrofitApiClient.getInstance().executeGet(host, ruleSet.mHeaderMap);
            Logger.d(TAG, "HTML Content: " + html);

            if (StringUtils.isEmpty(html)) {
                throw new LeechException("Content Empty", host, null, html);
            }
            Pattern p;
            Matcher m;
            String patternString;
            // 使用第一个匹配成功的rule
            for (VideoRule rule : ruleSet.mRules) {
                if (rule == null) {
                    continue;
                }

                patternString = rule.mPattern;
                p = Pattern.compile(patternString);
                m = p.matcher(html);
                // Every pattern tried, up to and including the matching one, is kept so a failure
                // reports them all.
                patternList.add(patternString);
                if (m.find()) {
                    url = m.group(1);
                    if (rule.mOperationList != null) {
                        UrlOperation operation;
                        for (Integer type : rule.mOperationList) {
                            operation = operations.get(type);
                            url = operation.process(url);
                        }
                    }
                    if (!AppUtils.isValidUrl(url)) {
                        throw new LeechException("Parsed url invalid", host, patternList, html);
                    }
                    break;
                }
            }
        } catch (LeechException e) {
            if (Logger.isDebug()) {
                e.printStackTrace();
            }
            throw e;
        } catch (Throwable throwable) {
            if (Logger.isDebug()) {
                throwable.printStackTrace();
            }
            throw new LeechException(throwable.getMessage(), host, patternList, "");
        }

        // Reached with no URL when no rule matched, the rule list was empty, or the processed
        // result was empty.
        if (StringUtils.isEmpty(url)) {
            throw new LeechException("Pattern Mismatch", host, patternList, html);
        }

        return url;
    }

    /**
     * Response shape carrying a status and a list of bitrate URLs, mapped from the JSON keys named
     * in the annotations.
     */
    public class UrlListResponse {
        @SerializedName("status")
        public String mStatus;

        @SerializedName("url_list")
        public List<VideoModel.BitrateUrl> mVideoUrls;
    }

    /**
     * Response shape carrying a status and a single video URL.
     */
    public class SingleUrlResponse {
        @SerializedName("status")
        public String mStatus;

        @SerializedName("url")
        public String mVideoUrl;
    }

    /**
     * The signature is the MD5 of the parameter names and values concatenated in a fixed order,
     * with empty ones left out, plus a constant suffix. For example, timestamp "1235", video id
     * "v1" and format "mp4" hash "timestamp1235video_idv1video_formatmp4" followed by the suffix.
     */
    public static String buildSign(String timestamp, String videoId, String format) {
        StringBuilder sb = new StringBuilder();
        sb.append("timestamp").append(timestamp);
        if (!StringUtils.isEmpty(videoId)) {
            sb.append("video_id").append(videoId);
        }

        if (!StringUtils.isEmpty(format)) {
            sb.append("video_format").append(format);
        }

        sb.append("YOUR_SIGN_SECRET");

        return FileMd5Util.md5(sb.toString());
    }

    public static Map<String, Object> buildCommonParams(String videoId, boolean needFormat) {
        Map<String, Object> params = new ArrayMap<>();
        long now = System.currentTimeMillis();
        // Adds the server time offset from AppCore so the timestamp follows server time; e.g. a
        // local 1234567 ms with an offset of 1000 gives 1235567 ms and timestamp "1235" seconds.
        long serverTime = AppCore.getInstance().getServerTimeDiff();
        now += serverTime;
        params.put("timestamp", String.valueOf(now / 1000));
        if (!StringUtils.isEmpty(videoId)) {
            params.put("video_id", videoId);
        }

        String format;
        if (needFormat) {
            format = "mp4";
            params.put("video_format", format);
        } else {
            format = null;
        }

        // Recomputed from the same now value, so it matches the timestamp parameter already in the
        // map. The format is signed only when needFormat is true, mirroring the video_format
        // entry.
        String timestamp = String.valueOf(now / 1000);
        String sign = buildSign(timestamp, videoId, format);
        params.put("sign", sign);
        return params;
    }
}
