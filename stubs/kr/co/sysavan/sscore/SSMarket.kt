// Stand-in for the maker's sscore library.
package kr.co.sysavan.sscore

import android.net.Uri

object SSMarket {
    enum class Market(val value: String) { GOOGLE("google") }

    var myMarket = Market.GOOGLE

    class UTMParams {
        var utmSource: String? = null
        var utmMedium: String? = null

        fun uriAddedReferrer(uri: Uri): Uri = uri.buildUpon().appendQueryParameter("utm_source", utmSource)
            .appendQueryParameter("utm_medium", utmMedium).build()

        companion object {
            val utmSourceFromPackageName get() = SSActivityLifeCycle.currentActivity?.packageName
        }
    }
}
