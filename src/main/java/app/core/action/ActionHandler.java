package app.core.action;

import app.dispatch.ActionData;

/**
 * Handles the pay actions of one group; returns the action's result code.
 */
public interface ActionHandler {
	int handleAction(int actionId, ActionData actionData);
}
