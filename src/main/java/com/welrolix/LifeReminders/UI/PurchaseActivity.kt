/*
 * Sells three one-time in-app products, "level_1" to "level_3", and restores earlier purchases
 * through the Play Billing client. onCreate builds the client and connects to it. A successful
 * setup queries the product details, and each product found is written into its button's text and
 * tag, which also enables the button, on the UI thread. A button click reads that tag and launches
 * the purchase flow. Every purchase reported back is consumed, and a successful consume stores its
 * token with Preferences.setDeviceId and closes the screen. The restore button instead reads the
 * purchase history and stores the token of its first record.
 */
package com.welrolix.LifeReminders.UI

import LR.Preferences
import LR.Logger
import LR.PurchaseActivityBinding
import LR.ThemeHelper
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.welrolix.LifeReminders.R

class PurchaseActivity : BaseSnackActivity() {
    
    /**
     * Holds the last non-empty product list that a successful details query returned.
     */
    private lateinit var mySkuDetailsList: List<ProductDetails>
    /**
     * Null until initBillingClient runs in onCreate; the ?. calls below skip their work while it
     * is null.
     */
    private var billingClient: BillingClient? = null
    private lateinit var activityPurchaseBinding: PurchaseActivityBinding
    /**
     * Receives the results of launched purchase flows and hands them, with this activity, to
     * onPurchasesUpdated.
     */
    private val purchaseListener = PurchasesUpdatedListener { billingResult: BillingResult, list: List<Purchase>? ->
        onPurchasesUpdated(this, billingResult, list)
    }
    
    /**
     * Consuming tells Play the item was delivered, so the same product can be bought again. The
     * result arrives in onConsumeResponse together with the purchase token.
     */
    fun consumePurchase(purchase: Purchase) {
        Logger.log("TAG_INAPP", "handleConsumablePurchasesAsync foreach it is $purchase")
        val params = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        val consumeListener = ConsumeResponseListener { billingResult, purchaseToken -> 
            onConsumeResponse(this, billingResult, purchaseToken)
        }
        billingClient?.consumeAsync(params, consumeListener)
    }
    
