package app.billing.events;

/**
 * A pay screen that follows recharge events: refresh or update its data, or close.
 */
public interface EventListener {
	void onRefresh();

	void onUpdate();

	void onClose();
}
