/*
 * Builds a dialog without a title that shows one randomly picked promo image; a tap opens its link
 * in a viewer app when the link is a valid URL, and the close button dismisses the dialog.
 */
package ava.ringtone.nation.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.ImageView;

import ava.ringtone.nation.Constant.AppConstants;
import ava.ringtone.nation.Item.AdItem;
import ava.ringtone.nation.R;
import ava.ringtone.nation.Utils.ImageLoader;

import java.util.Random;

/**
 * The splash promo: one random item of AppConstants.promoList, opened on tap, closed by its button.
 */
public class PromoDialog extends Dialog {

    public PromoDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_promo);
        // promoList must be non-empty before this dialog is built, because Random.nextInt(0)
        // throws IllegalArgumentException.
        AdItem item = AppConstants.promoList.get(new Random().nextInt(AppConstants.promoList.size()));
        ImageView image = findViewById(R.id.promo_image);
        ImageLoader.load(item.imageUrl).into(image);
        image.setOnClickListener(v -> {
            // With an invalid link the tap does nothing, and the dialog stays open.
            if (URLUtil.isValidUrl(item.link)) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.link)));
            }
        });
        findViewById(R.id.promo_close).setOnClickListener(v -> dismiss());
    }
}
