// Stand-in for the MagicIndicator UI library (net.lucode.hackware.magicindicator), which the
// registry does not serve: the navigator a MagicIndicator shows and forwards page changes to.
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
