/*
 * Robolectric tests that fake WebView navigations by calling the shadow's WebViewClient directly,
 * then check what reaches the close handler. They cover the callback form of showMoreAppsView with
 * a kids lock, the suspend form released by a link or the back key, and the result
 * MoreAppsActivity returns.
 */
package kr.co.sysavan.moreapps

import android.app.Activity
import android.net.Uri
import android.os.Looper.getMainLooper
import android.view.*
import android.webkit.WebView
import kotlinx.coroutines.*
import kr.co.sysavan.sscore.SSActivityLifeCycle
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MoreAppsTest {
    /**
     * The callbacks are registered before setup(), so the tracker sees this activity resume and
     * holds it as the current activity.
     */
    private val activity = getApplication().registerActivityLifecycleCallbacks(SSActivityLifeCycle)
        .let { buildActivity(Activity::class.java).setup().get() }

    /**
     * Takes the last child of the content frame, which is the most recently added view, and casts
     * it to MoreAppsView.
     */
    private fun top(a: Activity = activity) =
        a.findViewById<ViewGroup>(android.R.id.content).run { getChildAt(childCount - 1) as MoreAppsView }
    /**
     * The default link carries app=a and store=b, which the tests expect to see back.
     */
    private fun go(view: ViewGroup, url: String = "moreapps://nextaction?app=a&store=b") =
        (view.getChildAt(0) as WebView).let { shadowOf(it).webViewClient.shouldOverrideUrlLoading(it, url) }

    @Test
    fun nextActionWaitsForKidsLockThenDismissesAndCallsHandler() {
        var unlock = {}
        var keys: Set<String>? = null
        // The kids-lock delegate only stores the unlock callback, so nothing closes until the test
        // calls unlock().
        val view = MoreApps.showMoreAppsView(activity, "https://a.example/", { _, u -> unlock = u }) { v, data ->
            assertNull(v.parent)
            keys = data!!.keyvalues.keySet()
        }
        val url = Uri.parse(shadowOf(view.getChildAt(0) as WebView).lastLoadedUrl)
        // The loaded URL must carry utm_source set to the package name and utm_medium set to
        // "app_google".
        assertEquals(listOf(activity.packageName, "app_google"), listOf("utm_source", "utm_medium").map(url::getQueryParameter))
        assertFalse(go(view, "https://a.example/b"))
        // The link is intercepted, but the view stays on top while the lock is pending.
        assertTrue(go(view) && top() == view)
        unlock()
        assertEquals(setOf("app", "store"), keys)
    }

    @Test
    fun suspendFormOverResumedActivityGivesDataOrNullOnBackRelease() {
        for (back in listOf(false, true)) {
            // Idling the main looper lets the coroutine run until it suspends with the view shown.
            val result = CoroutineScope(Dispatchers.Main).async { MoreApps.showMoreAppsView(showKidsLockDelegate = null) }
            shadowOf(getMainLooper()).idle()
            if (back) for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP))
                // Both back-key events must be consumed while the result is still pending.
                assertTrue(result.isActive && activity.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_BACK)))
            else go(top())
            shadowOf(getMainLooper()).idle()
            // A link completes the call with its data, and the back key completes it with null.
            assertEquals(if (back) null else "a", result.getCompleted()?.keyvalues?.getString("app"))
        }
        // Pausing a new activity leaves the tracker with no current activity, so the call without
        // an activity throws.
        buildActivity(Activity::class.java).setup().pause()
        assertThrows(NullPointerException::class.java) { MoreApps.showMoreAppsView() }
    }

    @Test
    fun activityGivesNextActionOrCancels() {
        for (data in listOf(true, false)) {
            val a = buildActivity(MoreAppsActivity::class.java).setup().get()
            if (data) go(top(a)) else top(a).finishMoreApps(null)
            // Collects the result code and the "app" value from the "nextAction" bundle extra.
            // Cancelling gives RESULT_CANCELED and no intent.
            val result = shadowOf(a).run { listOf(resultCode, resultIntent?.getBundleExtra("nextAction")?.getString("app")) }
            assertEquals(if (data) listOf(Activity.RESULT_OK, "a") else listOf(Activity.RESULT_CANCELED, null), result)
            assertTrue(a.isFinishing)
        }
    }
}
