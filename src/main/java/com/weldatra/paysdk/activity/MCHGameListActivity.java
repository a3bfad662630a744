/*
 * Shows a list of games fetched from a remote endpoint and lets the user download each game's
 * file. onStart runs a request on a background thread. Its success callback posts the raw JSON to
 * MyHandler, which parses it with Gson and, on code "200", replaces the shared datas list and
 * refreshes the adapter. Each row's download button reports back through ChildClickListener to
 * itemChildClick. That method starts a FileDownloader task unless the item's progress is already
 * 100, and the task's completed callback sets that value.
 */
package com.weldatra.paysdk.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.weldatra.open.GameListBean;
import com.weldatra.open.ToastUtil;
import com.weldatra.paysdk.R;
import com.weldatra.paysdk.http.MyRequestUtil;
import com.weldatra.paysdk.listener.ChildClickListener;
import com.weldatra.paysdk.utils.MCHInflaterUtils;
import com.weldatra.paysdk.utils.TextUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多游戏列表界面
 * */
public class MCHGameListActivity extends MCHBaseActivity implements ChildClickListener{
    /**
     * Backs every row, and is read by the adapter and click handling. It is only rewritten in
     * MyHandler, so rows and positions stay consistent on the handler's thread.
     */
    ListView listView;
    ListAdapter mAdapter;
    /**
     * Created during field initialization, so it is bound to the looper of the thread that
     * constructs the activity, and handleMessage runs there.
     */
    MyHandler mHandler = new MyHandler();
    List<GameListBean.GameInfo> datas = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, which is why this
        // setup precedes super.onCreate and the layout.
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);//没有标题栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //沉浸式透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // 设置背景透明度
        window.setDimAmount(0.5f);//设置昏暗度为0.5
        super.onCreate(savedInstanceState);
        setContentView(MCHInflaterUtils.getLayout(this, "mch_game_list"));
        // Initializes the download library before downloadApk calls FileDownloader.getImpl.
        FileDownloader.setup(MCHGameListActivity.this);

        listView = findViewById(R.id.lv_games);
        mAdapter = new ListAdapter();
        // The adapter forwards button taps to this activity's itemChildClick.
        mAdapter.setChildClick(this);
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void onStart() {
        // onStart runs each time the activity becomes visible, so the list is fetched again on
        // every return.
        super.onStart();
        getGameListData();
    }

    @Override
    public void itemChildClick(View childView, int position) {
        // position comes from the row that was bound, so it indexes datas as it stood at bind
        // time.
        GameListBean.GameInfo gameInfo = datas.get(position);
        // Progress is set to 100 only by the completed callback in downloadApk. A reload in
        // onStart swaps in newly parsed objects, so the flag lasts only until then.
        if (gameInfo.getProgress() == 100){
            ToastUtil.show(MCHGameListActivity.this,"已经下载过了");
        }else {
            downloadApk(gameInfo);
        }
    }

    private class ListAdapter extends BaseAdapter {
        ChildClickListener listener;
        public void setChildClick(ChildClickListener l){
            listener = l;
        }
        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the index itself, not the GameInfo, so callers needing data go through
            // datas.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row keeps its ViewHolder in the view tag, so lookups happen once per
            // inflated view.
            if (convertView == null) {
                convertView = View.inflate(MCHGameListActivity.this, R.layout.mch_item_game_download, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GameListBean.GameInfo gameInfo = datas.get(position);
            if (gameInfo != null) {
                Glide.with(MCHGameListActivity.this)
                        .load(gameInfo.getIcon())
                        .into(holder.ivGame);
                holder.tvGameName.setText(gameInfo.getGame_name());
                holder.tvSize.setText(gameInfo.getGame_size());
                // A fresh listener is set on each bind, so a recycled button reports the position
                // it is currently showing.
                holder.btDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null){
                            listener.itemChildClick(v,position);
                        }
                    }
                });

                String tagName = gameInfo.getTag_name();
                holder.tvTagName.setText(tagName);
                // All three tag views are hidden first because a recycled row may still show tags
                // from another game.
                holder.tvTagOne.setVisibility(View.GONE);
                holder.tvTagTwo.setVisibility(View.GONE);
                holder.tvTagThree.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(tagName)){
                    // Splits on commas. For example, "RPG,Action" shows two tags, "a,b,c,d" shows
                    // only the first three, and an empty tag name leaves all three hidden.
                    String[] names = tagName.split(",");
                    if (names.length > 2) {
                        holder.tvTagOne.setVisibility(View.VISIBLE);
                        holder.tvTagTwo.setVisibility(View.VISIBLE);
                        holder.tvTagThree.setVisibility(View.VISIBLE);


                        holder.tvTagOne.setText(names[0]);
                        holder.tvTagTwo.setText(names[1]);
                        holder.tvTagThree.setText(names[2]);
                    } else if (names.length == 2) {
                        holder.tvTagOne.setVisibility(View.VISIBLE);
                        holder.tvTagTwo.setVisibility(View.VISIBLE);

                        holder.tvTagOne.setText(names[0]);
                        holder.tvTagTwo.setText(names[1]);
                    } else if (names.length == 1) {
                        holder.tvTagOne.setVisibility(View.VISIBLE);
                        holder.tvTagOne.setText(names[0]);
                    }
                }
            }
            return convertView;
        }

        private class ViewHolder {
            TextView tvGameName, tvSize,  tvTagName, tvTagOne, tvTagTwo, tvTagThree;
            ImageView ivGame;
            Button btDownload;
            public ViewHolder(View convertView) {
                tvGameName = convertView.findViewById(R.id.tv_game_name);
                tvSize = convertView.findViewById(R.id.tv_size);
                ivGame = convertView.findViewById(R.id.iv_icon);
                tvTagName = convertView.findViewById(R.id.tv_tag_name);
                tvTagOne = convertView.findViewById(R.id.tv_tag_one);
                tvTagTwo = convertView.findViewById(R.id.tv_tag_two);
                tvTagThree = convertView.findViewById(R.id.tv_tag_three);
                btDownload = convertView.findViewById(R.id.bt_download);
            }
        }
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // The message carries the raw response string from onSuccess. An empty result leaves
            // the current list untouched.
            String result = (String)msg.obj;
            if (!TextUtils.isEmpty(result)){
                Gson gson = new Gson();
                GameListBean gameListBean = gson.fromJson(result, GameListBean.class);
                // The code is compared as a string. Any other value keeps the existing rows.
                if ("200".equals(gameListBean.getCode())){
                    List<GameListBean.GameInfo> list = gameListBean.getData();
                    // Clearing before adding replaces the list instead of appending to it, so
                    // repeated fetches from onStart do not duplicate rows.
                    datas.clear();
                    datas.addAll(list);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void getGameListData() {
        // The request is issued off the calling thread. Its result always returns through mHandler
        // rather than touching the adapter directly.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MyRequestUtil.getInstance().getRequest(MCHGameListActivity.this, "https://games.sdk.example/api/more_games/game_list", new MyRequestUtil.MyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // obtainMessage ties the message to mHandler, so sendMessage delivers it
                        // to handleMessage on that handler's looper.
                        Message message = mHandler.obtainMessage();
                        message.obj = result;
                        mHandler.sendMessage(message);
                    }
                });
            }
        }).start();
    }

    /**
     * Each tap on an item not yet completed calls this again.
     */
    private void downloadApk(final GameListBean.GameInfo gameInfo) {
        // With no GameInfo the URL stays empty, and the task is still created with it.
        String gameUrl = "";
        if (gameInfo != null) {
            gameUrl =  gameInfo.getDown();
        }
        // Files go to the app's own external files directory, where the library names the file.
        FileDownloader.getImpl().create(gameUrl)
                .setPath(getExternalFilesDir("").getAbsolutePath(), true)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        //下载进度回调
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        //下载完毕回调
                        gameInfo.setProgress(100);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        //下载暂停的回调
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        //下载出错回调

                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        //在下载队列中(正在等待/正在下载)已经存在相同下载连接与相同存储路径的任务
                    }
                }).start();
    }

}
