/*
 * Built-in fallback unit ids, used by AdSourceFactory when a strat carries no id of its own.
 * getUnitId picks one of five tables by company code, and the chosen table picks an id by
 * strat.index. Each table knows the same fourteen indexes: 2, 3, 4, 7, 8, 9, 50 to 54 and 61 to
 * 63. Any other index returns null. Some indexes share an id, so two placements can resolve to the
 * same unit.
 */
package play.music.enjoy.player.ads;

import play.music.enjoy.lzd.player.gg.database.Strat;

public class AdUnitIds {

    /**
     * Only compant picks the table; type is not consulted, so strats of every type get the same
     * id for a company. Codes 2, 8 and 12 go to the Facebook tables and 3 and 9 to the AdMob
     * tables. Any other code, 11 included, yields null.
     */
    public static String getUnitId(Strat strat) {
        // Trace: compant 12 with index 61 goes to getFacebookUnitC and returns the id that table
        // gives index 54. Compant 11, or any index outside the fourteen, returns null, and
        // createAdSource passes that null to the source as its id. Such a source then passes
        // hasValidId only if the database holds an id for its placement, type and company.
        switch (strat.compant) {
            case 2:
                return getFacebookUnitA(strat);
            case 3:
                return getAdMobUnitB(strat);
            case 8:
                return getFacebookUnitB(strat);
            case 9:
                return getAdMobUnitA(strat);
            case 12:
                return getFacebookUnitC(strat);
            default:
                break;
        }
        return null;
    }

    /**
     * Table for company 2. Indexes 8 and 9 share one id, and 61, 62 and 63 repeat the ids of 54,
     * 53 and 52 in that order.
     */
    private static String getFacebookUnitA(Strat strat) {
        switch (strat.index) {
            case 2:
                return "YOUR_FACEBOOK_PLACEMENT_ID_01";
            case 3:
                return "YOUR_FACEBOOK_PLACEMENT_ID_02";
            case 4:
                return "YOUR_FACEBOOK_PLACEMENT_ID_03";
            case 7:
                return "YOUR_FACEBOOK_PLACEMENT_ID_04";
            case 8:
                return "YOUR_FACEBOOK_PLACEMENT_ID_05";
            case 9:
                return "YOUR_FACEBOOK_PLACEMENT_ID_05";
            case 50:
                return "YOUR_FACEBOOK_PLACEMENT_ID_06";
            case 51:
                return "YOUR_FACEBOOK_PLACEMENT_ID_07";
            case 52:
                return "YOUR_FACEBOOK_PLACEMENT_ID_08";
            case 53:
                return "YOUR_FACEBOOK_PLACEMENT_ID_09";
            case 54:
                return "YOUR_FACEBOOK_PLACEMENT_ID_10";
            case 61:
                return "YOUR_FACEBOOK_PLACEMENT_ID_10";
            case 62:
                return "YOUR_FACEBOOK_PLACEMENT_ID_09";
            case 63:
                return "YOUR_FACEBOOK_PLACEMENT_ID_08";
            // Any index not listed, 0 or 1 for instance, ends here and yields null.
            default:
                break;
        }
        return null;
    }

    /**
     * Table for company 8, mirrored the same way. Example: index 62 returns the same id as index
     * 53. Index 4 here returns the id that getFacebookUnitA gives indexes 8 and 9.
     */
    private static String getFacebookUnitB(Strat strat) {
        switch (strat.index) {
            case 2:
                return "YOUR_FACEBOOK_PLACEMENT_ID_11";
            case 3:
                return "YOUR_FACEBOOK_PLACEMENT_ID_12";
            case 4:
                return "YOUR_FACEBOOK_PLACEMENT_ID_05";
            case 7:
                return "YOUR_FACEBOOK_PLACEMENT_ID_13";
            case 8:
                return "YOUR_FACEBOOK_PLACEMENT_ID_14";
            case 9:
                return "YOUR_FACEBOOK_PLACEMENT_ID_14";
            case 50:
                return "YOUR_FACEBOOK_PLACEMENT_ID_15";
            case 51:
                return "YOUR_FACEBOOK_PLACEMENT_ID_16";
            case 52:
                return "YOUR_FACEBOOK_PLACEMENT_ID_17";
            case 53:
                return "YOUR_FACEBOOK_PLACEMENT_ID_18";
            case 54:
                return "YOUR_FACEBOOK_PLACEMENT_ID_19";
            case 61:
                return "YOUR_FACEBOOK_PLACEMENT_ID_19";
            case 62:
                return "YOUR_FACEBOOK_PLACEMENT_ID_18";
            case 63:
                return "YOUR_FACEBOOK_PLACEMENT_ID_17";
            default:
                break;
        }
        return null;
    }

