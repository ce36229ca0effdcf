/*
 * Reads the bundled adapt_config.xml asset once and exposes its per-build switches through a
 * lazily created singleton. The constructor first sets every field to a default, then parses the
 * asset and passes the root element through the apply methods. Each apply method reads one child
 * element and writes into the shared static instance. A missing asset, a parse failure or an
 * absent child leaves the matching default in place. Fields are only set during construction, so
 * the getters return fixed values afterwards.
 */
package com.tormelin;

import android.text.TextUtils;
import android.view.View;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.XmlUtils;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

// 适配配置
public class AdaptConfig {

	private static final String configFileName = "adapt_config.xml";
	private static final String pathRootTag = "path_root";
	private static final String panelUpdateTag = "panel_update";
	private static final String wizardTag = "wizard";
	private static final String appAdTag = "app_ad";
	private static final String specialSortTag = "speical_sort";
	private static final String pushTag = "push";
	private static final String changeToWlanTag = "change_to_wlan";
	private static final String noSysPushTag = "no_sys_push";
	
	// Attrs
	private static final String visibilityAttr = "visibility";
	private static final String enabledAttr = "enabled";

	// Attr Values
	// 适用于panel_update visibility
	private static final String visibleValue = "visible";
	private static final String invisibleValue = "invisible";
	private static final String goneValue = "gone";
	private static final String falseValue = "false";
	private static final String trueValue = "true";

	/**
	 * Root directory used when the asset has no non-empty path_root text.
	 */
	public static final String defaultRootPath = AppConfig.rootDirPrefixed;

	private String rootPath;

	/**
	 * Holds one of the View visibility constants. It starts as View.VISIBLE, and only the
	 * panel_update element can switch it to INVISIBLE or GONE.
	 */
	private int visibilityState;

	private boolean changeToWlanEnabled;
	private boolean pushEnabled;
	private boolean specialSortEnabled;
	private boolean appAdEnabled;
	private boolean wizardEnabled;
	private boolean noSysPushEnabled;
	private static AdaptConfig instance;

	private AdaptConfig() {
		this.rootPath = defaultRootPath;
		this.visibilityState = View.VISIBLE;
		this.wizardEnabled = true;
		this.appAdEnabled = true;
		this.specialSortEnabled = false;
		this.pushEnabled = false;
		this.changeToWlanEnabled = false;
		this.noSysPushEnabled = false;
		// Must come before applyConfig, because the static apply methods write their results
		// through instance. On first construction instance would otherwise still be null.
		instance = this;
		applyConfig(loadAdaptConfigDocument());
	}

	/**
	 * Opens the asset through ApplicationInit.appContext, so that context must be set before the
	 * first getInstance call. Any exception, including a missing asset or a null context, is
	 * logged and yields null, which keeps every default.
	 */
	private static Document loadAdaptConfigDocument() {
		Document result = null;
		try {
			DocumentBuilder documentBuilder = DocumentBuilderFactory
					.newInstance().newDocumentBuilder();
			result = documentBuilder.parse(ApplicationInit.appContext.getAssets()
					.open(configFileName));
		} catch (Exception e) {
			Logger.logError(e);
		}
		return result;
	}

	public static AdaptConfig getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * The holder class is initialized on the first getInstance call, which runs the constructor
	 * exactly once; JVM class initialization makes that single creation thread-safe.
	 */
	private static class InstanceHolder {
		public static AdaptConfig INSTANCE = new AdaptConfig();
	}

	/**
	 * Ads default to enabled. Only an enabled attribute equal to "false" in any letter case turns
	 * them off, so "no" or "0" leave them on.
	 */
	private static void applyAppAdConfig(Element confElement) {
		if (null != confElement) {
			Element child = XmlUtils.findChild(confElement, appAdTag);
			if (null != child) {
				String attr = child.getAttribute(enabledAttr);
				if (!TextUtils.isEmpty(attr)) {
					if (falseValue.equalsIgnoreCase(attr)) {
						instance.appAdEnabled = false;
					}
				}
			}
		}
	}

	/**
	 * Opposite rule to the ad switch: this stays off unless enabled equals "true" ignoring case.
	 * For example, "TRUE" turns it on and "yes" does not.
	 */
	private static void applyChangeToWlanConfig(Element confElement) {
		if (null != confElement) {
			Element child = XmlUtils.findChild(confElement, changeToWlanTag);
			if (null != child) {
				String attr = child.getAttribute(enabledAttr);
				if (!TextUtils.isEmpty(attr)) {
					if (trueValue.equalsIgnoreCase(attr)) {
						instance.changeToWlanEnabled = true;
					}
				}
			}
		}

	}

