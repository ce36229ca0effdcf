package app.dispatch;

/**
 * What a pay action carries to its handler and back: the action's id, its data and parameter,
 * and the extra the handler answers with.
 */
public class ActionData {
	public int actionId;
	public Object data;
	public String param;
	public Object extra;
}
