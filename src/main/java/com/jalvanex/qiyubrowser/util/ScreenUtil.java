/*
 * Screen measurement, screenshot and overlay helpers for activities. Sizes come from the default
 * display's metrics, and the real display height and the internal status-bar dimension are read by
 * reflection, falling back to 0 and -1. The night-mode overlay and gesture tutorial are single
 * views kept in static fields, inflated on first use and then added to or removed from the
 * activity's decor view; gestureTutorShown keeps the tutorial from being added twice. The fade
 * helpers animate the current tab's mask view.
 */
package com.jalvanex.qiyubrowser.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;

import com.jalvanex.qiyubrowser.MainActivity;
import com.jalvanex.qiyubrowser.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ScreenUtil {

    /**
     * Inflated with the first activity passed in and reused for later calls.
     */
    public static View gestureTutorView;
    public static View nightModeOverlay;
    public static boolean gestureTutorShown=false;

    /**
     * Pixels per dp; for example 3.0 on a 480 dpi screen, so 48 dp becomes 144 px.
     */
    public static float getDensity(Context cxt){
        return cxt.getResources().getDisplayMetrics().density;
    }

    //屏幕宽度（像素）
    public static int getScreenWidth(Context cxt) {
        // getMetrics reports the area available to the app, which leaves out system decoration
        // such as a navigation bar.
        WindowManager wm = (WindowManager) cxt.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    //屏幕高度
    public static int getScreenHeight(Context cxt){
        WindowManager wm= (WindowManager) cxt.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm=new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    //真实屏幕高度
    public static int getRealScreenHeight(Context cxt){
        WindowManager wm= (WindowManager) cxt.getSystemService(Context.WINDOW_SERVICE);
        Display display=wm.getDefaultDisplay();
        DisplayMetrics dm=new DisplayMetrics();
        Method mGetRealMetrics;
        int height=0;
        try{
            //noinspection unchecked
            Class disPlayClass=Class.forName("android.view.Display");
            mGetRealMetrics=disPlayClass.getMethod("getRealMetrics",DisplayMetrics.class);
            mGetRealMetrics.invoke(display,dm);
            height=dm.heightPixels;
        }
        catch (Exception ignored){

        }
        return height;
    }

    //导航栏高度
    public static int getNavBarHeight(Context context){
        // The real height minus the usable height, e.g. 1920 - 1794 = 126 px. If the real lookup
        // fails it yields 0, and the result is negative.
        return getRealScreenHeight(context)-getScreenHeight(context);
    }

    //获取状态栏高度
    public static int getStatusBarHeight(Context cxt){
        Class<?> c;
        Object obj;
        Field field;
        int resourceId,statusBarHeight=-1;
        try{
            c=Class.forName("com.android.internal.R$dimen");
            obj=c.newInstance();
            field=c.getField("status_bar_height");
            // The field holds a boxed int resource id, turned back into an int through its string
            // form.
            resourceId=Integer.parseInt(field.get(obj).toString());
            statusBarHeight=cxt.getResources().getDimensionPixelSize(resourceId);
        }
        catch(Exception e1){
            e1.printStackTrace();
        }
        return statusBarHeight;
    }

    //获取屏幕截屏
    public static Bitmap captureScreen(Activity activity){
        View view=activity.getWindow().getDecorView();
        // The cache must be enabled and built before getDrawingCache returns the rendered bitmap;
        // it is destroyed once the crop is taken.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap=Bitmap.createBitmap(view.getDrawingCache(),0,0,getScreenWidth(activity),getScreenHeight(activity));
        view.destroyDrawingCache();
        return bitmap;
    }

    //获取屏幕可见区域截屏
    public static Bitmap captureVisibleArea(Activity activity){
        View view=activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap=view.getDrawingCache();
        Rect frame=new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight=frame.top;
        bitmap=Bitmap.createBitmap(bitmap,0,statusBarHeight,getScreenWidth(activity),getScreenHeight(activity)-statusBarHeight);
        view.destroyDrawingCache();
        return bitmap;
    }

    /**
     * Each show must be followed by a hide before the next show, since adding a view that already
     * has a parent throws.
     */
    public static void showNightModeOverlay(Activity activity){
        if(nightModeOverlay==null){
            nightModeOverlay=View.inflate(activity,R.layout.view_nightmode,null);
        }
        ((ViewGroup)activity.getWindow().getDecorView()).addView(nightModeOverlay);
        // Puts the overlay above every other decor child so it covers the whole window.
        nightModeOverlay.bringToFront();
    }

    public static void hideNightModeOverlay(Activity activity){
        ((ViewGroup)activity.getWindow().getDecorView()).removeView(nightModeOverlay);
    }

    /**
     * The flag makes repeated calls no-ops until hideGestureTutor runs. Listeners are attached
     * only at first inflation, so the close listener keeps the first activity, and the touch
     * consumer stops touches reaching views beneath.
     */
    public static void showGestureTutor(Activity activity){
        if(!gestureTutorShown){
            if(gestureTutorView==null){
                gestureTutorView=View.inflate(activity, R.layout.view_gesture_tutor,null);
                gestureTutorView.setOnTouchListener(new ConsumeTouchListener());
                gestureTutorView.findViewById(R.id.btn_gesture_tutor).setOnClickListener(new GestureTutorCloseListener(activity));
            }
            ((ViewGroup)activity.getWindow().getDecorView()).addView(gestureTutorView);
            gestureTutorView.bringToFront();
            // alphaBy adds 1 to the current alpha; hide resets alpha to 0, so each later show
            // fades from 0 to 1 over 200 ms.
            gestureTutorView.animate().alphaBy(1.0F).setDuration(200).start();
            gestureTutorShown =true;
        }
    }

    /**
     * Does nothing unless the tutorial is shown, so repeated hides are harmless.
     */
    public static void hideGestureTutor(Activity activity){
        if(gestureTutorShown){
            ((ViewGroup)activity.getWindow().getDecorView()).removeView(gestureTutorView);
            gestureTutorView.setAlpha(0F);
            gestureTutorShown =false;
        }
    }

    /**
     * Fades the current tab's mask view from transparent to opaque over 350 ms; fillAfter keeps
     * the last frame applied once the animation ends.
     */
    public static void fadeInMainView(MainActivity main){
        View mainView=main.getCurrentTab().getMaskView();
        AlphaAnimation animation=new AlphaAnimation(0F,1F);
        animation.setDuration(350);
        animation.setFillAfter(true);
        mainView.startAnimation(animation);
        mainView.setVisibility(View.VISIBLE);
        mainView.bringToFront();
    }

    /**
     * Runs the reverse fade, 1 to 0 over 350 ms, and the view ends GONE.
     */
    public static void fadeOutMainView(MainActivity main){
        View mainView=main.getCurrentTab().getMaskView();
        AlphaAnimation animation=new AlphaAnimation(1F,0F);
        animation.setDuration(350);
        animation.setFillAfter(true);
        mainView.bringToFront();
        mainView.startAnimation(animation);
        mainView.setVisibility(View.GONE);
    }

}
