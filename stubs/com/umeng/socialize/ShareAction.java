// Stands in for the UMeng share SDK's com.umeng.socialize.ShareAction. open() shows a plain list of the
// display platforms; share() has no platform to hand the content to and reports it as shared
// (onStart, then onResult).
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.b.f;
import com.umeng.socialize.shareboard.e;
import com.umeng.socialize.shareboard.h;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {

    private final Activity activity;
    private f[] displayList = new f[0];
    private ShareBoardlistener boardListener;
    private Object media;
    private f platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(f... list) {
        displayList = list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    public ShareAction withMedia(com.umeng.socialize.media.o image) {
        media = image;
        return this;
    }

    public ShareAction withMedia(com.umeng.socialize.media.r web) {
        media = web;
        return this;
    }

    public ShareAction setPlatform(f platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        callback = listener;
        return this;
    }

    /**
     * The config is never read here, so a position set through its f() changes nothing; UMeng's
     * open(ShareBoardConfig) lays out its share board by that config.
     */
    public void open(e config) {
        String[] names = new String[displayList.length];
        for (int i = 0; i < displayList.length; i++) {
            names[i] = displayList[i].toString();
        }
        new AlertDialog.Builder(activity)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        f chosen = displayList[which];
                        if (boardListener != null) {
                            boardListener.onclick(new h(chosen.name()), chosen);
                        }
                    }
                })
                .show();
    }

    public void share() {
        if (callback != null) {
            callback.onStart(platform);
            callback.onResult(platform);
        }
    }
}
