package app.pay.event;

/**
 * A pay screen that follows the pay flow: a payment finished, the swipe-to-exit finished, the
 * loading indicator was dismissed.
 */
public interface PayEventListener {
	void onPayFinished();

	void onFlingExitDone();

	void onLoadingDismissed();
}
