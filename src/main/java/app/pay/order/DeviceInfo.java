/*
 * Collects device and locale details into one shared object and renders them as "Key:value" pairs
 * joined by "&". toString first fills each still-unset field from DeviceUtils, UiUtil or
 * PayConstants.uniqueGuid, then appends the ServerId from PayManager's config. describe instead
 * emits the inherited encoded form behind a "DeviceInfo=" prefix through
 * NetworkChecker.encodeParam.
 */
package app.pay.order;

import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.frame.UiUtil;
import app.util.PayManager;

import app.codec.Joiner;
import app.util.DeviceUtils;
import app.util.NetworkChecker;

public class DeviceInfo extends VipContract{
	
	private static DeviceInfo sInstance = null;
	
	/**
	 * Created on the first call and reused afterwards, so values one caller sets are seen by every
	 * other caller.
	 */
	public static DeviceInfo getInstance(){
		if(sInstance == null){
			sInstance = new DeviceInfo();
		}
		return sInstance;
	}
	public int screenWidth = 0 ;
	public int screenHeight = 0;
	public String imei = null;
	public String uniqueGuid = "";
	public String androidId = "";
	public String localLanguage = null;
	public String phoneModel = null;
	public String sdkVersion = null;
	public String releaseVersion = null;
	
	/**
	 * Fills only fields still at their unset value (0, null, or empty uniqueGuid/androidId), so values
	 * assigned earlier are kept.
	 */
	private void fillDefaults(){
		if(this.screenWidth == 0){
			this.screenWidth = DeviceUtils.getScreenWidth();
		}
		if(this.screenHeight == 0){
			this.screenHeight = DeviceUtils.getScreenHeight();
		}
		// If getImei yields null, the field stays null and the lookup repeats on each later
		// toString.
		if(this.imei == null){
			this.imei = DeviceUtils.getImei();
		}
		if(StringUtil.isEmpty(this.uniqueGuid)){
			this.uniqueGuid = PayConstants.uniqueGuid;
		}
		if(StringUtil.isEmpty(this.androidId)){
			this.androidId = UiUtil.getAndroidId();
		}
		if(this.localLanguage == null){
			this.localLanguage = DeviceUtils.getLocalLanguage();
		}
		if(this.phoneModel == null){
			// Spaces are removed from the model name, so "Model X 1" becomes "ModelX1".
			this.phoneModel = DeviceUtils.getPhoneModel().replaceAll(" ","");
		}
		if(this.sdkVersion == null){
			this.sdkVersion = DeviceUtils.getSdkVersion();
		}


		if(this.releaseVersion == null){
			this.releaseVersion = DeviceUtils.getReleaseVersion();
		}
	}
	
	@Override
	public String describe(){
		return "DeviceInfo=" + NetworkChecker.encodeParam(getEncoded()) ;
	}
	
	@Override
	public String toString(){
		// fillDefaults runs outside the try, so an exception from a lookup reaches the caller
		// instead of yielding "".
		fillDefaults();
		try{
			// Values are concatenated as they stand, so a field still null after filling appears
			// as the text "null".
			String str = "ScreenWidth:"+screenWidth+"&ScreenHeight:"+screenHeight
					+"&IMEI:"+imei+"&UniqueGuid:"+uniqueGuid

					+"&AndroidIdForDeviceGUID:"+androidId+"&LocalLanguage:"+localLanguage
					+"&PhoneModel:"+phoneModel+"&SDKVersion:"+sdkVersion
					+"&ReleaseVersion:"+ releaseVersion

					+"&ServerId:"+PayManager.getInstance().config.serverId;
			return Joiner.join(str, "&").toString();
		}catch(Exception e1){
			e1.printStackTrace();
		}
		return "";
	}
}
