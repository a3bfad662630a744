/*
 * Holds a code string and a list of per-game records, all reached through plain getters and
 * setters that neither check nor derive anything. Each record keeps descriptive strings and
 * numbers beside two fields, progress and isInstalled, whose setters let callers change an
 * existing record. The list passed to setData is stored as is, so later changes to that list show
 * through getData, and a list that was never set reads as null.
 */
package com.weldatra.open;

import java.util.List;

public class GameListBean {

    /**
     * Package-private rather than private, so any code in com.weldatra.open can read and write
     * code and data directly, bypassing the accessors; both start as null.
     */
    String code;
    List<GameInfo> data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<GameInfo> getData() {
        return data;
    }

    public void setData(List<GameInfo> data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so each GameInfo holds a reference to an enclosing GameListBean:
     * building one directly needs an existing outer instance (outer.new GameInfo()), and every
     * record keeps its outer object reachable.
     */
    public class GameInfo{

        /**
         * Int fields default to 0 and String fields to null until set, so an unset id or
         * sdk_version cannot be told apart from a real 0.
         */
        private int id;
        /**
         * relation_game_id and relation_game_name are set independently; nothing here keeps them
         * consistent.
         */
        private int relation_game_id;
        private String game_name;
        private String game_size;
        private int sdk_version;
        private String icon;
        private String ios_dow_address;
        private String game_type_name;
        private String tag_name;
        // 游戏特征
        private String features;
        // 下载资源端口
        private int down_port;
        // 下载地址
        private String add_game_address;
        /**
         * Kept apart from ios_dow_address; the two strings have separate accessors and no code
         * here links them.
         */
        private String ios_game_address;
        // 游戏包名
        private String bao_name;
        // 下载地址
        private String down;
        // 下载进度
        private int progress;
        private int dow_num;
        /**
         * The accessors are isInstalled() and setInstalled(boolean), so bean-style tools see a
         * property named installed, while code matching the field name sees isInstalled.
         */
        private boolean isInstalled;
        private String relation_game_name;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getGame_name() {
            return game_name;
        }

        public void setGame_name(String game_name) {
            this.game_name = game_name;
        }

        public int getRelation_game_id() {
            return relation_game_id;
        }

        public void setRelation_game_id(int relation_game_id) {
            this.relation_game_id = relation_game_id;
        }

        public String getIos_dow_address() {
            return ios_dow_address;
        }

        public void setIos_dow_address(String ios_dow_address) {
            this.ios_dow_address = ios_dow_address;
        }

        public int getSdk_version() {
            return sdk_version;
        }

        public void setSdk_version(int sdk_version) {
            this.sdk_version = sdk_version;
        }

        public String getRelation_game_name() {
            return relation_game_name;
        }

        public void setRelation_game_name(String relation_game_name) {
            this.relation_game_name = relation_game_name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public int getDow_num() {
            return dow_num;
        }

        public void setDow_num(int dow_num) {
            this.dow_num = dow_num;
        }

        public String getGame_type_name() {
            return game_type_name;
        }

        public void setGame_type_name(String game_type_name) {
            this.game_type_name = game_type_name;
        }

        public String getGame_size() {
            return game_size;
        }

        public void setGame_size(String game_size) {
            this.game_size = game_size;
        }

        public String getTag_name() {
            return tag_name;
        }

        public void setTag_name(String tag_name) {
            this.tag_name = tag_name;
        }

        public String getFeatures() {
            return features;
        }

        public void setFeatures(String features) {
            this.features = features;
        }

        public int getDown_port() {
            return down_port;
        }

        public void setDown_port(int down_port) {
            this.down_port = down_port;
        }

        public String getAdd_game_address() {
            return add_game_address;
        }

        public void setAdd_game_address(String add_game_address) {
            this.add_game_address = add_game_address;
        }

        public String getIos_game_address() {
            return ios_game_address;
        }

        public void setIos_game_address(String ios_game_address) {
            this.ios_game_address = ios_game_address;
        }

        public String getBao_name() {
            return bao_name;
        }

        public void setBao_name(String bao_name) {
            this.bao_name = bao_name;
        }

        public String getDown() {
            return down;
        }

        public void setDown(String down) {
            this.down = down;
        }

        public int getProgress() {
            return progress;
        }

        /**
         * Stored unchanged; no range is enforced on the value.
         */
        public void setProgress(int progress) {
            this.progress = progress;
        }

        public boolean isInstalled() {
            return isInstalled;
        }

        public void setInstalled(boolean installed) {
            isInstalled = installed;
        }
    }
}
