/*
 * Limits how often an ad request may go ahead for one ad type, using a minimum wall-clock gap
 * between calls that pass. The gap is read once in the constructor, and each successful tryPass
 * records the current time, which blocks calls until the gap has passed again.
 */
package play.music.enjoy.lzd.player.ads.core.util;

import android.content.Context;

import play.music.enjoy.lzd.player.common.c.CommonUtils;

/**
 * 广告请求频率控制
 */
public class AdThrottle {

    /**
     * Nothing in this class changes this counter. It stays 0 unless other code writes to it.
     */
    public int passCount = 0;

    /**
     * 触发间隔(毫秒)
     */
    private long intervalMillis = 30 * 1000L;

    /**
     * 上次触发时间(毫秒)
     */
    public long lastTriggerTime;

    /**
     * 当前时间(毫秒)
     */
    private long currentTime;

    private Context context;
    private int adType;

    /**
     * 构造器
     *
     * @param adType 广告类型
     */
    public AdThrottle(Context context, int adType) {

        // The configured value is treated as seconds. For example, 10 becomes 10000 ms, while 0 or
        // a negative value keeps the default of 30000 ms.
        long interval = CommonUtils.getAdRequestInterval(context, adType);
        if (interval > 0) {
            intervalMillis = interval * 1000;
        }

        this.context = context;
        this.adType = adType;
    }

    public int getAdType() {
        return adType;
    }

    /**
     * 尝试通过
     *
     * @return 是否通过
     */
    public boolean tryPass(boolean test) {

        boolean canPass = false;
        currentTime = System.currentTimeMillis();

        // Since lastTriggerTime starts at 0, the first real call passes. With test set to true the
        // call never passes and the timestamp is left alone. A call inside the gap returns false
        // without resetting the timer.
        if (!test && currentTime - lastTriggerTime >= intervalMillis) {

            lastTriggerTime = currentTime;
            canPass = true;
        }

        return canPass;
    }

}