    /**
     * Opens the Play purchase screen for one product; its outcome comes back through
     * purchaseListener, not through a return value.
     */
    fun launchBillingFlow(productDetails: ProductDetails) {
        val productDetailsParamsList = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build()
        )
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()
        billingClient?.launchBillingFlow(this, billingFlowParams)
    }
    
    /**
     * Asks Play for the details of all three products in one call, and onProductDetailsResponse
     * fills the buttons from them. This is called only after the connection setup reports OK.
     */
    fun queryProductDetails() {
        val productList = listOf(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId("level_1")
                .setProductType(BillingClient.ProductType.INAPP)
                .build(),
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId("level_2")
                .setProductType(BillingClient.ProductType.INAPP)
                .build(),
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId("level_3")
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
        )
        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()
        val listener = ProductDetailsResponseListener { billingResult, details -> 
            onProductDetailsResponse(this, billingResult, details)
        }
        billingClient?.queryProductDetailsAsync(params, listener)
    }
    
    /**
     * Reads the recorded in-app purchases for the restore button. The !! relies on
     * initBillingClient having run in onCreate before any click listener was set.
     */
    fun queryPurchaseHistory() {
        val params = QueryPurchaseHistoryParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build()
        val listener = PurchaseHistoryResponseListener { billingResult, history -> 
            onPurchaseHistoryResponse(this, billingResult, history)
        }
        billingClient!!.queryPurchaseHistoryAsync(params, listener)
    }
    
    /**
     * The listener must be set before build so that purchase results reach onPurchasesUpdated;
     * enablePendingPurchases allows purchases that complete later. The client connects straight
     * away.
     */
    fun initBillingClient() {
        billingClient = BillingClient.newBuilder(this)
            .setListener(purchaseListener)
            .enablePendingPurchases()
            .build()
        startConnection()
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(ThemeHelper.themeFor(applicationContext))
        activityPurchaseBinding = PurchaseActivityBinding.inflate(layoutInflater)
        setContentView(activityPurchaseBinding.root)
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        ThemeHelper.apply(this, window.decorView, false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.strDonateActivityTitle)
        // Billing starts before the click listeners are attached, but the level buttons still
        // depend on the product details for the tag their click handlers cast.
        initBillingClient()
        
        activityPurchaseBinding.purchaseLevel1Button.setOnClickListener { view -> 
            onLevel1Click(this, view)
        }
        activityPurchaseBinding.purchaseLevel2Button.setOnClickListener { view -> 
            onLevel2Click(this, view)
        }
        activityPurchaseBinding.purchaseLevel3Button.setOnClickListener { view -> 
            onLevel3Click(this, view)
        }
        activityPurchaseBinding.retrievePurchaseButton.setOnClickListener { view -> 
            onRestoreClick(this, view)
        }
    }
    
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            16908332 -> finish()
        }
        return super.onOptionsItemSelected(item)
    }
    
    fun startConnection() {
        // The connection is asynchronous. Only an OK setup leads on to the product query, and
        // other codes are dropped. A disconnect is only logged; nothing here reconnects.
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    Logger.log("TAG_INAPP", "Setup Billing Done")
                    onBillingReady(this@PurchaseActivity)
                }
            }
            
            override fun onBillingServiceDisconnected() {
                Logger.log("TAG_INAPP", "Billing client Disconnected")
            }
        })
    }
    
    fun updateLevelButton(text: String, productDetails: ProductDetails, button: Button) {
        // The button change is posted with runOnUiThread, so it runs on the main thread whatever
        // thread the product response came in on.
        runOnUiThread(ButtonUpdater(button, text, productDetails))
    }
    
    companion object {
        private fun onBillingReady(activity: PurchaseActivity) {
            activity.queryProductDetails()
        }
        
        /**
         * On OK, the token returned by the consume is stored as the device id before the success
         * message and finish. Any other code logs the debug message and keeps the screen open.
         */
        private fun onConsumeResponse(activity: PurchaseActivity, billingResult: BillingResult, purchaseToken: String) {
            if (billingResult.responseCode == BillingResponseCode.OK) {
                Preferences.setDeviceId(activity, purchaseToken)
                Logger.log("TAG_INAPP", " Update the appropriate tables/databases to grant user the items")
                val view = activity.activityPurchaseBinding.layout
                activity.snackInfo(view, "Successfully activated purchased", theDuration = 0)
                activity.finish()
            } else {
                Logger.log("TAG_INAPP", billingResult.debugMessage)
                val view = activity.activityPurchaseBinding.layout
                activity.snackInfo(view, "Error processing purchased", theDuration = 0)
            }
        }
        
        /**
         * With OK and a non-null list, every purchase in the list is consumed, one consume call
         * each. A cancel shows a message, and any other code is ignored.
         */
        private fun onPurchasesUpdated(activity: PurchaseActivity, billingResult: BillingResult, purchases: List<Purchase>?) {
            // The message is built but not used
            "billingResult responseCode : ${billingResult.responseCode}"
            if (billingResult.responseCode == BillingResponseCode.OK && purchases != null) {
                for (purchase in purchases) {
                    activity.consumePurchase(purchase)
                }
            } else if (billingResult.responseCode == BillingResponseCode.USER_CANCELED) {
                val view = activity.activityPurchaseBinding.layout
                activity.snackInfo(view, "The purchase has been canceled", theDuration = 0)
            }
        }
        
        private fun onProductDetailsResponse(activity: PurchaseActivity, billingResult: BillingResult, productDetailsList: List<ProductDetails>) {
            // A failed query or an empty list leaves all buttons as the layout defined them and
            // leaves mySkuDetailsList unchanged.
            if (billingResult.responseCode != BillingResponseCode.OK || productDetailsList.isEmpty()) {
                return
            }
            activity.mySkuDetailsList = productDetailsList
            try {
                // Each level is matched by its id, so a list holding only "level_2" updates just
                // the second button. The formatted price is null for a product without a one-time
                // offer, and it is passed to the string as it is.
                val level1Product = productDetailsList.find { it.productId == "level_1" }
                if (level1Product != null) {
                    val level1Text = activity.resources.getString(R.string.bnPurchaseLevel1, level1Product.oneTimePurchaseOfferDetails?.formattedPrice)
                    activity.updateLevelButton(level1Text, level1Product, activity.activityPurchaseBinding.purchaseLevel1Button)
                }
                val level2Product = productDetailsList.find { it.productId == "level_2" }
                if (level2Product != null) {
                    val level2Text = activity.resources.getString(R.string.bnPurchaseLevel2, level2Product.oneTimePurchaseOfferDetails?.formattedPrice)
                    activity.updateLevelButton(level2Text, level2Product, activity.activityPurchaseBinding.purchaseLevel2Button)
                }
                val level3Product = productDetailsList.find { it.productId == "level_3" }
                if (level3Product != null) {
                    val level3Text = activity.resources.getString(R.string.bnPurchaseLevel3, level3Product.oneTimePurchaseOfferDetails?.formattedPrice)
                    activity.updateLevelButton(level3Text, level3Product, activity.activityPurchaseBinding.purchaseLevel3Button)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        
        private fun onPurchaseHistoryResponse(activity: PurchaseActivity, billingResult: BillingResult, history: List<PurchaseHistoryRecord>?) {
            if (billingResult.responseCode == BillingResponseCode.OK) {
                // Only the first history record is restored
                for (purchaseHistoryRecord in history ?: emptyList()) {
                    Preferences.setDeviceId(activity, purchaseHistoryRecord.purchaseToken)
                    val finishCallback = PurchaseActivity.FinishActivityCallback(activity)
                    Logger.log("TAG_INAPP", "IAB history=$purchaseHistoryRecord")
                    val view = activity.activityPurchaseBinding.layout
                    // The snackbar's "Close" action runs FinishActivityCallback, which finishes
                    // this activity.
                    activity.snackInfo(view, "Purchased items have been restored", "Close", finishCallback, 0)
                    return
                }
            }
            // A non-OK code, a null history or an empty history all reach this error message; a
            // found record returns before it.
            val view = activity.activityPurchaseBinding.layout
            activity.snackInfo(view, "Restoration error", theDuration = 0)
        }
        
        private fun onLevel1Click(activity: PurchaseActivity, view: View) {
            // The tag is the ProductDetails that ButtonUpdater stored on this button, so a click
            // works only once that button's product details have arrived.
            val productDetails = view.tag as ProductDetails
            activity.launchBillingFlow(productDetails)
        }
        
        private fun onLevel2Click(activity: PurchaseActivity, view: View) {
            val productDetails = view.tag as ProductDetails
            activity.launchBillingFlow(productDetails)
        }
        
        private fun onLevel3Click(activity: PurchaseActivity, view: View) {
            val productDetails = view.tag as ProductDetails
            activity.launchBillingFlow(productDetails)
        }
        
        private fun onRestoreClick(activity: PurchaseActivity, view: View) {
            activity.queryPurchaseHistory()
        }
    }
    
    /**
     * Adapts finishing the activity to the () -> Unit action that the snackbar takes.
     */
    class FinishActivityCallback(private val activity: PurchaseActivity) : () -> Unit {
        override fun invoke() {
            finishHost()
        }
        
        fun finishHost() {
            activity.finish()
        }
    }
    
    /**
     * Applies one product to its button: it sets the text with the price, stores the
     * ProductDetails as the tag for the click handler, and enables the button.
     */
    class ButtonUpdater(private val button: Button, private val text: String, private val productDetails: ProductDetails) : Runnable {
        override fun run() {
            button.text = text
            button.tag = productDetails
            button.isEnabled = true
        }
    }
}
