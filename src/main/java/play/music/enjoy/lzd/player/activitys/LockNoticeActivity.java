/*
 * Presents a notice with two choices. Disabling just closes the screen, while applying turns on
 * the boost-charging setting, runs the ops-permission check and then closes. Analytics follows the
 * same pattern as the about screen: onResume opens the session and logs an entry event tagged with
 * country and class name, and onPause closes the session.
 */
package play.music.enjoy.lzd.player.activitys;

import com.umeng.analytics.MobclickAgent;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import play.music.enjoy.lzd.player.R;
import play.music.enjoy.lzd.player.common.a.LocationInfo;
import play.music.enjoy.lzd.player.common.c.CommonUtils;

public class LockNoticeActivity extends BaseActivity1 implements View.OnClickListener {

    private TextView disableView;
    private TextView applyView;

    private LocationInfo regionHelper;

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_disable:
                finish();
                break;

            case R.id.ll_apply:
                // The setting is written first, then the permission check runs, then finish closes
                // this screen within the same click. finish does not wait for any result of the
                // check.
                CommonUtils.setBoostCharging(this, true);
                CommonUtils.checkOpsPermissions(this);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_notice);

        disableView = (TextView)findViewById(R.id.tv_disable);
        applyView = (TextView)findViewById(R.id.ll_apply);

        disableView.setOnClickListener(this);
        applyView.setOnClickListener(this);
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
        // Rebuilt on every resume, so each entry event's country comes from a new LocationInfo.
        regionHelper = new LocationInfo(this);
        map.put("country", regionHelper.getCountry());
        map.put("activityName",getClass().getSimpleName());
        MobclickAgent.onEvent(this, "entry_lockNoticeActivity_count", map);
    }
}
