/*
 * Shows a permission notice layout and closes when its apply view is tapped.
 */
package play.music.enjoy.lzd.player.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import play.music.enjoy.lzd.player.R;

public class PopPermissionActivity extends BaseActivity1 {
    private TextView applyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop_permission);
        applyView = (TextView) findViewById(R.id.ll_apply);
        // Tapping only finishes the screen; no result is set for the caller.
        applyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
