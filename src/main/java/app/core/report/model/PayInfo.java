package app.core.report.model;

/**
 * A recharge page address: its id, the address and the address it is to be replaced by.
 */
public class PayInfo {
	private String id;
	private String url;
	private String replaceUrl;

	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getReplaceUrl() {
		return replaceUrl;
	}
}
