/* Stand-in for MagicIndicator 1.x (net.lucode.hackware.magicindicator, JitPack only): a working tab strip with the members the app calls. */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

/** Bounds of one title, in the navigator's coordinates. */
public class PositionData {
    public int mLeft;
    public int mTop;
    public int mRight;
    public int mBottom;

    public int width() {
        return mRight - mLeft;
    }
}
