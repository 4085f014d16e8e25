/*
 * Hosts a MoreAppsView full-screen and returns its outcome: a next action gives RESULT_OK with its
 * key-values under the "nextAction" extra, otherwise RESULT_CANCELED; either way the activity then
 * finishes.
 */
package kr.co.sysavan.moreapps

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class MoreAppsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = MoreAppsView(this)
        setContentView(view)
        view.setOnCloseMoreAppsHandler { _, moreAppsNextActionData ->
            moreAppsNextActionData?.let {
                val bundle = it.keyvalues
                val intent = Intent()
                intent.putExtra("nextAction", bundle)
                this.setResult(RESULT_OK, intent)
            } ?: run {
                this.setResult(RESULT_CANCELED)
            }
            finish()
        }
    }
}
