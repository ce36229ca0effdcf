package app.billing.event;

import app.billing.events.EventBus;

/**
 * Turns what the user does on the recharge-success page into events for the open pay screens:
 * the page showing refreshes them, continuing updates them, going back closes them.
 */
public class RechargeNotifier {
	public static void onSuccessShown() {
		EventBus.refresh();
	}

	public static void onContinueClicked() {
		EventBus.update();
	}

	public static void onBackClicked() {
		EventBus.close();
	}
}
