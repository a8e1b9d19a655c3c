/*
 * Opens a full-screen image browser over a list of image URLs and lets a long press save the shown
 * image to external storage. The browser loads images through the shared GlideImageEngine and uses
 * the static transform, indicator and orientation settings, which any caller can change before
 * opening. A long press opens ListFragmentDialog; choosing save takes the view's drawing cache,
 * writes it as a JPEG with saveBitmap, shows a success or failure status dialog, and on success
 * registers the file with the media store through updateMediaStoreImages.
 */
package com.solrerel.voice.module.speaker.image.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.maning.imagebrowserlibrary.ImageEngine;
import com.maning.imagebrowserlibrary.MNImageBrowser;
import com.maning.imagebrowserlibrary.listeners.OnClickListener;
import com.maning.imagebrowserlibrary.listeners.OnLongClickListener;
import com.maning.imagebrowserlibrary.listeners.OnPageChangeListener;
import com.maning.imagebrowserlibrary.model.ImageBrowserConfig;
import com.maning.mndialoglibrary.MStatusDialog;
import com.solrerel.voice.R;
import com.solrerel.voice.module.speaker.image.engine.GlideImageEngine;
import com.solrerel.voice.util.LogUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PreviewImageViewUtil {
    /**过渡动画类型*/
    public static ImageBrowserConfig.TransformType transformType = ImageBrowserConfig.TransformType.Transform_Default;
    /**指示器类型*/
    public static ImageBrowserConfig.IndicatorType indicatorType = ImageBrowserConfig.IndicatorType.Indicator_Number;
    /**屏幕方向*/
    public static ImageBrowserConfig.ScreenOrientationType screenOrientationType = ImageBrowserConfig.ScreenOrientationType.ScreenOrientation_Portrait;
    /**图片引擎*/
    public static ImageEngine imageEngine = new GlideImageEngine();

    /**
     * Always starts at index 0 with the indicator shown, and itemView is handed to show() as the
     * view the browser opens from; the tap and page-change callbacks are empty.
     */
    public static void previewImageView(Context context,ArrayList<String> imageList,View itemView){
        MNImageBrowser.with(context)
                // 过渡动画
                .setTransformType(transformType)
                // 指示器样式
                .setIndicatorType(indicatorType)
                // 是否显示指示器
                .setIndicatorHide(false)
                // 自定义遮罩布局
                .setCustomShadeView(null)
                // 设置当前索引位置
                .setCurrentPosition(0)
                // 自定义图片加载引擎
                .setImageEngine(imageEngine)
                // 设置图片列表
                .setImageList(imageList)
                // 设置横竖屏方向
                .setScreenOrientationType(screenOrientationType)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(FragmentActivity activity, ImageView view, int position, String imageURL) {
                    }
                })
                .setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public void onLongClick(FragmentActivity activity, ImageView view, int position, String imageUrl) {
                        // The pressed ImageView is passed on so the save path can read its
                        // rendered bitmap rather than reloading the URL.
                        showListDialog(activity, view);
                    }
                })
                .setOnPageChangeListener(new OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                    }
                })
                .show(itemView);
    }

    public static void showListDialog(final FragmentActivity activity, final ImageView imageView) {
        ListFragmentDialog listFragmentDialog = new ListFragmentDialog(new ListFragmentDialog.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Only index 1 (save) acts; index 0 (cancel) falls through and the dialog just
                // closes.
                if (position == 1) {//保存

                    //保存图片至本地
                    imageView.buildDrawingCache(true);
                    // The cache is built from what the view currently draws, so the saved picture
                    // is the displayed one at the view's size and scaling.
                    imageView.buildDrawingCache();
                    Bitmap bitmap = imageView.getDrawingCache();
                    String sdCardPath = Environment.getExternalStorageDirectory() + "/weifeng/images";
                    File sdCardDir = new File(sdCardPath);
                    // mkdirs also creates missing parent folders; if the folder still cannot be
                    // made, opening the file fails and saveBitmap returns false.
                    if (!sdCardDir.exists()) {
                        sdCardDir.mkdirs();
                    }
                    // The file is named by the current time in milliseconds with a .jpg suffix,
                    // inside the folder built above.
                    String fileName = sdCardDir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
                    boolean isSuccess = saveBitmap(bitmap,fileName);
                    imageView.setDrawingCacheEnabled(false);
                    if (isSuccess){
                        new MStatusDialog(activity).show(activity.getString(R.string.str_save_success),activity.getResources().getDrawable(R.drawable.icon_save_success));

                        // Only a successfully written file is handed to the media store and the
                        // gallery scan.
                        updateMediaStoreImages(activity, fileName);
                    }else{
                        new MStatusDialog(activity).show(activity.getString(R.string.str_save_failed),activity.getResources().getDrawable(R.drawable.icon_save_fail));
                    }
                }
            }
        });
        listFragmentDialog.show(activity.getSupportFragmentManager(), "");
    }

    /**
     * 保存bitmap图片到 filePath
     * @param mBitmap 要保存的bitmap图片
     * @return true 保存成功 或 false 保存失败
     */
    public static boolean saveBitmap(Bitmap mBitmap,String filePath) {
        // Any existing file at filePath is replaced. The method returns false when encoding
        // fails or an IOException is thrown.
        File filename = new File(filePath);
        // Declared outside the try so the catch block can close the file stream when an error
        // happens after it was opened.
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filename);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            //100的压缩质量
            if (!mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)) {
                // compress reports failure by returning false; turning that into an IOException
                // sends it through the same catch path and false result.
                throw new IOException("JPEG encoding failed");
            }
            bos.flush();
            // Closing the buffered stream also closes the wrapped FileOutputStream.
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
            return false;
        }

        return true;
    }

    /**
     * 保存图片后，通知图库更新指定文件
     * @param pContext
     * @param fileName
     */
    public static void updateMediaStoreImages(Context pContext ,String fileName){
        // Null or empty names return at once, with no insert and no broadcast.
        if (fileName==null || fileName.equals("")){
            return;
        }
        LogUtils.i( "filePath = "+fileName);
        File file = new File(fileName);
        try {
            // Copies the saved file into the system image collection, with the full path as its
            // title and no description.
            MediaStore.Images.Media.insertImage(pContext.getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch ( FileNotFoundException e ) {
            // A missing file is only logged; the scan broadcast below is still sent.
            e.printStackTrace();
        }
        //最后通知图库更新
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        pContext.sendBroadcast(intent);
        LogUtils.i("通知图库更新!");
    }
}
