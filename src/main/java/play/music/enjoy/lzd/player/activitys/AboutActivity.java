/*
 * Displays the app's version name with a back arrow that closes the screen, and reports usage to
 * the analytics agent. Each onResume opens the analytics session and logs an entry event, and
 * onPause closes the session.
 */
package play.music.enjoy.lzd.player.activitys;

import com.umeng.analytics.MobclickAgent;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import play.music.enjoy.lzd.player.R;
import play.music.enjoy.lzd.player.common.a.LocationInfo;
import play.music.enjoy.lzd.player.common.c.CommonUtils;

public class AboutActivity extends BaseActivity1 implements View.OnClickListener {

    private TextView versionNameView;

    private LocationInfo regionHelper;


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        ImageView backButton = (ImageView)findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);

        versionNameView = (TextView)findViewById(R.id.tv_version_name);
        // The version text is filled once at creation, not again on each resume.
        versionNameView.setText(CommonUtils.getVersionName());
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        Map<String, String> map = new HashMap<>();
        // A new LocationInfo is built on every resume, so each event's country comes from a fresh
        // instance.
        regionHelper = new LocationInfo(this);
        map.put("country", regionHelper.getCountry());
        map.put("activityName",getClass().getSimpleName());
        // The event carries two keys: the country, and the simple class name, which here is
        // "AboutActivity".
        MobclickAgent.onEvent(this, "entry_aboutActivity_count", map);
    }
}
