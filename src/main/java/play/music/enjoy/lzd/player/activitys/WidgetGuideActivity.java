/*
 * Shows the widget guide layout; its only behavior is a back image that finishes the activity.
 */
package play.music.enjoy.lzd.player.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import play.music.enjoy.lzd.player.R;

public class WidgetGuideActivity extends BaseActivity1 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_guide);

        ImageView back = (ImageView) findViewById(R.id.widget_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
