/*
 * Gathers promotion data when each instance is built, reading the classpath resource
 * /META-INF/mch.properties and parsing its text as JSON. Each known key is copied into a field
 * that has a default. The getters return those fields, except getPromoteId, which first asks
 * HumeSDK for a channel and falls back to the parsed promote_id.
 */
package com.weldatra.paysdk.utils;

import android.text.TextUtils;

import com.bytedance.hume.readapk.HumeSDK;
import com.weldatra.open.MCApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 处理推广相關信息
 */
public class MCPromoteUtils {

    /**
     * 推广id
     */
    private String promote_id = "0";
    /**
     * 启动id
     */
    private String launch_id = "0";
    /**
     * 位置
     */
    private String position = "1";
    /**
     * 推广名称
     */
    private String promote_name = "自然注册";

    /**
     * 游戏接入SDK的版本号
     */
    private int promote_game_version = 0;

    /**
     * Reads the resource on every construction, so each new instance rereads it. An unreadable or
     * empty resource leaves all defaults: "0", "0", "1", "自然注册" and version 0.
     */
    public MCPromoteUtils() {
        String json = getStr();
        if (!TextUtils.isEmpty(json)) {
            // Each key is parsed on its own. An absent or unparsable key keeps its default.
            initJson(json, "source_version");
            initJson(json, "promote_id");
            initJson(json, "launch_id");
            initJson(json, "position");
            initJson(json, "promote_account");
        }
    }

    /**
     * 未设置返回 1
     */
    public String getPosition() {
        return position;
    }

    /**
     * 优先返回渠道号，未设置返回 0
     *
     * @return
     */
    public String getPromoteId() {
        // A channel that is non-null and non-empty wins. A null or empty channel, or any exception
        // from HumeSDK, falls back to promote_id.
        try {
            String channel = HumeSDK.getChannel(MCApplication.getContext());
            if (!"".equals(channel) && channel != null) {
                return channel;
            } else {
                return promote_id;
            }
        } catch (Exception e) {
            return promote_id;
        }
    }

    /**
     * 未设置返回 自然注册
     *
     * @return
     */
    public String getPromoteAccount() {
        return promote_name;
    }

    /**
     * 未设置返回0
     *
     * @return
     */
    public int getPromote_game_version() {
        return promote_game_version;
    }

    /**
     * 未设置返回0
     *
     * @return
     */
    public String getLaunch_id() {
        return launch_id;
    }

    /**
     * Parses the whole JSON again for each key and sets only the field that matches name. If the
     * key is missing or has the wrong type, the field keeps its value. launch_id is set back to
     * "0" explicitly, which equals its default.
     */
    private void initJson(String json, String name) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (name.equals("source_version")) {
                promote_game_version = jsonObject.getInt("source_version");
            }
            if (name.equals("promote_id")) {
                promote_id = jsonObject.getString("promote_id");
            }
            if (name.equals("launch_id")) {
                launch_id = jsonObject.getString("launch_id");
            }
            if (name.equals("position")) {
                position = jsonObject.getString("position");
            }
            if (name.equals("promote_account")) {
                promote_name = jsonObject.getString("promote_account");
            }
        } catch (JSONException e) {
            MCLog.e("MCPromoteUtils Exception", e.toString());
            if (name.equals("launch_id")) {
                launch_id = "0";
            }
        }
    }

    /**
     * 读取 META-INF 中的推广信息
     *
     * @return
     */
    private String getStr() {
        // If the resource is absent, getResourceAsStream gives null and the InputStreamReader
        // constructor throws NullPointerException. The catch swallows it, and the method returns
        // "".
        StringBuilder sb = new StringBuilder();
        String gameInfo = "";
        InputStream fis = null;
        try {
            fis = this.getClass().getResourceAsStream("/META-INF/mch.properties");
            // The reader uses the platform default charset, not an explicit one.
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line + "\n");
            }
            gameInfo = sb.toString();

            return gameInfo;
        } catch (Exception e) {

        } finally {
            // Closes the stream on both the success path and the failure path.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        return gameInfo;
    }
}
