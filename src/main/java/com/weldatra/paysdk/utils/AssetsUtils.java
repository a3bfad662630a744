/*
 * Reads the asset file xggameinfo.txt once as UTF-8 text, parses it as a JSON object and serves
 * named configuration values from it through one shared instance. Each public getter passes a
 * fixed key to analysis. analysis loads the text on its first call and keeps the parsed object
 * after the first successful parse, caching both in fields. A missing key, an unreadable file or
 * unparsable text yields an empty string instead of an exception. The one exception is
 * getZhongxuId, which parses that string as an int.
 */
package com.weldatra.paysdk.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class AssetsUtils {
    private static final String TAG = "AssetsUtils";
    /**
     * Shared instance, created on the first getInstance call and reused after that.
     */
    private static AssetsUtils instance;
    /**
     * Raw asset text. It is cached once read, even when it is the empty string from a failed read,
     * so the file is never read again.
     */
    private String gameInfo;
    /**
     * Parsed form of gameInfo. It stays null while parsing fails, so each later lookup tries the
     * parse again.
     */
    private JSONObject jsonObject;

    public static AssetsUtils getInstance() {
        if (instance == null) {
            instance = new AssetsUtils();
        }
        return instance;
    }

    /**
     * 获取游戏id
     *
     * @param context
     * @return
     */
    public String getGameID(Context context) {
        return analysis(context, "gameid");
    }

    public String getGameName(Context context) {
        return analysis(context, "gamename");
    }

    public String getGameAppID(Context context) {
        return analysis(context, "gameappid");
    }

    public String getGameKey(Context context) {
        return analysis(context, "access_key");
    }

    public String getGameUrl(Context context) {
        return analysis(context, "gameurl");
    }

    public String getBusinessId(Context context) {
        return analysis(context, "businessid");
    }

    public String getJuLiangId(Context context) {
        return analysis(context, "juliangid");
    }

    public String getUmengId(Context context) {
        return analysis(context, "umengid");
    }

    public int getZhongxuId(Context context) {
        // analysis returns "" for a missing key, so a missing or non-numeric zhongxuid makes
        // parseInt throw NumberFormatException.
        return Integer.parseInt(analysis(context, "zhongxuid"));
    }

    public String getZhongxuKey(Context context) {
        return analysis(context, "zhongxukey");
    }

    public String getZhongxuSecret(Context context) {
        return analysis(context, "zhongxusecret");
    }

    public String getZhongxuDomain(Context context) {
        return analysis(context, "zhongxudomain");
    }

    public String getZhongxuPlatform(Context context) {
        return analysis(context, "zhongxuplatform");
    }


    public String getSYId(Context context) {
        return analysis(context, "syid");
    }

    public String getSYKey(Context context) {
        return analysis(context, "sykey");
    }

    public String getGdtId(Context context) {
        return analysis(context, "gdt_id");
    }

    public String getGdtSecret(Context context) {
        return analysis(context, "gdt_secret");
    }


    public String getMonitorId(Context context) {
        return analysis(context, "monitor_id");
    }

    public String getMonitorAppName(Context context) {
        return analysis(context, "monitor_app_name");
    }

    public String getBaiduId(Context context) {
        return analysis(context, "baidu_id");
    }

    public String getBaiduSecret(Context context) {
        return analysis(context, "baidu_secret");
    }

    /**
     * Returns the string under name, or "" when the key is absent or the text cannot be parsed.
     * getString throws JSONException for a missing key, and the catch below turns that into "".
     */
    private String analysis(Context context, String name) {
        // The first lookup reads the asset, whatever key it asks for, and every later lookup
        // shares that text.
        if (gameInfo == null) {
            gameInfo = getStr(context);
            // 参数中含有密钥，只记录长度
            MCLog.e(TAG, "读取信息：" + gameInfo.length());
        }

        try {
            if (jsonObject != null) {
                return jsonObject.getString(name);
            } else {
                // Parses only on the first lookup that finds jsonObject null. After a successful
                // parse, every getter reads the same object.
                jsonObject = new JSONObject(gameInfo);
                return jsonObject.getString(name);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            MCLog.e(TAG, "游戏参数读取失败");
        }
        return "";
    }

    /**
     * 读取本地游戏参数信息
     *
     * @return
     */
    private String getStr(Context context) {
        // Reads the asset line by line and appends "\n" after each line, so the result always ends
        // with a newline. For example, a file holding "a\nb" yields "a\nb\n".
        AssetManager assetsManager = context.getResources().getAssets();
        String filePath = "xggameinfo.txt";

        try {
            // 根据路径在AssetManager中打开相应的资源并获取到输入流
            InputStream fis = assetsManager.open(filePath);
            InputStreamReader inputStreamReader
                    = new InputStreamReader(fis, "UTF-8");

            // 将数据放入到输入流中
            BufferedReader br = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line + "\n");
            }
            br.close();
            inputStreamReader.close();
            fis.close();
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            MCLog.e(TAG, "游戏参数文件读取失败，请参阅对接文档，检查参数文件路径配置是否正确");
        }
        // Returned after an IOException. analysis caches this empty string as gameInfo.
        return "";
    }
}
