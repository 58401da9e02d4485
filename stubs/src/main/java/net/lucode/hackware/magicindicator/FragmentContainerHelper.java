/* Stand-in for MagicIndicator 1.x (net.lucode.hackware.magicindicator, JitPack only): a working tab strip with the members the app calls. */
package net.lucode.hackware.magicindicator;

import java.util.ArrayList;
import java.util.List;

/** Moves the bound indicators to a page when the app switches fragments without a ViewPager. */
public class FragmentContainerHelper {
    private final List<MagicIndicator> indicators = new ArrayList<>();

    public FragmentContainerHelper() {
    }

    public FragmentContainerHelper(MagicIndicator magicIndicator) {
        indicators.add(magicIndicator);
    }

    public void attachMagicIndicator(MagicIndicator magicIndicator) {
        indicators.add(magicIndicator);
    }

    public void handlePageSelected(int selectedIndex) {
        handlePageSelected(selectedIndex, true);
    }

    public void handlePageSelected(int selectedIndex, boolean smooth) {
        for (MagicIndicator indicator : indicators) {
            indicator.onPageSelected(selectedIndex);
            indicator.onPageScrolled(selectedIndex, 0, 0);
        }
    }
}
