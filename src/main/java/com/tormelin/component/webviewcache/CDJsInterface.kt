/*
 * Bridges JavaScript calls from a CDWebView to native handlers and sends replies back to the page.
 * A page calls request with a method name and a JSON string, which is parsed into
 * CDJsInterfaceParamsData and dropped if it has no requestId. Otherwise handleReceivedRequest runs
 * on the scope made by bind and forwards validated fields to the web view's cdJsBridgeListener.
 * For methods with a result, responseToWebView serializes the data and calls the page's
 * nativeOnResponse on the main thread. bind must come before any request, and unbind detaches the
 * bridge and cancels pending work.
 */
package com.tormelin.component.webviewcache

import android.annotation.SuppressLint
import android.os.Build
import android.webkit.JavascriptInterface
import com.tormelin.component.core.CDComponent
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CDJsInterface {
    /**
     * Set by bind and cleared by unbind. Every listener call goes through it, so while it is null
     * each handler does nothing and hasBind reports false.
     */
    var webView: CDWebView? = null
    /**
     * Created in bind. It is null before bind and after unbind, and then request launches nothing.
     */
    var scope: CoroutineScope? = null

    /**
     * A branch that finds a required string blank returns without calling the listener or
     * replying. Only nativeTitleBarVisible, getAppParams and the fallback branch can answer the
     * page. Every other branch only calls the listener.
     */
    private suspend fun handleReceivedRequest(methodName: String, data: CDJsInterfaceParamsData) {
        val paramsJson = data.paramsJson
        when (methodName) {
            "toWeb" -> {
                val url = paramsJson.optString("url")
                if (url.isBlank()) return
                webView?.cdJsBridgeListener?.openWebView(paramsJson, url)
            }
            "toBookDetail" -> {
                val bookId = paramsJson.optString("bookId")
                if (bookId.isBlank()) return
                webView?.cdJsBridgeListener?.showBookDetail(paramsJson, bookId)
            }
            "enableNativePullToRefresh" -> webView?.cdJsBridgeListener?.enableNativePullToRefresh()
            "disableNativePullToRefresh" -> webView?.cdJsBridgeListener?.disableNativePullToRefresh()
            "toBookList" -> {
                // A missing channel becomes "0". isVipArea becomes true only when it equals 1, so
                // a value of 2 is passed as false.
                val channel = paramsJson.optString("channel", "0")
                val title = paramsJson.optString("title")
                val id = paramsJson.optString("id")
                val type = paramsJson.optString("type")
                val isVipArea = paramsJson.optInt("isVipArea", 0)
                if (id.isBlank() || type.isBlank()) return
                webView?.cdJsBridgeListener?.showBookList(paramsJson, channel, title, id, type, isVipArea == 1)
            }
            "nativeTitleBarVisible" -> {
                // A missing visible flag defaults to true. If there is no listener or it returns
                // null, nothing is sent. If it returns false, the page gets respData {"result":
                // false}.
                webView?.cdJsBridgeListener?.nativeTitleBarVisible(paramsJson.optBoolean("visible", true))
                    ?.let {
                        HashMap<String, Any>().apply { put("result", it) }
                    }?.let {
                        data.respData = it
                        responseToWebView(data)
                    }
            }
            "toReadBook" -> {
                val bookId = paramsJson.optString("bookId")
                // A missing chapterIndex is passed as -1, and a missing pageIndex as 0. Only
                // bookId is required.
                val chapterIndex = paramsJson.optInt("chapterIndex", -1)
                val pageIndex = paramsJson.optInt("pageIndex", 0)
                if (bookId.isBlank()) return
                webView?.cdJsBridgeListener?.readBook(paramsJson, bookId, chapterIndex, pageIndex)
            }
            "closePage" -> webView?.cdJsBridgeListener?.closePage()
            "ndAction" -> {
                val ndAction = paramsJson.optString("ndaction")
                if (ndAction.isBlank()) return
                webView?.cdJsBridgeListener?.ndAction(paramsJson, ndAction)
            }
            "toPay" -> webView?.cdJsBridgeListener?.pay(paramsJson, paramsJson.optString("money", "0"), paramsJson.optString("itemId"), paramsJson.optString("hwItemId"))
            "toPaySubs" -> {
                val itemId = paramsJson.optString("itemId")
                val shopItemId = paramsJson.optString("shopItemId")
                val money = paramsJson.optString("money", "0")
                val lastBuyItemId = paramsJson.optString("lastBuyItemId")
                val lastBuyToken = paramsJson.optString("lastBuyToken")
                // A missing vipUpgradeMode defaults to 0, as does a missing selectIndex in
                // toShowVipPayView.
                val vipUpgradeMode = paramsJson.optInt("vipUpgradeMode", 0)
                webView?.cdJsBridgeListener?.paySubs(paramsJson, itemId, shopItemId, money, paramsJson.optString("hwItemId"), paramsJson.optString("couponId"), lastBuyItemId, lastBuyToken, vipUpgradeMode)
            }
            "toPointCenterHome" -> webView?.cdJsBridgeListener?.showPointsCenter()
            "toVipTask" -> webView?.cdJsBridgeListener?.showVipTask()
            "toRechargeVips" -> webView?.cdJsBridgeListener?.showRechargeVipsCard()
            "toRechargeSignCard" -> webView?.cdJsBridgeListener?.showRechargeSignCard()
            "toVipMembership" -> webView?.cdJsBridgeListener?.showVipMembership()
            "toRechargeCoin" -> webView?.cdJsBridgeListener?.showRechargeCoin()
            "getAppParams" -> responseAppParams(data)
            "toShowVipPayView" -> {
                val selectIndex = paramsJson.optInt("selectIndex", 0)
                webView?.cdJsBridgeListener?.showVipPayView(paramsJson, selectIndex)
            }
            "toBookshelf" -> webView?.cdJsBridgeListener?.showBookshelf()
            "toBookstore" -> webView?.cdJsBridgeListener?.showBookstore()
            else -> {
                // Unknown method names go to the listener's unhandledJsBridgeRequest. A reply is
                // sent only when it returns a non-empty map, so null or an empty result leaves the
                // page without a nativeOnResponse.
                webView?.cdJsBridgeListener?.unhandledJsBridgeRequest(methodName, paramsJson)?.let {
                    if (it.isNotEmpty()) {
                        data.respData = it
                        responseToWebView(data)
                    }
                }
            }
        }
    }

    /**
     * Builds the reply from the CDComponent singleton and Build values. Any exception, such as a
     * failed resource lookup, skips the reply entirely.
     */
    private suspend fun responseAppParams(cdJsInterfaceParamsData: CDJsInterfaceParamsData) {
        try {
            val cdComponent = CDComponent.getInstance()
            cdJsInterfaceParamsData.respData =
                hashMapOf<String, Any?>().apply {
                    put("sid", cdComponent.sid)
                    put("chl", cdComponent.channel)
                    put("mt", cdComponent.mt)
                    put("pt", "")
                    put("ver", cdComponent.serverProtocolVersion)
                    put("uniqueAppId", cdComponent.appId)
                    put("langId", cdComponent.langId)
                    put("x", cdComponent.productX)
                    put("coreVer", cdComponent.coreVersion)
                    put("appVer", cdComponent.appVersion)
                    put("sysVer", Build.VERSION.RELEASE)
                    put("device", Build.MODEL)
                    put("sw", cdComponent.screenWidth)
                    put("sh", cdComponent.screenHeight)
                    put("androidId", cdComponent.androidId)
                    put("imei", "")
                    put("guid", cdComponent.guid)
                    put("xguid", cdComponent.xguid)

                    val resources = cdComponent.context.resources
                    // Looks up the status bar height by the platform's resource name and stores it
                    // under the notchScreen key.
                    put("notchScreen", resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android")))

                    var naviBarHeight = 0
                    val resourceId2 = resources.getIdentifier("navigation_bar_height", "dimen", "android")
                    // getIdentifier returns 0 when the platform lacks the resource. In that case
                    // the height stays 0 instead of calling getDimensionPixelSize with an invalid
                    // id.
                    if (resourceId2 != 0) {
                        //根据资源ID获取响应的尺寸值
                        naviBarHeight = resources.getDimensionPixelSize(resourceId2)
                    }
                    put("naviBarHeight", naviBarHeight)
                }

            responseToWebView(cdJsInterfaceParamsData)
        }catch (e: Exception) {
        }
    }

    /**
     * Does nothing once unbound. clearParams is called on data before it is serialized. A null
     * argument sends "{}".
     */
    private suspend fun responseToWebView(data: CDJsInterfaceParamsData?) {
        if (!hasBind()) return
        val json = if (data != null) {
            data.clearParams()
            data.toJsonStr()
        }else {
            "{}"
        }
        webView?.let {
            // The call is switched to the main dispatcher because WebView methods must be called
            // on the UI thread.
            withContext(Dispatchers.Main) {
                it.runJavaScript("nativeOnResponse", json)
            }
        }
    }

    // 绑定 WebView
    @SuppressLint(
        "JavascriptInterface",
        "AddJavascriptInterface"
    )
    /**
     * Calling unbind first removes "cdbridge" from any previous view and cancels that view's
     * pending requests. The new scope uses a SupervisorJob, so one failed request does not cancel
     * the others.
     */
    fun bind(webView: CDWebView) {
        unbind()

        this.webView = webView
        // Exposes this object to the page's JavaScript under the name "cdbridge". Only methods
        // annotated with @JavascriptInterface, here just request, are reachable from the page.
        webView?.addJavascriptInterface(this, "cdbridge")

        scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate + CoroutineName("CDWebViewCoroutineMain"))
    }

    fun hasBind(): Boolean {
        return webView != null
    }

    @JavascriptInterface
    fun request(methodName: String, paramsJsonStr: String) {
        if (methodName.isBlank()) return

        val data: CDJsInterfaceParamsData = try {
            // Gson returns null for empty input, and malformed JSON throws. Both cases fall back
            // to a default instance, which still needs a requestId to go any further.
            Gson().fromJson(paramsJsonStr, CDJsInterfaceParamsData::class.java) ?: CDJsInterfaceParamsData()
        } catch (e: Exception) {
            e.printStackTrace()
            CDJsInterfaceParamsData()
        }

        // 检查 requestId 是否存在，这个值是网页端传过来的
        if (data.requestId.isNullOrBlank()) return
        // Handler errors are caught inside the coroutine, so a failing request sends no reply and
        // does not affect later ones.
        scope?.launch {
            try {
                handleReceivedRequest(methodName, data)
            } catch (e: Throwable) {
            }
        }
    }

    /**
     * Can be called when nothing is bound. Afterwards request launches nothing because scope is
     * null, and responseToWebView returns early because hasBind is false.
     */
    fun unbind() {
        webView?.removeJavascriptInterface("cdbridge")
        webView = null

        scope?.cancel()
        scope = null
    }
}