    /**
     * Table for company 12 with the same shape: 8 and 9 share an id, and 61, 62 and 63 reuse the
     * ids of 54, 53 and 52.
     */
    private static String getFacebookUnitC(Strat strat) {
        switch (strat.index) {
            case 2:
                return "YOUR_FACEBOOK_PLACEMENT_ID_20";
            case 3:
                return "YOUR_FACEBOOK_PLACEMENT_ID_21";
            case 4:
                return "YOUR_FACEBOOK_PLACEMENT_ID_22";
            case 7:
                return "YOUR_FACEBOOK_PLACEMENT_ID_23";
            case 8:
                return "YOUR_FACEBOOK_PLACEMENT_ID_24";
            case 9:
                return "YOUR_FACEBOOK_PLACEMENT_ID_24";
            case 50:
                return "YOUR_FACEBOOK_PLACEMENT_ID_25";
            case 51:
                return "YOUR_FACEBOOK_PLACEMENT_ID_26";
            case 52:
                return "YOUR_FACEBOOK_PLACEMENT_ID_27";
            case 53:
                return "YOUR_FACEBOOK_PLACEMENT_ID_28";
            case 54:
                return "YOUR_FACEBOOK_PLACEMENT_ID_29";
            case 61:
                return "YOUR_FACEBOOK_PLACEMENT_ID_29";
            case 62:
                return "YOUR_FACEBOOK_PLACEMENT_ID_28";
            case 63:
                return "YOUR_FACEBOOK_PLACEMENT_ID_27";
            default:
                break;
        }
        return null;
    }


    /**
     * Table for company 9. Indexes 61 to 63 reuse the ids of 54 down to 52 as in the other tables,
     * but here 8 and 9 return different ids.
     */
    private static String getAdMobUnitA(Strat strat) {
        switch (strat.index) {
            case 2:
                return "YOUR_ADMOB_AD_UNIT_ID_01";
            case 3:
                return "YOUR_ADMOB_AD_UNIT_ID_02";
            case 4:
                return "YOUR_ADMOB_AD_UNIT_ID_03";
            case 7:
                return "";
            case 8:
                return "YOUR_ADMOB_AD_UNIT_ID_04";
            case 9:
                return "YOUR_ADMOB_AD_UNIT_ID_05";
            case 50:
                return "YOUR_ADMOB_AD_UNIT_ID_06";
            case 51:
                return "YOUR_ADMOB_AD_UNIT_ID_07";
            case 52:
                return "YOUR_ADMOB_AD_UNIT_ID_08";
            case 53:
                return "YOUR_ADMOB_AD_UNIT_ID_09";
            case 54:
                return "YOUR_ADMOB_AD_UNIT_ID_10";
            case 61:
                return "YOUR_ADMOB_AD_UNIT_ID_10";
            case 62:
                return "YOUR_ADMOB_AD_UNIT_ID_09";
            case 63:
                return "YOUR_ADMOB_AD_UNIT_ID_08";
            default:
                break;
        }
        return null;
    }

    /**
     * Table for company 3, laid out like getAdMobUnitA: 8 and 9 differ, and 61 to 63 reuse 54 down
     * to 52.
     */
    private static String getAdMobUnitB(Strat strat) {
        switch (strat.index) {
            case 2:
                return "YOUR_ADMOB_AD_UNIT_ID_11";
            case 3:
                return "YOUR_ADMOB_AD_UNIT_ID_12";
            case 4:
                return "YOUR_ADMOB_AD_UNIT_ID_13";
            case 7:
                return "";
            case 8:
                return "YOUR_ADMOB_AD_UNIT_ID_14";
            case 9:
                return "YOUR_ADMOB_AD_UNIT_ID_15";
            case 50:
                return "YOUR_ADMOB_AD_UNIT_ID_16";
            case 51:
                return "YOUR_ADMOB_AD_UNIT_ID_17";
            case 52:
                return "YOUR_ADMOB_AD_UNIT_ID_18";
            case 53:
                return "YOUR_ADMOB_AD_UNIT_ID_19";
            case 54:
                return "YOUR_ADMOB_AD_UNIT_ID_20";
            case 61:
                return "YOUR_ADMOB_AD_UNIT_ID_20";
            case 62:
                return "YOUR_ADMOB_AD_UNIT_ID_19";
            case 63:
                return "YOUR_ADMOB_AD_UNIT_ID_18";
            default:
                break;
        }
        return null;
    }

}
