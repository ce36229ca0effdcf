/*
 * Advert file locations relative to writable storage; the %d pattern takes an item index and the
 * %s pattern an image hash.
 */
package com.tormelin.home;

public interface AdvUrls {
    String PANDA_INIT_ADV_URL = "pandainitadvurl";

    String ADV_DIR = "/download/adv";
    String ADV_FILE = ADV_DIR + "/91xmks.adv";
    String ADV_FILE_IMG = ADV_DIR + "/91xmks.adv.img";
    String ADV_ROOT_IMG = ADV_DIR + "/91xmks.adv.root.img";
    String ADV_FILE_FORMAT = ADV_DIR + "/91xmks.adv_%d.img";
    String ADV_IMG_FORMAT = ADV_DIR + "/img/%s.img";

}
