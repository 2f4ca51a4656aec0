package net.adlayout.ad;

/**
 * Stand-in for the ad network's banner listener.
 */
public interface AdLayoutListener
{
	void onReceiveAd(int size);
	void onFailedToReceiveAd(int code);
	void onClickAd(int code);
}
