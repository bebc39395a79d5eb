/*
 * Shares to the Kakao client through an Android send intent. a() builds the platform descriptor G
 * with a b_2 click listener, and that listener leads into the posting method. If the client is
 * installed, c() reads the text and media from B, unwrapping Kakao media first, and needs an image
 * or non-empty text. It sends an ACTION_SEND intent to the first matching Kakao activity. Images
 * whose path has no recognized extension are re-saved with one first.
 */
package com.umeng.socialize.j.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.umeng.socialize.bean.ay;
import com.umeng.socialize.bean.az;
import com.umeng.socialize.bean.c_2;
import com.umeng.socialize.bean.q;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.z;
import com.umeng.socialize.sso.af;
import com.umeng.socialize.utils.j;
import com.umeng.socialize.utils.n;

import java.io.File;
import java.util.List;

/**
 * 用于Kakao的分享
 */
public class a_2 extends af {

    private static final String b = a_2.class.getSimpleName();
    /**
     * Used both for the installed check and as a lowercase substring matched against activity
     * package and class names.
     */
    private static final String a = "com.kakao.talk";

    public a_2(Context context) {
        super(context);
    }

    @Override
    protected c_2 a() {
        // Label and icon resources are looked up by name. G.d holds the gray variant.
        String platform = com.umeng.socialize.common.b_2.a(D, "kakao_showword");
        int icon = com.umeng.socialize.common.b_2.a(D, com.umeng.socialize.common.b_2.a_2.DRAWABLE, "umeng_socialize_kakao");
        int gray = com.umeng.socialize.common.b_2.a(D, com.umeng.socialize.common.b_2.a_2.DRAWABLE, "umeng_socialize_kakao_gray");

        G = new c_2("kakao", platform, icon);
        G.d = gray;

        G.k = new b_2(this);
        return G;
    }

    @Override
    public void a(Activity activity, SocializeListeners.UMAuthListener listener) {
    }

    @Override
    public void a(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void a(c_2 platform, az shareContent, SocializeListeners.SnsPostListener listener) {
        ay.e(q.KAKAO);
        C.b(listener);
        // c() runs only when the client check passes; otherwise a localized toast is shown and
        // nothing is sent.
        if (b()) {
            c();
        } else {
            String notInstall = com.umeng.socialize.common.b_2.a(D, "kakao_no_client");
            Toast.makeText(D, notInstall, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean b() {
        return com.umeng.socialize.utils.c_2.a(a, D);
    }

    @Override
    public boolean c() {
        // h() must run first so E and F reflect the current B; f() then rejects content with
        // neither image media nor text.
        h();
        if (!f()) {
            return false;
        }

        Intent share = new Intent(Intent.ACTION_SEND);
        if (F != null) {
            share.setType("image/*");
        } else {
            share.setType("text/*");
        }

        PackageManager pm = D.getPackageManager();
        // An empty list means no app handles the intent, so the method logs and returns false.
        List<ResolveInfo> activityList = pm.queryIntentActivities(share, 0);
        if (!activityList.isEmpty()) {
            boolean sharedSucceed = false;
            for (final ResolveInfo app : activityList) {
                // The first activity whose lowercased package or class name contains the Kakao
                // package wins; later matches are ignored.
                if ((app.activityInfo.packageName.toLowerCase().contains(a)) || (app.activityInfo.name.toLowerCase().contains(a))) {
                    // e() returns null for non-image media, so the text E is attached instead.
                    final String imagePath = e();

                    //如果图片不为空
                    if (!TextUtils.isEmpty(imagePath)) {
                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
                    } else {
                        share.putExtra(Intent.EXTRA_TEXT, E);
                    }

                    // Restricting the intent to the matched package skips the system chooser.
                    share.setPackage(app.activityInfo.packageName);
                    sharedSucceed = true;
                    break;
                }
            }
            if (!sharedSucceed) {
                return false;
            }
        } else {
            j.e(b, "don't scan package name...");
            return false;
        }

        // NEW_TASK is required because D may be an application context, which b_2 sets, rather
        // than an Activity.
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        D.startActivity(share);
        // Records the share via n.a with the current text, media and KAKAO name; the state
        // argument is not used.
        a(true);
        return true;
    }

    /**
     * Checks whether the text after the first dot of the path is one of the known extensions.
     */
    private boolean b(String uri) {
        // Only the first dot counts. For "abc.png", postIndex is 3 and "png" is compared exactly
        // against each entry of m. A leading or trailing dot gives false.
        int postIndex = uri.indexOf(".");
        if (postIndex > 0 && postIndex < uri.length() - 1) {
            String uriExt = uri.substring(postIndex + 1);
            for (String ext : com.umeng.socialize.common.a_2.m) {
                if (uriExt.equals(ext)) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * 获取图片的地址
     *
     * @return 分享内容不是图片时返回null
     */
    private String e() {
        String localParh = null;
        if (F != null && F instanceof z) {
            z imageMedia = (z) F;
            if (!imageMedia.n()) {
                imageMedia.o();
            }

            localParh = imageMedia.k();
            // When the path lacks a known extension, one derived from f_() is appended by
            // re-saving the image.
            if (!b(localParh)) {
                final String extName = com.umeng.socialize.common.a_2.a(imageMedia.f_());
                localParh = a(localParh, extName);
            }
        }

        return localParh;
    }

    /**
     * 将图片另存为带扩展名的缓存文件，失败时返回原路径
     */
    private String a(String sourcePath, String extName) {
        // If decoding fails, the original path is returned unchanged. Otherwise "/cache/abc" with
        // "jpg" passes "/cache/abc.jpg" to c, the bitmap is written there and then recycled.
        Bitmap bmp = com.umeng.socialize.utils.a_2.b(sourcePath);
        if (bmp != null) {
            final String path = com.umeng.socialize.utils.a_2.c(sourcePath + "." + extName);
            com.umeng.socialize.utils.a_2.a(path, bmp);
            bmp.recycle();
            return path;
        }

        return sourcePath;
    }

    private boolean f() {
        return ((F != null && F instanceof z) || !TextUtils.isEmpty(E));
    }

    private void h() {
        E = B.d();
        F = B.a();
        // A Kakao wrapper replaces both values with its own k() text and l() media.
        if (F instanceof com.umeng.socialize.j.b.a_2) {
            final com.umeng.socialize.j.b.a_2 kakaoMedia = (com.umeng.socialize.j.b.a_2) F;
            E = kakaoMedia.k();
            F = kakaoMedia.l();
        }
    }

    @Override
    protected void a(boolean state) {
        n.a(D, B.c, E, F, q.KAKAO.toString());
    }

    @Override
    public int g() {
        return 10104;
    }

}
