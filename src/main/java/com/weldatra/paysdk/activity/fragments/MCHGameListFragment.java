/*
 * Shows a server-provided list of games, and lets the user download, install or open each one.
 * onStart starts a background request that posts the raw reply to MyHandler, which parses it,
 * marks which packages are already on the device and refills the shared datas list behind
 * ListAdapter. Button taps go back through itemChildClick, which opens an installed app, installs
 * an APK already in the app's "gameapks" folder, or starts a FileDownloader task. Download
 * progress is kept on each GameInfo, and finished downloads are recorded in the "native"
 * preferences under the game's package name, so both feed the button labels.
 */
package com.weldatra.paysdk.activity.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.weldatra.paysdk.utils.AssetsUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MCHGameListFragment extends Fragment implements ChildClickListener {

    /**
     * Bound to the looper of the thread that builds the fragment, so network replies are parsed
     * and applied to datas there instead of on the request thread.
     */
    MyHandler mHandler = new MyHandler();
    /**
     * Keys are game package names; a true value means that game's APK finished downloading. Read
     * by itemChildClick and getView, written by the download's completed callback.
     */
    SharedPreferences spUtils;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mch_game_list, null);
    }

    ListView listView;
    ListAdapter mAdapter;


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before the adapter is attached, because getView reads these preferences for every
        // row.
        spUtils = getActivity().getSharedPreferences("native", Context.MODE_PRIVATE);

        // FileDownloader must be set up before downloadApk calls getImpl.
        FileDownloader.setup(getActivity());
        listView = view.findViewById(R.id.lv_games);
        mAdapter = new ListAdapter();
        mAdapter.setChildClick(this);
        listView.setAdapter(mAdapter);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the screen refetches the list and recomputes which
        // games are installed.
        getGameListData();
    }


    /**
     * Filled only by MyHandler; the adapter and click handling both index it by list position.
     */
    List<GameListBean.GameInfo> datas = new ArrayList<>();

    @Override
    public void itemChildClick(View v, int position) {
        final GameListBean.GameInfo gameInfo = datas.get(position);
        final String baoName = gameInfo.getBao_name();
        if (gameInfo.isInstalled()) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("提示")
                    .setMessage("是否打开此软件")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openApp(baoName);
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();

        } else {
            // Reuses an earlier download only if it is recorded (progress 100 or the preferences
            // flag) and the file still exists. The file name is the URL's last path segment, e.g.
            // ".../pkg/game.apk" gives "game.apk", which matches the path downloadApk writes to.
            // If the file was deleted, the game is downloaded again.
            if ((gameInfo.getProgress() == 100
                    || (!TextUtils.isEmpty(gameInfo.getBao_name()) && spUtils.getBoolean(gameInfo.getBao_name(), false)))
                    && new File(getActivity().getExternalFilesDir("gameapks"), gameInfo.getDown().substring(gameInfo.getDown().lastIndexOf('/') + 1)).exists()) {
                ToastUtil.show(getActivity(), "已经下载过了,无需重复下载");
                String[] temp = gameInfo.getDown().split("/");
                String fileName = temp[temp.length - 1];
                Log.i("prince", "file name:" + fileName);
                File apkFile = new File(getActivity().getExternalFilesDir("gameapks"), fileName);
                install(getActivity(), apkFile);
            } else {
                downloadApk(gameInfo);
            }
        }
    }


    private void getGameListData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the new thread, so getActivity is read there as well.
                String baseUrl = AssetsUtils.getInstance().getGameUrl(getActivity());
                String url = baseUrl + "/api/more_games/game_list?type=1";
                MyRequestUtil.getInstance().getRequest(getActivity(), url, new MyRequestUtil.MyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // Only successful replies are posted; the handler then checks that the
                        // body is not empty and that the fragment is still attached.
                        Message msg = mHandler.obtainMessage();
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                });
            }
        }).start();
    }


    private void downloadApk(final GameListBean.GameInfo gameInfo) {
        String url = "";
        // A null game or an empty download URL ends in the "address empty" toast instead of a
        // download.
        if  (gameInfo != null) {
            url = gameInfo.getDown();

        }

        if (TextUtils.isEmpty(url)) {
            ToastUtil.show(getActivity(), "地址为空, 不可下载");
            return;
        }
        // The last segment of the URL becomes the local file name. itemChildClick and completed
        // derive the same name when they look for the APK to install.
        String[] names = url.split("/");
        FileDownloader.getImpl().create(url)
                .setPath(new File(getActivity().getExternalFilesDir("gameapks"), names[names.length - 1]).getAbsolutePath())//下载到安装时查找的文件
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // Skips the update while the total size is unknown, which also avoids
                        // dividing by zero. For example, 512 of 2048 bytes gives 25.0, cast to 25,
                        // and the button shows "25%".
                        if (totalBytes > 0) {
                            gameInfo.setProgress((int) (soFarBytes * 100.0 / totalBytes));
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        // Once the fragment has left its activity the download is only recorded.
                        if (getActivity() != null) {
                            ToastUtil.show(getActivity(), "下载好了");
                        }
                        // Progress and the preferences flag are recorded even when detached, so
                        // the row shows as downloaded the next time the list is built.
                        gameInfo.setProgress(100);
                        mAdapter.notifyDataSetChanged();

                        spUtils.edit().putBoolean(gameInfo.getBao_name(), true).apply();
                        // Installing needs the activity's context and files folder, so it only
                        // goes ahead while the fragment is attached.
                        if (getActivity() == null) {
                            return;
                        }
                        String[] temp = gameInfo.getDown().split("/");
                        String fileName = temp[temp.length - 1];
                        Log.i("prince", "file name:" + fileName);
                        File apkFile = new File(getActivity().getExternalFilesDir("gameapks"), fileName);
                        install(getActivity(), apkFile);
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {

                    }
                }).start();
    }

    /**
     * Joins every installed package name into one string with ";" around each name, then looks for
     * ";name;". The delimiters keep "com.a" from matching inside "com.ab". A null or empty name
     * returns false without querying the package manager.
     */
    private boolean isInstall(String packageName) {
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        PackageManager pm = getActivity().getPackageManager();
        List<PackageInfo> infoList = pm.getInstalledPackages(0);
        String packages = ";";
        for (PackageInfo info : infoList) {
            packages += info.packageName + ";";
        }
        return packages.contains(";" + packageName + ";");
    }


    /**
     * Hands the APK to the system installer through an ACTION_VIEW intent with the package-archive
     * MIME type. NEW_TASK is added because the given context may be something other than an
     * activity.
     */
    private void install(Context ctxt, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri apkUri;
        // Below API 24 a plain file URI is passed. From 24 on, the file is shared through
        // FileProvider under the authority "<app package>.file_provider", and the installer is
        // granted read permission on that URI.
        if (Build.VERSION.SDK_INT < 24) {
            apkUri = Uri.fromFile(apkFile);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            apkUri = FileProvider.getUriForFile(ctxt, getActivity().getApplicationInfo().packageName + ".file_provider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        }

        ctxt.startActivity(intent);
    }

    // 打开app
    private void openApp(String pkgName) {
        // Checks the installed packages again at tap time, because the installed flag on the row
        // may be stale since the last fetch.
        if (isInstall(pkgName)) {
            Log.i("prince", "已安装, 能打开");
            Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(pkgName);
            // An app without a launcher screen has nothing to open.
            if (launchIntent != null) {
                startActivity(launchIntent);
            }
        } else {
            Log.i("prince", "未找到该包名的应用");
        }


    }

    /**
     * Draws one row per entry in datas and sends download-button taps to the registered
     * ChildClickListener, which is the fragment itself.
     */
    private class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the GameInfo; the click path reads datas
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        ChildClickListener listener;

        public void setChildClick(ChildClickListener listener) {
            this.listener = listener;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses recycled rows and their ViewHolder, so every field below must be set on each
            // call to clear values left over from a previous game.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.mch_item_game_download, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final GameListBean.GameInfo info = datas.get(position);
            if (info != null) {
                Glide.with(getActivity()).load(info.getIcon()).into(holder.ivGame);
                holder.tvGameName.setText(info.getGame_name());
                holder.tvSize.setText(info.getGame_size());
                // A new listener is set on each bind so that a recycled button reports its current
                // position, not the position it was first created for.
                holder.btDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.itemChildClick(v, position) ;
                        }
                    }
                });
                // Label priority: installed shows "open", then a finished download (by preference
                // flag or progress 100) shows "download complete", then a partial download shows
                // its percentage, and otherwise "download".
                if (info.isInstalled()) {
                    holder.btDownload.setText("打开");
                } else if (info.getBao_name() != null && !TextUtils.isEmpty(info.getBao_name()) && spUtils.getBoolean(info.getBao_name(), false)) {
                    holder.btDownload.setText("下载完成");
                } else if (info.getProgress() == 100) {
                    holder.btDownload.setText("下载完成");
                } else if (info.getProgress() != 0) {
                    holder.btDownload.setText(String.format("%s%%", info.getProgress()));
                } else if (info.getProgress() == 0) {
                    holder.btDownload.setText("下载");
                }


                String tagName = info.getTag_name();

                holder.tvTagName.setText(tagName);
                // All three tag views are hidden first so that a recycled row does not keep tags
                // from its previous game. Comma-separated tags fill at most three views, e.g.
                // "a,b,c,d" shows a, b and c, while "a" shows only the first view.
                holder.tvTagOne.setVisibility(View.GONE);
                holder.tvTagTwo.setVisibility(View.GONE);
                holder.tvTagThree.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(tagName)) {
                    String[] tags = tagName.split(",");
                    if (tags.length > 2) {
                        holder.tvTagOne.setVisibility(View.VISIBLE);
                        holder.tvTagTwo.setVisibility(View.VISIBLE);
                        holder.tvTagThree.setVisibility(View.VISIBLE);
                        holder.tvTagOne.setText(tags[0]);
                        holder.tvTagTwo.setText(tags[1]);
                        holder.tvTagThree.setText(tags[2]);
                    } else if (tags.length == 2) {
                        holder.tvTagOne.setVisibility(View.VISIBLE);
                        holder.tvTagTwo.setVisibility(View.VISIBLE);
                        holder.tvTagOne.setText(tags[0]);
                        holder.tvTagTwo.setText(tags[1]);
                    } else if (tags.length == 1) {
                        holder.tvTagOne.setVisibility(View.VISIBLE);
                        holder.tvTagOne.setText(tags[0]);
                    }
                }
            }
            return convertView;
        }

        /**
         * Caches the row's child views once at inflation so that rebinding avoids repeated
         * findViewById lookups.
         */
        private class ViewHolder {
            TextView tvGameName;
            TextView tvSize;
            ImageView ivGame;
            TextView tvTagName;
            TextView tvTagOne;
            TextView tvTagTwo;
            TextView tvTagThree;

            Button btDownload;

            public ViewHolder(View view) {
                tvGameName = view.findViewById(R.id.tv_game_name);
                tvSize = view.findViewById(R.id.tv_size);
                ivGame = view.findViewById(R.id.iv_icon);
                tvTagName = view.findViewById(R.id.tv_tag_name);
                tvTagOne = view.findViewById(R.id.tv_tag_one);
                tvTagTwo = view.findViewById(R.id.tv_tag_two);
                tvTagThree = view.findViewById(R.id.tv_tag_three);
                btDownload = view.findViewById(R.id.bt_download);
            }
        }
    }

    /**
     * Turns the JSON reply into the game list on the handler's thread, then redraws the list.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            // An answer that arrives after the fragment has left its activity is dropped.
            if (!TextUtils.isEmpty(result) && getActivity() != null) {
                Gson gson = new Gson();
                try {
                    GameListBean response = gson.fromJson(result, GameListBean.class);
                    // Any code other than "200" leaves the current list untouched. Malformed JSON
                    // is caught below and shows a toast.
                    if ("200".equals(response.getCode())) {
                        List<GameListBean.GameInfo> games = response.getData();
                        // The old list is replaced, not appended to, so refetches from repeated
                        // onStart calls do not produce duplicate rows.
                        datas.clear();
                        for (GameListBean.GameInfo info : games) {
                            // The installed flag is set here once per fetch, and getView and
                            // itemChildClick rely on it until the next fetch.
                            if (isInstall(info.getBao_name())) {
                                info.setInstalled(true);
                            } else {
                                info.setInstalled(false);
                            }
                            datas.add(info);

                        }
                        mAdapter.notifyDataSetChanged();

                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    ToastUtil.show(getActivity(), "服务器debug中, 联系后台");
                }
            }

        }
    }
}
