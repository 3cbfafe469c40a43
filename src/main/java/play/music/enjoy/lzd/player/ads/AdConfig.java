package play.music.enjoy.lzd.player.ads;

import play.music.enjoy.lzd.player.common.c.Constants;

/**
 * 该类用于承载来自服务器的广告策略配置信息
 */
public class AdConfig {
    /**
     * These defaults are repeated in resetDefaults and must match.
     */
    public int mode = 2;

    public int startHour = 0;

    public int endHour = 24;

    public int weight = 1;

    public int enabled = 1;

    /**
     * 默认构造方法
     */
    public AdConfig() {}

    /**
     * 和toConfigString()方法对应的构造方法
     * @param configString
     */
    public AdConfig(String configString) {
        // This accepts exactly five comma-separated integers, as written by toConfigString; any
        // other count keeps all defaults. A bad field stops parsing and keeps the fields before
        // it, e.g. "3,x,5,1,1" sets only mode to 3.
        if (!Constants.isEmptyString(configString)) {
            String[] arr = configString.split(",");
            if (arr != null && arr.length == 5) {
                try {
                    this.mode = Integer.valueOf(arr[0]);
                    this.startHour = Integer.valueOf(arr[1]);
                    this.endHour = Integer.valueOf(arr[2]);
                    this.weight = Integer.valueOf(arr[3]);
                    this.enabled = Integer.valueOf(arr[4]);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * 将Config的各个字段拼接成字符串方便存储
     * 格式=>[mode(Int),startHour(Int),endHour(Int),weight(Int),enabled(Int)]
     * @return config string
     */
    public String toConfigString() {
        StringBuilder sb = new StringBuilder();
        sb.append(mode).append(",");
        sb.append(startHour).append(",");
        sb.append(endHour).append(",");
        sb.append(weight).append(",");
        sb.append(enabled);
        return sb.toString();
    }

    /**
     * 恢复默认值
     */
    public void resetDefaults() {
        this.mode = 2;
        this.startHour = 0;
        this.endHour = 24;
        this.weight = 1;
        this.enabled = 1;
    }
}