	/**
	 * A null document or root element leaves all defaults untouched. Each step reads a different
	 * child, so their order does not change the result.
	 */
	private static void applyConfig(Document confDocument) {
		if (null != confDocument) {
			Element confElement = confDocument.getDocumentElement();
			if (null != confElement) {
				applyPathRootConfig(confElement);
				applyPanelUpdateConfig(confElement);
				applyWizardConfig(confElement);
				applyAppAdConfig(confElement);
				applySpecialSortConfig(confElement);
				applyPushConfig(confElement);
				applyChangeToWlanConfig(confElement);
				applyNoSysPushConfig(confElement);
			}
		}
	}

	private static void applyNoSysPushConfig(Element confElement) {
		if (null != confElement) {
			Element child = XmlUtils.findChild(confElement, noSysPushTag);
			if (null != child) {
				String attr = child.getAttribute(enabledAttr);
				if (!TextUtils.isEmpty(attr)) {
					if (trueValue.equalsIgnoreCase(attr)) {
						instance.noSysPushEnabled = true;
					}
				}
			}
		}
	}

	private static void applyPushConfig(Element confElement) {
		if (null != confElement) {
			Element child = XmlUtils.findChild(confElement, pushTag);
			if (null != child) {
				String attr = child.getAttribute(enabledAttr);
				if (!TextUtils.isEmpty(attr)) {
					if (trueValue.equalsIgnoreCase(attr)) {
						instance.pushEnabled = true;
					}
				}
			}
		}
	}

	/**
	 * Adds File.separator when it is missing, so "reader" becomes "/reader" while "/reader" is
	 * kept as is. Empty or absent text keeps defaultRootPath.
	 */
	private static void applyPathRootConfig(Element confElement) {
		if (null != confElement) {
			String rootPath = XmlUtils.findChildText(confElement, pathRootTag);
			if (!TextUtils.isEmpty(rootPath)) {
				String separator = File.separator;
				instance.rootPath = rootPath.startsWith(separator) ? rootPath
						: separator + rootPath;
			}
		}
	}

	private static void applySpecialSortConfig(Element confElement) {
		if (null != confElement) {
			Element child = XmlUtils.findChild(confElement, specialSortTag);
			if (null != child) {
				String attr = child.getAttribute(enabledAttr);
				if (!TextUtils.isEmpty(attr)) {
					if (trueValue.equalsIgnoreCase(attr)) {
						instance.specialSortEnabled = true;
					}
				}
			}
		}
	}

	/**
	 * Only "invisible" or "gone", in any case, change the state. "visible" or any other text keeps
	 * View.VISIBLE.
	 */
	private static void applyPanelUpdateConfig(Element confElement) {
		if (null != confElement) {
			Element child = XmlUtils.findChild(confElement, panelUpdateTag);
			if (null != child) {
				String attr = child.getAttribute(visibilityAttr);
				if (!TextUtils.isEmpty(attr)) {
					if (invisibleValue.equalsIgnoreCase(attr)) {
						instance.visibilityState = View.INVISIBLE;
					} else if (goneValue.equalsIgnoreCase(attr)) {
						instance.visibilityState = View.GONE;
					}
				}
			}
		}
	}

	/**
	 * Uses the same false-only rule as the ad switch.
	 */
	private static void applyWizardConfig(Element confElement) {
		if (null != confElement) {
			Element child = XmlUtils.findChild(confElement, wizardTag);
			if (null != child) {
				String attr = child.getAttribute(enabledAttr);
				if (!TextUtils.isEmpty(attr)) {
					if (falseValue.equalsIgnoreCase(attr)) {
						instance.wizardEnabled = false;
					}
				}
			}
		}
	}

	public String getRootPath() {
		return rootPath;
	}

	/**
	 * Returns a View visibility constant that can be passed straight to View.setVisibility.
	 */
	public int getVisibility() {
		return visibilityState;
	}

	public boolean isChangeToWlan() {
		return changeToWlanEnabled;
	}

	public boolean isPush() {
		return pushEnabled;
	}

	public boolean isSpecialSort() {
		return specialSortEnabled;
	}

	public boolean isAppAdEnabled() {
		return appAdEnabled;
	}

	public boolean isWizardEnabled() {
		return wizardEnabled;
	}
	public boolean isNoSysPush() {
		return noSysPushEnabled;
	}

}
