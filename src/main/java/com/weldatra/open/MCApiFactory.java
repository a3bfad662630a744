package com.weldatra.open;

import android.app.Application;
import android.content.Context;

import com.u2020.sdk.logging.InitConfig;
import com.u2020.sdk.logging.core.SdkCore;
import com.umeng.commonsdk.UMConfigure;
import com.weldatra.paysdk.bean.SdkDomain;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.utils.AssetsUtils;
import com.weldatra.paysdk.utils.MCPromoteUtils;

/**
 * Starts the parts MCApplication.onCreate sets up: the SDK's game/channel/server settings, Umeng
 * and the log SDK.
 */
public class MCApiFactory {

    private static final MCApiFactory api = new MCApiFactory();

    public static MCApiFactory getMCApi() {
        return api;
    }

    /**
     * Keeps the game id, channel id and server address the SDK's requests read later.
     */
    public void initApplication(Application application) {
        AssetsUtils assets = AssetsUtils.getInstance();
        SdkDomain.getInstance().setGameId(assets.getGameID(application));
        SdkDomain.getInstance().setChannelId(new MCPromoteUtils().getPromoteId());
        MCHConstant.getInstance().setHost(assets.getGameUrl(application));
    }

    public void initUmeng(Context context) {
        UMConfigure.init(context, AssetsUtils.getInstance().getUmengId(context), new MCPromoteUtils().getPromoteId());
    }

    /**
     * Must run inside Application.onCreate, as SdkCore.init requires. Channel, agent and site keep
     * InitConfig's default of 1.
     */
    public void initZhongxu(Context context) {
        AssetsUtils assets = AssetsUtils.getInstance();
        InitConfig config = new InitConfig(context)
                .setAppId(assets.getZhongxuId(context))
                .setAppKey(assets.getZhongxuKey(context))
                .setAppSecret(assets.getZhongxuSecret(context))
                .setDomain(assets.getZhongxuDomain(context))
                .setPlatform(assets.getZhongxuPlatform(context));
        SdkCore.init(config);
    }
}
