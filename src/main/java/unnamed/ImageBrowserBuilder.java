/*
 * Collects image browser settings into one ImageBrowserOptions object through chained setters,
 * then opens MNImageBrowserActivity with them. Each setter writes straight into options and
 * returns the builder, so calls can come in any order before show. show checks the data, fills in
 * a default indicator style, hands the options over through a static field and starts the
 * activity; startActivityWithTransition picks the launch animation by the kind of Context and
 * falls back to a plain start if the animated one is rejected.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import com.maning.imagebrowserlibrary.MNImageBrowserActivity;

import java.util.ArrayList;

public class ImageBrowserBuilder {
    /**
     * Created once per builder; every setter mutates this same object, and show hands on this
     * exact instance.
     */
    public final ImageBrowserOptions options;
    public final Context context;

    public ImageBrowserBuilder(Context context) {
        this.context = context;
        this.options = new ImageBrowserOptions();
    }

    /**
     * 创建对象
     */
    public static ImageBrowserBuilder create(Context context) {
        return new ImageBrowserBuilder(context);
    }

    /**
     * 设置初始位置
     */
    public ImageBrowserBuilder setStartPosition(int startPosition) {
        options.setStartPosition(startPosition);
        return this;
    }

    /**
     * 设置关联的ImageView
     */
    public ImageBrowserBuilder setSourceView(View parentView) {
        options.setSourceView(parentView);
        return this;
    }

    /**
     * 设置是否显示指示器
     */
    public ImageBrowserBuilder setShowIndicator(boolean showIndicator) {
        options.setShowIndicator(showIndicator);
        return this;
    }

    /**
     * 设置ViewPager.PageTransformer
     */
    public ImageBrowserBuilder setPageTransformer(ImagePageTransformer pageTransformer) {
        options.setPageTransformer(pageTransformer);
        return this;
    }

    /**
     * 设置是否开启循环模式
     */
    public ImageBrowserBuilder setInfiniteLoop(boolean infiniteLoop) {
        options.setInfiniteLoop(infiniteLoop);
        return this;
    }

    /**
     * 设置是否开启下滑或上滑退出模式
     */
    public ImageBrowserBuilder setEnableDrag(boolean enableDrag) {
        options.setEnableDrag(enableDrag);
        return this;
    }

    /**
     * 设置指示器样式
     */
    public ImageBrowserBuilder setIndicatorStyle(ImageBrowserOptions.IndicatorStyle indicatorStyle) {
        options.setIndicatorStyle(indicatorStyle);
        return this;
    }




    /**
     * Wraps one item in a fresh one-element list, replacing any list set before; called after
     * setImageDataList, it discards that list.
     */
    public ImageBrowserBuilder setImageData(ImageData item) {

        ArrayList<ImageData> imageDataList = new ArrayList<>();
        imageDataList.add(item);
        options.setImageDataList(imageDataList);
        return this;
    }
    /**
     * 设置加载数据
     */
    public ImageBrowserBuilder setImageDataList(ArrayList<ImageData> imageDataList) {
        options.setImageDataList(imageDataList);
        return this;
    }

    /**
     * 设置ImageView点击事件
     */
    public ImageBrowserBuilder setOnClickListener(OnImageClickListener listener) {
        options.setOnClickListener(listener);
        return this;
    }

    /**
     * 设置ImageView长按事件
     */
    public ImageBrowserBuilder setOnLongClickListener(OnImageLongClickListener listener) {
        options.setOnLongClickListener(listener);
        return this;
    }

    /**
     * 设置页面滚动监听
     */
    public ImageBrowserBuilder setOnPageChangeListener(OnImagePageChangeListener listener) {
        options.setOnPageChangeListener(listener);
        return this;
    }

    /**
     * 设置页面跳转监听
     */
    public ImageBrowserBuilder setOnStartSnapChatListener(OnStartSnapchatListener listener) {
        options.setOnStartSnapchatListener(listener);
        return this;
    }

    /**
     * 设置预览时初始显示的位置
     */
    public ImageBrowserBuilder setCurrentPosition(int position) {
        options.setCurrentPosition(position);
        return this;
    }

    /**
     * 设置默认图片
     */
    public ImageBrowserBuilder setPlaceholderResId(int drawableResId) {
        options.setPlaceholderResId(drawableResId);
        return this;
    }

    /**
     * 设置指示器位置
     */
    public ImageBrowserBuilder setIndicatorLayout(ImageBrowserOptions.IndicatorLayout layout) {
        options.setIndicatorLayout(layout);
        return this;
    }

    /**
     * 设置预加载
     */
    public ImageBrowserBuilder setPreload(boolean preload) {
        options.setPreload(preload);
        return this;
    }

    /**
     * 设置启动过场动画
     */
    public ImageBrowserBuilder setTransitionStyle(ImageBrowserOptions.TransitionStyle transitionStyle) {
        options.setTransitionStyle(transitionStyle);
        return this;
    }

    /**
     * 启动Activity
     */
    public void show(View parentView) {
        // Returns silently, starting nothing, when there is no image to show or no image engine is
        // set.
        if (options.getImageDataList() == null || options.getImageDataList().isEmpty()) {
            return;
        }
        if (options.getImageEngine() == null) {
            return;
        }

        //数量指示样式作为默认
        if (options.getIndicatorStyle() == null) {
            options.setIndicatorStyle(ImageBrowserOptions.IndicatorStyle.Indicator_Number);
        }

        // The options go into a static field rather than the Intent, so a later show call replaces
        // what an earlier one stored.
        MNImageBrowserActivity.x = options;
        Intent intent = new Intent(context, MNImageBrowserActivity.class);
        // Starting an activity from a Context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        startActivityWithTransition(context, parentView, intent);

    }

    public final void startActivityWithTransition(Context context, View parentView, Intent intent) {
        ActivityOptionsCompat optionsCompat;
        if (context instanceof Activity) {
            // For an ImageView, unless snapshots are disabled, the view's drawing cache is stored
            // in the static field y; a null cache leaves y unchanged.
            if (!options.isSnapshotDisabled() && parentView instanceof ImageView) {
                parentView.buildDrawingCache();
                Bitmap cacheImage = parentView.getDrawingCache();
                if (cacheImage != null) {
                    MNImageBrowserActivity.y = cacheImage;
                }
            }
            // Shared-element transition from parentView under the name "item_picture", which the
            // view it pairs with on the opened screen must also carry.
            optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, parentView, "item_picture");
        } else {
            // Without an Activity the launch scales up from the view's center, starting at zero
            // size: a 200 by 100 view starts at (100, 50). parentView must not be null on this
            // path.
            optionsCompat = ActivityOptionsCompat.makeScaleUpAnimation(parentView, parentView.getWidth() / 2,
                    parentView.getHeight() / 2, 0, 0);
        }
        try {
            ContextCompat.startActivity(context, intent, optionsCompat.toBundle());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            context.startActivity(intent);
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(AnimRes.browser_enter_anim, 0);
            }
        }
    }
}
