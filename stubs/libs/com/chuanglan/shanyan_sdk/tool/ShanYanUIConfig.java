// Stand-in for the one-key login service (not rebuilt): keeps the login page style it is given, for logging.
package com.chuanglan.shanyan_sdk.tool;

import android.view.View;

import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;

import java.util.ArrayList;
import java.util.List;

public class ShanYanUIConfig {
    private final List<String> settings;
    private final ShanYanCustomInterface customInterface;

    private ShanYanUIConfig(Builder builder) {
        settings = new ArrayList<>(builder.settings);
        customInterface = builder.customInterface;
    }

    @Override
    public String toString() {
        return "ShanYanUIConfig" + settings + (customInterface != null ? " (custom view click set)" : "");
    }

    /**
     * Each setter only records its name and arguments as text for toString; unlike the real
     * builder, these settings style no login page.
     */
    public static class Builder {
        private final List<String> settings = new ArrayList<>();
        private ShanYanCustomInterface customInterface;

        private Builder keep(String name, Object... values) {
            StringBuilder sb = new StringBuilder(name).append('(');
            for (int i = 0; i < values.length; i++) {
                sb.append(i == 0 ? "" : ", ").append(values[i]);
            }
            settings.add(sb.append(')').toString());
            return this;
        }

        public Builder setDialogTheme(boolean isDialog, int width, int height, int offsetX, int offsetY, boolean isBottom) {
            return keep("setDialogTheme", isDialog, width, height, offsetX, offsetY, isBottom);
        }

        public Builder setStatusBarHidden(boolean hidden) {
            return keep("setStatusBarHidden", hidden);
        }

        public Builder setLogoHidden(boolean hidden) {
            return keep("setLogoHidden", hidden);
        }

        public Builder setNumFieldOffsetY(int offsetY) {
            return keep("setNumFieldOffsetY", offsetY);
        }

        public Builder setSloganOffsetY(int offsetY) {
            return keep("setSloganOffsetY", offsetY);
        }

        public Builder setLogBtnOffsetY(int offsetY) {
            return keep("setLogBtnOffsetY", offsetY);
        }

        public Builder setLogoOffsetY(int offsetY) {
            return keep("setLogoOffsetY", offsetY);
        }

        public Builder setRelativeCustomView(View view, boolean finishOnClick, int left, int top, int right, int bottom,
                                             ShanYanCustomInterface customInterface) {
            this.customInterface = customInterface;
            return keep("setRelativeCustomView", view, finishOnClick, left, top, right, bottom);
        }

        public Builder setAppPrivacyOne(String name, String url) {
            return keep("setAppPrivacyOne", name, url);
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            return keep("setAppPrivacyTwo", name, url);
        }

        public Builder setPrivacyText(String text1, String text2, String text3, String text4, String text5) {
            return keep("setPrivacyText", text1, text2, text3, text4, text5);
        }

        public ShanYanUIConfig build() {
            return new ShanYanUIConfig(this);
        }
    }
}
