/*
 * Builds the share board when constructed and opens it at once, with a link made from the wine id,
 * and shares the chosen target's content through the Umeng share library. Clicks on the two copy
 * items do nothing, and the f.INSTAGRAM item shares only the image. Every other item shares an r
 * object built from the link and given the title, content and image, and reports through
 * CustomShareListener. CustomShareListener turns results, errors and cancels into toasts.
 * onActivityResult forwards activity results to UMShareAPI.
 */
package com.calvenex.isommelier.util.share;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.calvenex.isommelier.R;
import com.calvenex.isommelier.util.LogHelper;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.b.f;
import com.umeng.socialize.media.o;
import com.umeng.socialize.media.r;
import com.umeng.socialize.shareboard.e;
import com.umeng.socialize.shareboard.h;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.umeng.socialize.utils.c;

/**
 * 分享九宫格、单个分享
 * 支持平台：Facebook，Twitter，Instagram，微信朋友圈，新浪微博，腾讯微博，QQ空间，更多
 */
public class ShareMenuBoard {
	/**
	 * The activity is used for toasts, string resources and the UMShareAPI lookup in
	 * onActivityResult.
	 */
	private Activity context;
	private ShareAction mShareAction;
	String shareLinkUrl = null;
	UMShareListener mShareListener;
	
	/**
	 * 
	 * 创建分享弹出框 
	 * @param activity      上下文
	 * @param shareUrl	           未使用
	 * @param shareTitle    分享标题
	 * @param shareContent  分享内容
	 * @param shareImg      分享图片url
	 * @param wineId         葡萄酒id，以此拼接分享链接
	 */
	public ShareMenuBoard(Activity activity, String shareUrl, final String shareContent, final String shareTitle, final String shareImg, final String wineId) {
		LogHelper.i("aaaaa", "shareContent:" + shareContent);
		LogHelper.i("aaaaa", "imageUrl:" + shareImg);
		LogHelper.i("aaaaa", "wineId:" + wineId);
		// Without a wine id, the link falls back to the site root; otherwise the id is appended as
		// the last path segment.
		if (wineId == null){
			shareLinkUrl = "http://www.winesite.example";
		} else {
			shareLinkUrl = "http://www.winesite.example/wine/index/winedetail/wine_id/" + wineId;
		}

		this.context = activity;
		mShareListener = new CustomShareListener();
		/*增加自定义按钮的分享面板*/
		mShareAction = new ShareAction(activity).setDisplayList(f.FACEBOOK, f.TWITTER, f.INSTAGRAM, f.WEIXIN_CIRCLE, f.SINA, f.TENCENT, f.QZONE, f.MORE)
				.setShareboardclickCallback(new ShareBoardlistener() {
					@Override
					public void onclick(h snsPlatform, f share_media) {
						// The clicked item is identified by comparing its b field, as a string,
						// with the two copy keys.
						if (snsPlatform.b.equals("umeng_sharebutton_copy") || snsPlatform.b.equals("umeng_sharebutton_copyurl")) {// 复制按钮不做处理
							
						} else {
							if (share_media ==  f.INSTAGRAM) {
								// Instagram只分享图片
								o image = new o(activity, shareImg);//网络图片
								// This share sets no callback, so CustomShareListener is never
								// told about it.
								new ShareAction(activity).withMedia(image).setPlatform(share_media).share();
							} else {
								//单个平台分享链接使用
								// 分享链接，封面图，标题，描述
								r web = new r(shareLinkUrl);
								web.b(shareTitle);
								web.a(shareContent);
								web.a(new o(activity, shareImg));
								new ShareAction(activity).withMedia(web).setPlatform(share_media)
										.setCallback(mShareListener).share();
							}
						}
					}
				});
		e shareBoardConfig = new e();
		shareBoardConfig.f(e.d);
		// The board opens inside the constructor, so creating a ShareMenuBoard shows it at once.
		// The caller should keep the object so that onActivityResult can be forwarded later.
		mShareAction.open(shareBoardConfig);
	}

	private class CustomShareListener implements UMShareListener {
		@Override
		public void onStart(f platform) {
			
		}

		@Override
		public void onResult(f platform) {
			// This target is matched by its name() string and gets its own toast, ahead of the
			// exclusion list below.
			if (platform.name().equals("WEIXIN_FAVORITE")) {
				Toast.makeText(context, platform + " 收藏成功啦",
						Toast.LENGTH_SHORT).show();
			} else {
				// Only targets outside this list get a success toast.
				if (platform != f.MORE && platform != f.SMS
						&& platform != f.EMAIL && platform != f.FLICKR
						&& platform != f.FOURSQUARE && platform != f.TUMBLR
						&& platform != f.POCKET && platform != f.PINTEREST
						&& platform != f.INSTAGRAM
						&& platform != f.GOOGLEPLUS
						&& platform != f.YNOTE && platform != f.EVERNOTE) {
					Toast.makeText(context,
							platform + context.getString(R.string.share_success), Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void onError(f platform, Throwable t) {
			// This uses the same exclusion list as onResult. Listed targets get no error toast,
			// and their error message is not passed to c.c.
			if (platform != f.MORE && platform != f.SMS
					&& platform != f.EMAIL && platform != f.FLICKR
					&& platform != f.FOURSQUARE
					&& platform != f.TUMBLR
					&& platform != f.POCKET
					&& platform != f.PINTEREST
					&& platform != f.INSTAGRAM
					&& platform != f.GOOGLEPLUS
					&& platform != f.YNOTE
					&& platform != f.EVERNOTE) {
				Toast.makeText(context, platform + context.getString(R.string.share_error), Toast.LENGTH_SHORT).show();
				if (t != null) {
					c.c("throw", "throw:" + t.getMessage());
				}
			}
		}

		@Override
		public void onCancel(f platform) {
			// Unlike results and errors, every cancel gets a toast, whatever the target.
			Toast.makeText(context, platform + context.getString(R.string.share_cancel), Toast.LENGTH_SHORT).show();

		}
	}
	
	/**
	 * This has effect only when the host activity calls it from its own onActivityResult, and it
	 * passes the result straight to UMShareAPI for the same activity.
	 */
	public void onActivityResult(int requestCode,int resultCode,Intent data){
	    UMShareAPI.get(context).onActivityResult(requestCode, resultCode, data);
	}
}
