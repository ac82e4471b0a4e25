/*
 * Robolectric checks of the phone settings screen: saved values on launch, pro-only fields
 * refusing a free user's change, the purchase flow and its message to the watch, applying settings
 * with and without a watch, the Fit permission request, and the store or web links. Rows are found
 * by title through the shared helpers.
 */
package com.miletia.chronos

import android.app.Activity
import android.content.Intent
import android.content.ComponentName
import android.content.IntentFilter
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.miletia.appcommon.ui.AppButton
import com.miletia.appcommon.ui.SwitcherField
import com.miletia.appcommon.wear.WearPreferences
import com.rm.rmswitch.RMSwitch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {

    /**
     * Clicks the switch inside the row with this title.
     */
    private fun MainActivity.tap(title: String) = field(title).findViewById<RMSwitch>(R.id.switcher_field_switch).performClick()

    private fun MainActivity.isOn(title: String) = (field(title) as SwitcherField).isEnableSwitch()

    /**
     * Completes a pro purchase on the activity's billing client and lets the loopers deliver its
     * results.
     */
    private fun MainActivity.pro() = billingClient.completePurchase("pro", "inapp").also { idle() }

    @Test
    fun opensWithTheSavedValuesAndTheFreeLabel() {
        WearPreferences.newInstance().apply {
            // Theme 3 is expected to show the tick of the view named theme4.
            setTheme(3)
            setGoogleFitConnected(true)
            setMiniWidget_1("steps")
            setMiniWidget_middle("bpm")
            setUseReflection(false)
            setSecondsIndicator(1)
            setUseCelsius(false)
        }
        val phone = launchPhone()

        assertEquals("Free", phone.findViewById<TextView>(R.id.pro_or_free_tv).text)
        assertEquals(View.VISIBLE, phone.findViewById<ImageView>(R.id.theme_chooser_theme4_tick).visibility)
        assertTrue(phone.isOn("Connect Google Fit"))
        assertTrue("Steps" in texts(phone.field("Left mini widget")))
        assertTrue("Heart rate" in texts(phone.field("Middle mini widget")))
        // The right widget is never set here, so its default text is expected.
        assertTrue("Phone battery" in texts(phone.field("Right mini widget")))
        assertFalse(phone.isOn("Reflection"))
        assertTrue(phone.isOn("Radar"))
        assertTrue("Normal" in texts(phone.field("Seconds indicator")))
        assertFalse(phone.isOn("Use Celsius"))
        assertTrue(phone.isOn("Show date"))
        assertTrue("Buy pro" in texts(phone.field("Buy pro")))
    }

    @Test
    fun proOnlyFieldsRefuseAFreeUsersChange() {
        val phone = launchPhone()
        phone.tap("Connect Google Fit")
        phone.findViewById<View>(R.id.theme_chooser_theme2).performClick()

        // The refused changes leave the switch off and the first theme ticked, with the pro toast
        // shown.
        assertFalse(phone.isOn("Connect Google Fit"))
        assertEquals(View.VISIBLE, phone.findViewById<ImageView>(R.id.theme_chooser_theme1_tick).visibility)
        assertEquals(View.GONE, phone.findViewById<ImageView>(R.id.theme_chooser_theme2_tick).visibility)
        assertEquals("This is a pro version feature", ShadowToast.getTextOfLatestToast())
        // By this point the billing client has recorded two launched pro flows.
        assertEquals(listOf("pro", "pro"), phone.billingClient.launchedFlows.map { it.sku })
        phone.tap("Show date")
        // Show date starts on, so a free field that accepts the tap turns it off.
        assertFalse("a free field takes the change", phone.isOn("Show date"))
    }

    @Test
    fun whatIsFreeDialogOffersThePurchase() {
        val phone = launchPhone()
        // Launching shows the dialog at once; its negative button starts the purchase.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()

        assertFalse(dialog.isShowing)
        assertEquals("pro", phone.billingClient.launchedFlows.single().sku)
        phone.field("Buy pro").findViewById<View>(R.id.launch_field_bg).performClick()
        // The Buy pro row starts a second flow.
        assertEquals(2, phone.billingClient.launchedFlows.size)
    }

    @Test
    fun aPurchaseTurnsThePhoneAndTheWatchToPro() {
        // The node listens before the phone opens, so it gets the message sent on purchase.
        val watch = probeNode()
        val phone = launchPhone()
        phone.pro()

        assertEquals("Pro", phone.findViewById<TextView>(R.id.pro_or_free_tv).text)
        assertTrue("Rate us" in texts(phone.field("Rate us")))
        assertTrue(watch.last().isPro)
    }

    @Test
    fun applySavesTheSettingsAndTheWatchStoresThem() {
        showWatchFace()
        val phone = launchPhone()
        phone.tap("Show date")
        phone.findViewById<AppButton>(R.id.save_button).performClick()

        assertEquals("Applying to the watch", ShadowToast.getTextOfLatestToast())
        assertFalse(WearPreferences.newInstance().getShowDate())
        // One store serves phone and watch here: undo the phone's writes, so what follows comes from the message.
        watchPrefs.run { setShowDate(true); setTheme(5) }
        // The message to the watch arrives here, writing show date off and theme 0 back over the
        // values just set.
        idle()
        assertFalse(watchPrefs.getShowDate())
        assertEquals(0, watchPrefs.getTheme())
    }

    @Test
    fun applyWithNoWatchRebuildsTheSavedForm() {
        val phone = launchPhone()
        phone.tap("Show date")
        phone.findViewById<AppButton>(R.id.save_button).performClick()

        assertTrue(ShadowToast.showedToast("No watch is connected"))
        // After the failed apply the form is rebuilt from the store, so the tapped switch is back
        // on.
        assertTrue(phone.isOn("Show date"))
        assertTrue(WearPreferences.newInstance().getShowDate())
    }

    @Test
    fun connectGoogleFitAsksThePermissionsThenApplies() {
        showWatchFace()
        val phone = launchPhone()
        // Fit can only be connected on pro, so the purchase comes first.
        phone.pro()
        phone.tap("Connect Google Fit")

        val request = shadowOf(phone).nextStartedActivityForResult
        assertEquals(1010, request.requestCode)
        // Cancelled, the screen comes back with no data.
        shadowOf(phone).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        assertFalse(ShadowToast.showedToast("Google Fit connected"))
        // Only a successful result shows the toast; after idling, the watch has Fit connected.
        shadowOf(phone).receiveResult(request.intent, Activity.RESULT_OK, Intent())
        assertTrue(ShadowToast.showedToast("Google Fit connected"))
        idle()
        assertTrue(watchPrefs.getGoogleFitConnected())
    }

    @Test
    fun linksOpenTheStoreOrElseTheWeb() {
        val phone = launchPhone()
        phone.pro()
        fun open() = listOf("Rate us", "More watch faces", "Follow us on Facebook").map {
            phone.field(it).findViewById<View>(R.id.launch_field_bg).performClick()
            shadowOf(app).nextStartedActivity.data.toString()
        }
        // By default Robolectric resolves every intent, so each link opens its store form first.
        assertEquals(listOf("market://details?id=com.miletia.chronos", "market://dev?id=000000000000000",
                "https://www.facebook.com/examplestudio/"), open())

        // With no store app, only a browser.
        shadowOf(app).checkActivities(true)
        val browser = ComponentName("browser", "Browser")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser,
                IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })
        assertEquals(listOf("https://play.google.com/store/apps/details?id=com.miletia.chronos",
                "https://play.google.com/store/apps/developer?id=ExampleStudio",
                "https://www.facebook.com/examplestudio/"), open())
    }
}
