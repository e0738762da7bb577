/*
 * Offers a choice between taking a photo with the camera and picking one from the gallery, in a
 * centered full-screen popup that dims the activity while it is open. The popup and its listeners
 * are built once and reused; each show stores the target path in imagePath, which the camera
 * button reads when tapped. The chosen action starts an activity for result on mContext, so the
 * result comes back to that activity's onActivityResult with request code CAMERA or ALBUMS.
 */
package com.calvenex.isommelier.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.calvenex.isommelier.R;
import com.calvenex.isommelier.common.App;

public class PopupImageUtil {
	
	PopupWindow popImageView;  
	private View contentView = null; // 弹窗  
    private View parent; // 其父View作为弹窗的显示位置  
    Activity mContext;
    private String imagePath;
    /**
     * These request codes let the calling activity tell camera results from album results.
     */
    public static final int CAMERA = 1;
	public static final int ALBUMS = 2;
	
	public PopupImageUtil(Activity mContext, View parent) {
		this.mContext = mContext;
		this.parent = parent;
	}
	
	public void ShowPopPickImageView(final String absoluteImagePath) {
		showPopPickImageView(absoluteImagePath);
	}
	
	@SuppressLint("InflateParams")
	private void showPopPickImageView(final String absoluteImagePath){
		
		// The path goes into a field instead of being captured by the listeners, because the
		// listeners are only created on the first show; later calls with a new path still reach
		// the camera button.
		imagePath = absoluteImagePath;
		if (popImageView == null) {  
            contentView = LayoutInflater.from(mContext).inflate(R.layout.image_pick_dialog, null);  
            popImageView = new PopupWindow(contentView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);  
            
            //处理弹窗的事件 
            contentView.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {  
                
                @Override  
                public void onClick(View v) {  
                    if(popImageView != null && popImageView.isShowing()){  
                        popImageView.dismiss();  
                    }  
                }  
            }); 
  
            contentView.findViewById(R.id.btn_pick_photo).setOnClickListener(new OnClickListener() {  
                @Override  
                public void onClick(View v) {  
                    if(popImageView != null && popImageView.isShowing()){  
                        popImageView.dismiss();  
                    }  
                    
                    getImageFormAlbum();
                    
                }  
            }); 
              
            contentView.findViewById(R.id.btn_take_photo).setOnClickListener(new OnClickListener() {  
                @Override  
                public void onClick(View v) {  
                    if(popImageView != null && popImageView.isShowing()){  
                        popImageView.dismiss();  
                    }
                    getImageFromCamera(imagePath);
                }  
            });  
        }  
        // Colour value 0 gives the popup a fully transparent background.
        ColorDrawable dw = new ColorDrawable(0);  
        popImageView.setBackgroundDrawable(dw);  //设置弹窗背景 
        //弹出时屏幕外区域变暗
        WindowManager.LayoutParams params = mContext.getWindow().getAttributes();  
        // Dims the whole activity window to 40% opacity while the popup is up; the dismiss
        // listener set below brings the window back to full opacity.
        params.alpha = 0.4f;  
        mContext.getWindow().setAttributes(params);
        
        popImageView.setOutsideTouchable(true);  
        popImageView.setFocusable(true); 
        // The popup is centered in the window of parent's parent view.
        popImageView.showAtLocation((View)parent.getParent(), Gravity.CENTER, 0, 0);  
        popImageView.update();  
        //弹出窗口关闭事件，恢复背景透明度  
        popImageView.setOnDismissListener(new PopupWindow.OnDismissListener() {  
              
            @Override  
            public void onDismiss() {  
                // 完全显示出来  
                WindowManager.LayoutParams params=mContext.getWindow().getAttributes();  
                params.alpha=1f;  
                mContext.getWindow().setAttributes(params);
            }  
        });
	}
	
	protected void getImageFromCamera(String absoluteImagePath) {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 调用照相机
		openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		openCameraIntent.putExtra("orientation", 0);
		// 照片保存到指定路径对应的Uri
		ContentValues contentValues = new ContentValues(1);
		// Inserts a MediaStore row with the file path in its DATA column and passes the row's
		// content Uri as the "output" extra, which camera apps read as the place to write the
		// full-size photo.
		contentValues.put(MediaStore.Images.ImageColumns.DATA, absoluteImagePath);
		Uri uri= App.getInstance().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
		openCameraIntent.putExtra("output", uri);
		mContext.startActivityForResult(openCameraIntent, CAMERA);
	}

	protected void getImageFormAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		// ACTION_PICK on the external images collection lets the user choose an existing image,
		// and the chosen image's Uri arrives as the data of the result intent.
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
		mContext.startActivityForResult(intent, ALBUMS);
	}
}
