/*
 * Holds the query parameters of an intercepted next-action link as a Bundle.
 */
package kr.co.sysavan.moreapps

import android.os.Bundle

class MoreAppsNextActionData(val keyvalues: Bundle)
