/*
 * Screen with a single try button that opens SplashActivity with the enter and exit animations and
 * then finishes itself.
 */
package ava.ringtone.nation.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import ava.ringtone.nation.Methods.AppHelper;
import ava.ringtone.nation.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class IntActivity extends AppCompatActivity {

    AppCompatButton tryButton;
    AppHelper windowStyler;

    private void goToSplash(View view) {
        Intent intent = new Intent(IntActivity.this, SplashActivity.class);
        startActivity(intent);
        // Called right after startActivity so that this switch uses the given enter and exit
        // animations.
        IntActivity.this.overridePendingTransition(R.anim.enter, R.anim.exit);
        // Finishing removes this screen from the back stack, so going back does not return here.
        IntActivity.this.finish();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context sends view inflation through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_int);
        windowStyler = new AppHelper(this);
        // Applies AppHelper's window setup once the content view exists.
        windowStyler.setupWindow(getWindow());

        tryButton = findViewById(R.id.btn_empty_try);
        tryButton.setOnClickListener(view -> goToSplash(view));
    }
}
