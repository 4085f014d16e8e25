/*
 * Builds a MoreAppsView, lays it over the given activity's content layout and reports when it
 * closes. The callback-based builder adds UTM referrer parameters to the start URL and makes the
 * view focusable so it gets the back key. It also installs a close handler that dismisses the view
 * before passing the next-action data to the caller's handler. The suspend variant wraps that
 * builder on the main thread and resumes with the data given on close.
 */
package kr.co.sysavan.moreapps

import android.app.Activity
import android.net.Uri
import android.view.KeyEvent
import android.view.ViewGroup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kr.co.sysavan.sscore.SSActivityLifeCycle
import kr.co.sysavan.sscore.SSLogger
import kr.co.sysavan.sscore.SSMarket
import kotlin.coroutines.resume

object MoreApps {
    internal val logger = SSLogger.getLogger { }

    public const val MOREAPPS_URL_TEST = "https://git.vendor.example/pages/tech/moreapps"
    public const val MOREAPPS_URL_PRODUCTION = "https://moreapps.vendor.example/"

    /**
     * Sets the UTM source from the package name and the medium to "app_" plus the current market
     * value, then adds them as referrer parameters to url; the view loads this result.
     */
    private fun fillQueryString(url: String): String {
        val utm = SSMarket.UTMParams().also {
            it.utmSource = SSMarket.UTMParams.utmSourceFromPackageName
            it.utmMedium = "app_${SSMarket.myMarket.value}"
        }
        val uri = utm.uriAddedReferrer(Uri.parse(url))
        return uri.toString()
    }

    /**
     * Returns null when the view closes without a next action, as the back key does. The default
     * activity uses !!, so it throws if no current activity is tracked.
     */
    suspend fun showMoreAppsView(
        activity: Activity = SSActivityLifeCycle.currentActivity!!,
        startUrl: String = MOREAPPS_URL_PRODUCTION,
        showKidsLockDelegate: MoreAppsView.ShowKidsLockDelegate?,
    ): MoreAppsNextActionData? {
        // Views must be created and attached on the Android main thread, so the whole body runs on
        // Dispatchers.Main.
        return withContext(Dispatchers.Main) {
            // Shows the view and resumes once it is closed, with the chosen next action (if any)
            suspendCancellableCoroutine { cont ->
                val view = showMoreAppsView(activity, startUrl, showKidsLockDelegate,
                    MoreAppsView.OnCloseMoreAppsHandler { _, moreAppsNextActionData ->
                        cont.resume(moreAppsNextActionData)
                    })
                cont.invokeOnCancellation { view.post { view.dismiss() } }
            }
        }
    }

    @JvmOverloads
    fun showMoreAppsView(
        activity: Activity = SSActivityLifeCycle.currentActivity!!,
        startUrl: String = MOREAPPS_URL_PRODUCTION,
        showKidsLockDelegate: MoreAppsView.ShowKidsLockDelegate? = null,
        onCloseMoreAppsHandler: MoreAppsView.OnCloseMoreAppsHandler? = null
    ): MoreAppsView {
        val moreAppsView = MoreAppsView(activity)
        moreAppsView.startUrl = fillQueryString(startUrl)
        // Without focus, the key listener below would never receive KEYCODE_BACK.
        moreAppsView.isFocusableInTouchMode = true
        moreAppsView.isFocusable = true
        moreAppsView.requestFocus()
        moreAppsView.showKidsLockDelegate = showKidsLockDelegate
        // Back key closes the view on release and is always consumed
        moreAppsView.setOnKeyListener { _, keyCode, keyEvent ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Only ACTION_UP closes the view, so one press closes it once; ACTION_DOWN is
                // still consumed so the host activity does not handle back as well.
                if (keyEvent.action == KeyEvent.ACTION_UP) {
                    moreAppsView.finishMoreApps(null)
                }
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
        moreAppsView.setOnCloseMoreAppsHandler { view: MoreAppsView, moreAppsNextActionData: MoreAppsNextActionData? ->
            view.dismiss()
            // Runs after dismiss(), so the caller's handler always sees an already dismissed view.
            onCloseMoreAppsHandler?.onCloseMoreApps(view, moreAppsNextActionData)
        }
        // Added as the last child of the activity's content root, so it draws above the existing
        // content.
        activity.findViewById<ViewGroup>(android.R.id.content)
            .addView(moreAppsView)
        return moreAppsView
    }
}
