// Stand-in support for the ad SDK stand-ins (AdMob, Audience Network, ironSource): the placeholder ad and main-thread posting.
package standin;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class AdPlaceholder {
    public static final int ADMOB = Color.rgb(46, 125, 50), FACEBOOK = Color.rgb(21, 101, 192), IRON = Color.rgb(230, 81, 0);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    // Replaces the children of parent with one solid block reading "Ad"; heightDp 0 fills the parent.
    public static void show(FrameLayout parent, int color, int heightDp) {
        TextView ad = new TextView(parent.getContext());
        ad.setText("Ad");
        ad.setTextColor(Color.WHITE);
        ad.setTextSize(18);
        ad.setGravity(Gravity.CENTER);
        ad.setBackgroundColor(color);
        int h = heightDp == 0 ? ViewGroup.LayoutParams.MATCH_PARENT
                : Math.round(heightDp * parent.getResources().getDisplayMetrics().density);
        parent.removeAllViews();
        parent.addView(ad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
    }
}
